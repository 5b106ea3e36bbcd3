/*
 * The MIDlet the host starts. startApp keeps the MIDlet in midlet, where GameView and the screens
 * find it, and makes the game's canvas current; the first call also starts the thread that runs
 * the game from its splash screen and ends the MIDlet when that returns.
 */
package com.norderio.framework.seed.v2r4;

import javax.microedition.midlet.MIDlet;

public final class AppLink extends MIDlet implements Runnable
{
	public static MIDlet midlet;
	private Thread main;

	protected void startApp()
	{
		midlet = this;
		GameView.show();
		if(main == null)
		{
			main = new Thread(this);
			main.start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		Platform.stopMusic();
	}

	public void run()
	{
		try
		{
			new unnamed.SplashScreen().show();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		destroyApp(true);
		notifyDestroyed();
	}
}
