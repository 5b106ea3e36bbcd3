/*
 * Checks MonthCalendar's month lengths and its grid of days.
 */
package com.norderio.framework.seed.v2r4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MonthCalendarTest
{
	@Test
	public void leapFebruaryGrid()
	{
		MonthCalendar february = new MonthCalendar(10, 1, 2024);
		assertEquals(29, february.daysInMonth());
		assertEquals(3, february.firstWeekdayIndex());
		assertEquals(5, february.weekCount());
		// The grid is indexed by weekday, then week, with 0 in empty cells: day 1 is at [3][0], so
		// day 5 starts week 1 at [0][1] and day 29 (1 + 28) is at [3][4].
		int[][] grid = february.weekGrid();
		assertEquals(0, grid[2][0]);
		assertEquals(1, grid[3][0]);
		assertEquals(5, grid[0][1]);
		assertEquals(29, grid[3][4]);
	}

	@Test
	public void centuryFebruaryIsShortUnlessDivisibleBy400()
	{
		assertEquals(28, new MonthCalendar(1, 1, 1900).daysInMonth());
		assertEquals(29, new MonthCalendar(1, 1, 2000).daysInMonth());
		assertEquals(31, new MonthCalendar(1, 11, 2023).daysInMonth());
	}
}
