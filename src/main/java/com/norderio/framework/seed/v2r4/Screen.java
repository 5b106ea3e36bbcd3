/*
 * A modal full-screen layer: show() pushes it on GameView, runs runLoop() on the caller's thread
 * and pops it again, so the call returns when the screen is done. GameView paints every pushed
 * layer and sends keys and pointer presses to the top one only.
 */
package com.norderio.framework.seed.v2r4;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen the game stacks on GameView.
 */
public abstract class Screen
{
	/**
	 * Set by subclasses while they own the music; they test it in onHide and onShow.
	 */
	protected boolean active;

	/**
	 * Pushes this screen, runs its loop and pops it. Call from a game thread, never from a key or
	 * pointer handler.
	 */
	public final void show()
	{
		GameView.pushLayer(this);
		try
		{
			runLoop();
		}
		finally
		{
			GameView.popLayer();
		}
	}

	protected abstract void runLoop();

	public abstract void paint(Graphics g);

	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Receives the key already mapped by GameView: 5 fire, 6 and 7 soft keys, digits, 4096 left,
	 * 8192 right, 12288 up, 16384 down.
	 */
	public void keyPressed(int key)
	{
		handleKey(key);
	}

	protected void handleKey(int key)
	{
	}

	public void keyReleased(int key)
	{
	}

	public void pointerPressed(int x, int y)
	{
		handlePointer(x, y);
	}

	protected void handlePointer(int x, int y)
	{
	}

	public void onHide()
	{
	}

	public void onShow()
	{
	}
}
