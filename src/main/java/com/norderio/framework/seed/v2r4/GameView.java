/*
 * Presents one full-screen GameCanvas that all drawing and input go through, kept in static fields
 * so callers use class methods rather than a reference. show() builds the canvas once, records its
 * size and tests whether alpha-blended images read back intact. paint() then draws an optional
 * back buffer, every layer from bottom to top, and the running task above them. Layers sit in a
 * fixed stack of ten: paint and visibility events reach all of them, while key and pointer events
 * reach only the top one, and only when no started task is still running.
 */
package com.norderio.framework.seed.v2r4;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Singleton view helper for a single instance only
public final class GameView extends GameCanvas
{
	/**
	 * taskStarted and taskActive are only ever set to true in this class; together with
	 * pendingTask they decide in isInputBlocked whether input is withheld.
	 */
	private static boolean taskStarted;
	private static Icon pendingTask;
	private static boolean taskActive;

	/**
	 * True from creation or hideNotify until the next paint that finishes without an exception.
	 */
	private static boolean paused;
	private static boolean blitPending;
	private static boolean bufferReady;
	private static boolean wideScreen;
	/**
	 * Number of occupied slots in layers; the top layer, the one that gets input, is
	 * layers[layerCount - 1].
	 */
	private static int layerCount;

	/**
	 * Capacity of ten is set in show(); pushLayer does no bounds check, so an eleventh push throws
	 * ArrayIndexOutOfBoundsException, as does popLayer on an empty stack.
	 */
	private static Screen[] layers;
	private static GameView instance;
	private static boolean resizing;

	private static int offsetX;
	private static int offsetY;

	private static boolean blendingSupported;

	/**
	 * The width of the game's canvas.
	 */
	public static int width;
	
	/**
	 * The height of the game's canvas.
	 */
	public static int height;

	/**
	 * The width of the game's canvas divided by two.
	 */
	public static int halfWidth;
	
	/**
	 * The height of the game's canvas divided by two.
	 */
	public static int halfHeight;

	/**
	 * Last size read from the canvas, compared in handleResize to spot a change.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Rebuilt at the new size by handleResize only when one already exists; paint draws it only
	 * while bufferReady is true.
	 */
	private static Image backBuffer;

	private GameView()
	{
		// Passing false keeps key events delivered to keyPressed and keyReleased instead of
		// suppressing them.
		super(false);
	}

	/**
	 * Creates and configures the canvas on the first call only, then makes it current on every
	 * call, so later calls bring the existing canvas back to the front.
	 */
	public static void show()
	{
		if(instance == null)
		{
			instance = new GameView();
			// Full-screen mode is set before reading the size so width and height cover the whole
			// screen.
			instance.setFullScreenMode(true);
			setSize(screenWidth = instance.getWidth(), screenHeight = instance.getHeight());
			// Only canvases at least 176 pixels wide check for size changes in refresh and paint.
			if(screenWidth >= 176)
			{
				wideScreen = true;
			}
			layers = new Screen[10];
			layerCount = 0;
			paused = true;
			backBuffer = null;
			offsetX = 0;
			offsetY = 0;
			blitPending = false;
			bufferReady = false;

			// Fewer than five alpha levels counts as no blending; otherwise the result must still
			// pass the image test below.
			blendingSupported = Display.getDisplay(AppLink.midlet).numAlphaLevels() > 4;
			//Check for a valid alpha support by trying to create an alpha-channeled image
			if(blendingSupported)
			{
				// The test image is 15 by 15 = 225 pixels; only even indices are written, so odd
				// ones stay zero.
				int[] argb = new int[225];
				final int w = 15;
				final int h = 15;
				final int size = w * h;
				int rgb = (int)System.currentTimeMillis();
				for(int n = 10; --n >= 0;)
				{
					for(int i = 0; i < size; i+=2)
					{
						argb[i] = rgb++;
					}
					Image.createRGBImage(argb, w, h, true);
				}
				// Every channel of this test color is 0x80, so a readback with any channel at 0x00
				// or 0xFF marks blending as unsupported.
				final int rgbTest = 0x80808080;
				for(int i = 0; i < size; i+=2)
				{
					argb[i] = rgbTest;
				}
				Image image = Image.createRGBImage(argb, w, h, true);
				// getRGB with scanlength w refills the whole array with the stored pixels, so
				// argb[0] is the first written pixel as the platform kept it.
				image.getRGB(argb, 0, w, 0, 0, w, h);
				int value = argb[0];
				int alpha = (value >>> 24);
				int red = (value >> 16) & 0xFF;
				int green = (value >> 8) & 0xFF;
				int blue = value & 0xFF;
				blendingSupported = (alpha != 0x00 && red != 0x00 && green != 0x00 && blue != 0x00 &&
					alpha != 0xFF && red != 0xFF && green != 0xFF && blue != 0xFF);
				if(blendingSupported)
				{
					//Every written pixel must read back as the first one
					for(int i = 0; i < size; i+=2)
					{
						if(argb[i] != value)
						{
							blendingSupported = false;
							break;
						}
					}
				}
			}
		}
		Display.getDisplay(AppLink.midlet).setCurrent(instance);
	}
	
	/**
	 * Initializes the size of this game canvas and the halved values for use with actions.
	 */
	private static final void setSize(final int width, final int height)
	{
		resizing = false;
		GameView.width = width;
		// Halves use integer division, so an odd width of 175 gives 87.
		GameView.halfWidth = (GameView.width / 2);
		GameView.height = height;
		GameView.halfHeight = (GameView.height / 2);
	}

	/**
	 * On a size change, records the new size and rebuilds an existing back buffer at that size;
	 * bufferReady stays false during the rebuild so paint skips the buffer.
	 */
	private static final void handleResize()
	{
		if(screenWidth != instance.getWidth() || screenHeight != instance.getHeight())
		{
			setSize(screenWidth = instance.getWidth(), screenHeight = instance.getHeight());
			//Recreate back buffer if present
			if(hasBackBuffer())
			{
				// The old image is dropped and garbage is collected before the replacement is
				// allocated, so both need not be held at once.
				bufferReady = false;
				backBuffer = null;
				System.gc();
				if(backBuffer == null)
				{
					System.gc();
					Platform.sleep(250);
					backBuffer = Image.createImage(GameView.width, GameView.height);
					backBuffer.getGraphics();
					GameView.bufferReady = true;
				}
			}
			for(int index = layerCount; --index >= 0;)
			{
			}
		}
	}

	public static final boolean isBlendingSupported()
	{
		return blendingSupported;
	}

	/**
	 * Updates width, height and the halves but not screenWidth and screenHeight, so a later
	 * handleResize on a wide screen still sees the change and rebuilds the buffer.
	 */
	public final void sizeChanged(final int width, final int height)
	{
		setSize(width, height);
	}

	/**
	 * Needs show() to have run, since layers is allocated there.
	 */
	public static void pushLayer(final Screen layer)
	{
		layers[layerCount++] = layer;
	}

	public static void popLayer()
	{
		layerCount--;//Remember, the indices are 0-based
		// Clearing the slot stops the removed layer from staying referenced.
		layers[layerCount] = null;
	}

	/**
	 * Only requests a repaint; the drawing happens later in paint.
	 */
	public static void refresh()
	{
		if(wideScreen)
		{
			handleResize();
		}
		//Redraw!
		instance.repaint();
	}

	public static void flushRepaint()
	{
		instance.repaint();
		// serviceRepaints blocks until the pending paint has completed, so the screen is current
		// when this returns.
		instance.serviceRepaints();
	}
	
	/**
	 * Stops any previous task, then runs the new one on its own thread and yields until it reports
	 * running, so pendingTask only ever names a task that has started.
	 */
	public static final synchronized void startTask(final Icon task, final boolean showProgress)
	{
		stopTask();
		//Prepare a new thread
		new Thread(task).start();//Run the icon
		//Wait until the task thread reports that it is running
		while(!task.isRunning())
		{
			Thread.yield();
		}
		//Only remember the task now
		pendingTask = task;

		taskActive = true;
		taskStarted = true;
	}
	
	/**
	 * Requests the stop and yields until the task no longer reports running before forgetting it,
	 * so at most one task is tracked.
	 */
	public static final synchronized void stopTask()
	{
		if(pendingTask != null)
		{
			pendingTask.stop();//Signal task to finish
			while(pendingTask.isRunning())
			{
				Thread.yield();
			}
			pendingTask = null;
		}
	}

	public static final void activateTask()
	{
		taskActive = true;
	}

	private static final boolean isInputBlocked()
	{
		// Once the task's thread stops running, input resumes even though pendingTask is still
		// set.
		return pendingTask != null && taskActive && taskStarted && pendingTask.isRunning();
	}

	private static boolean hasBackBuffer()
	{
		return backBuffer != null;
	}

	protected final void hideNotify()
	{
		//Forward the event to all layers
		for(int n = layerCount; --n >= 0;)
		{
			layers[n].onHide();
		}
		paused = true;
	}
	
	protected final void showNotify()
	{
		//Forward the event to all layers
		for(int n = layerCount; --n >= 0;)
		{
			layers[n].onShow();
		}
	}
	
	/**
	 * Draws in a fixed order: back buffer at the origin, visible layers from index 0 upward, then
	 * the running task on top; an exception is printed and swallowed, ending only that frame.
	 */
	public final synchronized void paint(Graphics g)
	{
		try
		{
			if(wideScreen)
			{
				handleResize();
			}

			if(backBuffer != null && bufferReady)
			{
				if(hasBackBuffer() && !blitPending)
				{
					blitPending = true;
					g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
					offsetX = 0;
					offsetY = 0;
					blitPending = false;
				}
			}
			
			for(int n = 0; n < layerCount; n++)
			{
				if(layers[n].isVisible())
				{
					layers[n].paint(g);
				}
			}
			if(pendingTask != null && taskActive && pendingTask.isRunning())
			{
				pendingTask.paint(g);
			}
			paused = false;
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
	}

	public final synchronized void keyPressed(int keyCode)
	{
		try
		{
			// Only a visible top layer gets keys, and only while no task blocks input; the raw
			// code is translated by mapKey first.
			if(!isInputBlocked() && layerCount > 0 && layers[layerCount - 1].isVisible())
			{
				layers[layerCount - 1].keyPressed(mapKey(keyCode));
			}
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
	}

	public final synchronized void keyReleased(final int keyCode)
	{
		try
		{
			if(!isInputBlocked() && layerCount > 0 && layers[layerCount - 1].isVisible())
			{
				layers[layerCount - 1].keyReleased(mapKey(keyCode));
			}
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
	}

	/**
	 * Maps a raw key code to the framework's key code: digits, star, pound and soft keys are
	 * passed through, directions are mapped to 4096 (left), 8192 (right), 12288 (up) and
	 * 16384 (down).
	 */
	private final int mapKey(final int keyCode)
	{
		// Negative codes are made positive first, so -6 and 6 both match the first switch and
		// return 6.
		int firstKey = (keyCode < 0 ? -keyCode : keyCode);
		switch(firstKey)
		{
		case 5:
		case 8:
		case Canvas.KEY_POUND:
		case Canvas.KEY_STAR:
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
		case 99:
			return firstKey;

		case 6:
		case 7:
			return firstKey;
		}
		// Remaining codes go through the platform's game-action mapping; a code whose action is
		// Canvas.LEFT returns 4096.
		int gameAction = getGameAction(keyCode);
		switch(gameAction)
		{
		case Canvas.UP:
			return 12288;
		case Canvas.LEFT:
			return 4096;
		case Canvas.RIGHT:
			return 8192;
		case Canvas.DOWN:
			return 16384;
		}
		if(keyCode == -5)
		{
			return 5;
		}
		if(keyCode == -6)
		{
			return 6;
		}
		if(keyCode == -7)
		{
			return 7;
		}
		// Any other key maps to 0.
		return 0;
	}

	protected final synchronized void pointerPressed(final int x, final int y)
	{
		try
		{
			if(!isInputBlocked() && layerCount > 0 && layers[layerCount - 1].isVisible())
			{
				// Coordinates are passed on unchanged.
				layers[layerCount - 1].pointerPressed(x, y);
			}
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
	}
	
	protected final synchronized void pointerReleased(final int x, final int y)
	{
	}
	
	protected final synchronized void pointerDragged(final int x, final int y)
	{
	}
}
