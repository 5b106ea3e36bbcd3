/*
 * Builds a CalendarScreen for one month of a fresh career and reads its private state through
 * ScreenRig to check which days are marked and where the selection lands. month() sets the date by
 * reflection and then rebuilds the grid. dayNumbers holds each cell's day of the month, indexed by
 * column and then by week, and the test reads negated values as marked days.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CalendarScreenTest
{
	private static final Class[] DATE = {int.class, int.class, int.class};

	private static CalendarScreen month(TrackSet career, int date) throws Exception
	{
		CalendarScreen screen = new CalendarScreen(career, 0, Formatter.getCurrent());
		// setDate takes the day, a zero-based month and the year, which is why one is subtracted
		// from the month.
		ScreenRig.call(screen, "setDate", DATE, new Object[] {new Integer(Formatter.getDay(date)),
			new Integer(Formatter.getMonth(date) - 1), new Integer(Formatter.getYear(date))});
		// buildCalendar has to run after setDate so that dayNumbers reflects the chosen month.
		ScreenRig.call(screen, "buildCalendar", new Class[0], new Object[0]);
		return screen;
	}

	@Test
	public void marksExactlyTheDaysOnWhichTheTeamPlays() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		int first = career.slotRank(0, 0);
		int[][] days = (int[][]) ScreenRig.get(month(career, first), "dayNumbers");
		Set marked = new HashSet();
		for (int column = 0; column < days.length; column++)
		{
			for (int week = 0; week < days[column].length; week++)
			{
				if (days[column][week] < 0)
				{
					marked.add(new Integer(-days[column][week]));
				}
			}
		}
		Set playing = new HashSet();
		for (int day = 1; day <= 31; day++)
		{
			// first / 100 * 100 + day replaces the last two decimal digits of the first slot date
			// with day; for example, a value ending in 15 with day 3 becomes one ending in 03.
			// This way each day from 1 to 31 of that month is probed.
			if (career.findMatch(0, first / 100 * 100 + day) != null)
			{
				playing.add(new Integer(day));
			}
		}
		assertFalse(playing.isEmpty());
		assertEquals(playing, marked);
	}

	@Test
	public void selectionAndDayOfMonthAgree() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		for (int day = 1; day <= 8; day++)
		{
			CalendarScreen screen = month(career, career.slotRank(0, 0) / 100 * 100 + day);
			int[][] days = (int[][]) ScreenRig.get(screen, "dayNumbers");
			int column = ((Integer) ScreenRig.get(screen, "selDay")).intValue();
			int week = ((Integer) ScreenRig.get(screen, "selWeek")).intValue();
			// The selected cell, at column selDay and week selWeek, must hold the requested day
			// whether or not that day is marked.
			assertEquals(day, Math.abs(days[column][week]));
		}
		// Left from the 1st of the first month moves nowhere, so the day must stay the 1st.
		CalendarScreen screen = month(career, career.slotRank(0, 0) / 100 * 100 + 1);
		screen.handleKey(4096);
		assertEquals(new Integer(1), ScreenRig.get(screen, "dayOfMonth"));
	}
}
