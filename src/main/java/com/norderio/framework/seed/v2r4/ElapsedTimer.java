/*
 * Measures milliseconds since the last restart() and can sleep out whatever remains of a time
 * budget.
 */
package com.norderio.framework.seed.v2r4;

/**
 * A timer to measure execution time.
 */
public final class ElapsedTimer
{
	private long startTime;

	/**
	 * Resets this timer back to the current system time.
	 */
	public final void restart()
	{
		startTime = System.currentTimeMillis();
	}

	/**
	 * Obtains the elapsed time since the last call to restart() in milliseconds.
	 * 
	 * @return the elapsed time in milliseconds
	 */
	public final int getElapsedMillis()
	{
		// Cast to int, so spans stay correct only up to 2^31 ms, about 24.8 days.
		return (int)(System.currentTimeMillis() - startTime);
	}

	/**
	 * Lazily sleeps for the specified number of milliseconds if the timer has not yet reached the
	 * given time.
	 * 
	 * @param millis	the number of milliseconds to sleep
	 */
	public final void sleepFor(long millis)
	{
		// Example: sleepFor(50) after 30 ms of work sleeps 20 ms; after 60 ms it returns at once.
		long waitTime = millis - getElapsedMillis();//Remaining time
		if(waitTime > 0)
		{
			try
			{
				Thread.sleep(waitTime);//Compensating the time for the work done
			}
			catch(Exception sntError)
			{
			}
		}
	}
}
