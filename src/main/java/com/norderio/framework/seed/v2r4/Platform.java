/*
 * Device services as class methods: sleeping, the sound setting and MIDI music through MMAPI.
 * Sound starts off; playMusic does nothing while it is off and never throws.
 */
package com.norderio.framework.seed.v2r4;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Platform
{
	private static boolean soundEnabled;
	private static Player player;

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e)
		{
		}
	}

	public static boolean isSoundEnabled()
	{
		return soundEnabled;
	}

	/**
	 * Turning sound off stops the music; turning it on starts nothing.
	 */
	public static void setSoundEnabled(boolean enabled)
	{
		soundEnabled = enabled;
		if(!enabled)
		{
			stopMusic();
		}
	}

	/**
	 * Plays the MIDI resource, once or looping, in place of any music playing.
	 */
	public static synchronized void playMusic(String name, boolean loop)
	{
		stopMusic();
		if(soundEnabled)
		{
			try
			{
				player = Manager.createPlayer(Platform.class.getResourceAsStream("/" + name), "audio/midi");
				player.setLoopCount(loop ? -1 : 1);
				player.start();
			}
			catch(Exception e)
			{
				player = null;
			}
		}
	}

	public static synchronized void stopMusic()
	{
		if(player != null)
		{
			player.close();
			player = null;
		}
	}
}
