/*
 * A background task that GameView.startTask runs on its own thread and paints above all layers
 * until runLoading() returns.
 */
package com.norderio.framework.seed.v2r4;

import javax.microedition.lcdui.Graphics;

/**
 * Task drawn on top of the screens while it runs.
 */
public abstract class Icon implements Runnable
{
	private volatile boolean running;
	private volatile boolean done;

	public final void run()
	{
		running = true;
		try
		{
			runLoading();
		}
		finally
		{
			running = false;
		}
	}

	protected abstract void runLoading();

	public abstract void paint(Graphics g);

	public final boolean isRunning()
	{
		return running;
	}

	/**
	 * Asks runLoading() to finish; it polls isDone().
	 */
	public final void stop()
	{
		done = true;
	}

	protected final boolean isDone()
	{
		return done;
	}
}
