/*
 * Answers month-layout questions for the date held in a java.util.Calendar: the weekday of the 1st
 * with Monday as 0, the month's length including leap years, the number of week rows, and a grid
 * placing each day number under its weekday. firstWeekdayIndex works on a copy, so the held day of
 * month is never changed by these queries.
 */
package com.norderio.framework.seed.v2r4;

import java.util.Calendar;

/**
* A simple month calendar utility.
*/
public final class MonthCalendar
{
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from SUNDAY = 1 to SATURDAY = 7, so SUNDAY maps
	 * to 6 and MONDAY to 0; index 0 is never produced.
	 */
	private static final int[] dayMapping = {-1, 6, 0, 1, 2, 3, 4, 5};
	/**
	 * February is listed as 28; daysInMonth handles leap years itself.
	 */
	private final static int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	private Calendar calendar;

	/**
	 * Constructs a new calendar using the current system date.
	 */
	public MonthCalendar()
	{
		super();
		calendar = Calendar.getInstance();
	}


	/**
	 * Will construct a new calendar object for the specified day, month and year. The bounds of
	 * using java.util.Calendar will hold.
	 */
	public MonthCalendar(final int day, final int month, final int year)
	{
		this();
		setDayOfMonth(day);//From 1 to 31
		calendar.set(Calendar.MONTH, month);//From 0 to 11
		calendar.set(Calendar.YEAR, year);//From some year
	}

	private MonthCalendar(final MonthCalendar other)
	{
		this(other.calendar.get(Calendar.DAY_OF_MONTH), other.getMonth(), other.getYear());
	}

	/**
	 * Sets the day of this calendar.
	 */
	private void setDayOfMonth(final int day)
	{
		calendar.set(Calendar.DAY_OF_MONTH, day);//From 1 to 31
	}

	/**
	 * Obtains the current month.
	 */
	private int getMonth()
	{
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * Obtains the current year.
	 */
	private int getYear()
	{
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Obtains the weekday of the first day of the current month, 0 being Monday and 6 Sunday.
	 */
	public final int firstWeekdayIndex()
	{
		MonthCalendar testMonthCalendar = new MonthCalendar(this);
		testMonthCalendar.setDayOfMonth(1);
		int dayOfWeek = testMonthCalendar.calendar.get(Calendar.DAY_OF_WEEK);
		return dayMapping[dayOfWeek];
	}

	/**
	 * Obtains the number of days in the current month.
	 */
	public final int daysInMonth()
	{
		//Check if February
		int month = getMonth();
		if(month != Calendar.FEBRUARY)
		{
			return daysInMonth[month];
		}
		//Check if not dividable by four or has leap effect for 100 but not 400 years
		int year = getYear();
		// A year divisible by 100 but not by 400 gets 28; one divisible by 400 gets 29.
		if(year % 4 != 0 || year % 100 == 0 && year % 400 != 0)
		{
			return 28;
		}
		return 29;
	}

	/**
	 * Counts the partial first week, the full weeks, then a partial last week. Example: a 31-day
	 * month starting on Saturday (index 5) has 2 days in the first week and 29 left; 1 + 29 / 7 =
	 * 5, and 29 % 7 = 1 adds a sixth row.
	 */
	public final int weekCount()
	{
		int maxDays = daysInMonth();
		int daysInFirstWeek = 7 - firstWeekdayIndex();
		int remainingDays = maxDays - daysInFirstWeek;//Days after the first week
		int remainingWeeks = 1 + remainingDays / 7;
		if((remainingDays % 7) > 0)
		{
			remainingWeeks++;
		}
		return remainingWeeks;
	}

	public final int[][] weekGrid()
	{
		//Compute matrix
		int day = 1;
		int firstDay = firstWeekdayIndex();
		int dayVal = firstDay;
		int week = 0;
		int weeks = weekCount();
		int maxDays = daysInMonth();
		final int MAX_DAYS_IN_WEEK = 7;
		// Indexed [weekday][week]; cells for days outside the month stay 0.
		int[][] weekGrid = new int[MAX_DAYS_IN_WEEK][weeks];
		while(true)
		{
			// Starting at the 1st's weekday, days fill each week and wrap to the next week after
			// index 6.
			weekGrid[dayVal][week] = day++;
			dayVal++;
			if(dayVal == MAX_DAYS_IN_WEEK)
			{
				dayVal = 0;
				week++;
			}
			if(day > maxDays)
			{
				break;
			}
		}
		return weekGrid;
	}
}
