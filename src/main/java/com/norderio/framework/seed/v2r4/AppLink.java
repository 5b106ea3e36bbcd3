/*
 * The MIDlet the host starts. startApp keeps the MIDlet in midlet, where GameView and the screens
 * find it, and makes the game's canvas current.
 */
package com.norderio.framework.seed.v2r4;

import javax.microedition.midlet.MIDlet;

public final class AppLink extends MIDlet
{
	public static MIDlet midlet;

	protected void startApp()
	{
		midlet = this;
		GameView.show();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		Platform.stopMusic();
	}
}
