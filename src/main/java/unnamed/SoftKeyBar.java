package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.GameView;

/**
 * A bottom bar with left, center and right soft-key icons. When no center key is shown, the middle
 * is tiled and carries centered or scrolling text.
 */
public final class SoftKeyBar
{

	/**
	 * Construct a special menu widget that looks and acts like a traditional
	 * soft-key menu bar.  When no center key is set, the center of the bar
	 * shows a background and optional scrolling text.
	 */
	public SoftKeyBar()
	{
		// Create the root skin definitions.
		bottomBarSkin = SkinRegistry.loader.get("bottom-bar.is");
		// Frame 0 of bottom-bar is the tile; frames 1 and 2 are the left and right corners; frame
		// 3 is used in key mode and for the touch size.
		softkeysSkin = SkinRegistry.loader.get("softkeys.is");

		// By default, we have no soft-key definitions.
		leftKey = -1;
		centerKey = -1;
		rightKey = -1;

		// Tell the scroll system that it's clean.
		scrollText = null;

		// Use the general font as default for the text.
		fontName = "font-general";

		// Force the center mode frames into the skins.
		setCenterMode(true);

		// Get skin metrics for layout.
		// Note: The bar has the total vertical space, this is the main dimension.
		barTileStep = bottomBarSkin.getFrameWidth(0);
		barHeight = bottomBarSkin.getFrameHeight(0);

		// Note: Width values are used to find boundaries for skins.
		// We carve out a region at each endcap.
		leftKeyWidth = bottomBarSkin.getFrameWidth(1);
		rightKeyWidth = bottomBarSkin.getFrameWidth(2);

		// Note: Here the keys need vertical layout space only, so take max.
		keyHeight = Math.max(Math.max(bottomBarSkin.getFrameHeight(1), bottomBarSkin.getFrameHeight(2)),
							 bottomBarSkin.getFrameHeight(0));
		// Touch area is one and a half times the icon.
		keyTouchWidth = Math.max(bottomBarSkin.getFrameWidth(3), bottomBarSkin.getFrameHeight(3)) * 3 / 2;
	}

	/**
	 * Set the left key displayed on this bar. If the key is -1,
	 * the corner disappears.
	 */
	public final void setLeftKey(int key)
	{
		this.leftKey = key;
	}

	/**
	 * Set the key displayed on this bar. Will automatically call setCenterMode(false)
	 * unless the key is -1.<p>
	 *
	 * Startup default: -1.
	 */
	public final void setCenterKey(int key)
	{
		this.centerKey = key;
		if (key != -1)
		{
			// Once a center key is set, all three corners use frame 3. Setting -1 later does not
			// switch back; setText or setFontName with text does.
			setCenterMode(false);
		}
	}

	/**
	 * Set the right key displayed on this bar. If the key is -1,
	 * the corner disappears.
	 */
	public final void setRightKey(int key)
	{
		this.rightKey = key;
	}

	/**
	 * Set all keys at the same time.
	 */
	public final void setKeys(int left, int center, int right)
	{
		this.leftKey = left;
		// Goes through setCenterKey so the center mode switch still happens.
		this.setCenterKey(center);
		this.rightKey = right;
	}

	/**
	 * Specify whether the center of the soft key bar should
	 * show a centered scroller or be empty.
	 */
	public final void setCenterMode(boolean useSelector)
	{
		this.centerMode = useSelector;

		if (useSelector)
		{
			leftFrame = 1;
			centerFrame = 3;
			rightFrame = 2;
		}
		else
		{
			leftFrame = 3;
			centerFrame = 3;
			rightFrame = 3;
		}
	}

	/**
	 * Set the label or scroller text for the bar. The text is
	 * shown only while no center key is displayed.
	 */
	public final void setText(String text)
	{
		if (text != null)
		{
			// Tildes are shown as spaces.
			this.scrollText = text.replace('~', ' ');
			// Only non-null text is measured, so setting null keeps the old textWidth.
			measureText();
		}
		else
		{
			this.scrollText = null;
		}
	}

	/**
	 * Specify the font name used to display the text. The default is
	 * "font-general". Can be called at any time.<p>
	 *
	 * If null, the old font will be remembered.
	 */
	public final void setFontName(String fontName)
	{
		if (fontName != null)
		{
			this.fontName = fontName;
			measureText();
		}
	}

	/**
	 * Get the vertical display height of the bar.
	 * @return Height in pixels.
	 */
	public final int getBarHeight()
	{
		return barHeight;
	}

	/**
	 * Get the height of a soft key icon.
	 * @return Height in pixels.
	 */
	public final int getKeyHeight()
	{
		return keyHeight;
	}

	public final int getLeftKey()
	{
		return leftKey;
	}

	public final int getCenterKey()
	{
		return centerKey;
	}

	/**
	 * Paint the soft keys bar into the caller's Graphics
	 * at the bottom of the screen. Uses the whole width of the screen.
	 * @param g Graphics for painting.
	 */
	public final void paint(Graphics g)
	{
		// Painting limits.
		int left = 0;
		int range = GameView.width;

		// Before all: left corner.
		if (leftKey != -1)
		{
			bottomBarSkin.paintFrame(g, leftFrame, 0, GameView.height,
									-16777180, 0);
			softkeysSkin.paintFrame(g, leftKey, 0, GameView.height,
								 -16777180, 0);

			// The middle region shrinks by each corner that is shown, so the tiles and text stay
			// between the corners.
			left = 0 + leftKeyWidth;
			range -= leftKeyWidth;
		}

		if (centerKey != -1)
		{
			bottomBarSkin.paintFrame(g, centerFrame, GameView.halfWidth, GameView.height,
									-16777183, 0);
			softkeysSkin.paintFrame(g, centerKey, GameView.halfWidth, GameView.height,
								 -16777183, 0);
		}

		if (rightKey != -1)
		{
			bottomBarSkin.paintFrame(g, rightFrame, GameView.width, GameView.height,
									-16777176, 0);
			softkeysSkin.paintFrame(g, rightKey, GameView.width, GameView.height,
								 -16777176, 0);

			range -= rightKeyWidth;
		}

		// Fill center portion with background and
		// possibly scroller text (if no center key).
		if (centerMode && centerKey == -1)
		{
			// Clip to rectangle.
			ClipState clip = new ClipState(g);
			GraphicsUtil.setClipIntersect(g, left, 0, range, GameView.height);

			for (int fx = left, dx = left + range; fx < dx; fx += barTileStep)
			{
				bottomBarSkin.paintFrame(g, 0, fx, GameView.height,
										-16777180, 0);
			}

			// Paint optional scroller text.
			if (scrollText != null)
			{
				// Do we need to scroll, or just center the text?
				Fonts.select(fontName);
				// Text narrower than the free range is drawn centered, and the scroll state is
				// reset so that scrolling restarts with its delay when the text widens.
				if (textWidth < range)
				{
					// No need to scroll -- show it centered.
					Fonts.drawString(g, left + range / 2, GameView.height - 9, -16777213,
														   scrollText);
					resetScroll(-1);
				}
				else
				{
					// The text holds still for the first scrollDelay paints after a reset, then
					// moves scrollStep px on each paint.
					if (scrollDelay > 0)
					{
						--scrollDelay;
					}
					else
					{
						// Restart from the right once the text has left the bar.
						scrollOffset += scrollStep;
						// Wraps to the right edge once the text's right end has passed the left
						// edge.
						if (scrollOffset < -textWidth)
						{
							scrollOffset = range;
						}
					}
					Fonts.drawString(g, left + scrollOffset, GameView.height - 9, -16777210,
														 scrollText);
				}
			}

			clip.restoreClip();
		}
	}

	/**
	 * Determine whether the pixel coordinates are inside
	 * the bounds of a key button area (not on blank space).
	 * @return True when the coordinate hits a key, false if not.
	 */
	public final boolean hitsKey(int clickX, int clickY)
	{
		// keyAt returns 0 on a miss, so any nonzero value is a hit.
		return (keyAt(clickX, clickY) != 0);
	}

	/**
	 * Get 6 for the left, 5 for the center or 7 for the right key,
	 * or 0 if no key was hit.<p>
	 *
	 * This is an absolute coordinate test. Make sure you have the
	 * right test coordinates!
	 */
	public final int keyAt(int clickX, int clickY)
	{
		// Tests left, then center, then right. Where the touch areas overlap on a narrow screen,
		// the first match wins.
		if (clickY > GameView.height - keyHeight)
		{
			if (leftKey != -1 &&
					clickX < keyTouchWidth)
			{
				return 6;
			}
			else if (centerKey != -1 &&
					 clickX > GameView.halfWidth - keyTouchWidth / 2 &&
					 clickX < GameView.halfWidth + keyTouchWidth / 2)
			{
				return 5;
			}
			else if (rightKey != -1 &&
					 clickX > GameView.width - keyTouchWidth)
			{
				return 7;
			}
		}
		return 0;
	}

	// Private.
	private void measureText()
	{
		// Cache the text width.
		if (scrollText != null)
		{
			Fonts.select(fontName);
			textWidth = Fonts.stringWidth(scrollText);

			// Restart scrolling.
			resetScroll(-1);
			// Measuring text forces center mode back on, so the text can show again once centerKey
			// is -1.
			setCenterMode(true);
		}
	}

	/**
	 * The argument is ignored. The offset starts at 0, left-aligned, moves 4 px per paint and
	 * waits 10 paints first.
	 */
	private void resetScroll(int len)
	{
		scrollOffset = 0;
		scrollStep = -4;
		scrollDelay = 10;
	}
	// Skins.
	private SpriteSheet bottomBarSkin;
	private SpriteSheet softkeysSkin;
	// Keys.
	private int leftKey;
	private int centerKey;
	private int rightKey;
	// The scroll state.
	private String scrollText;
	private String fontName;
	private int textWidth;
	private int scrollOffset;
	private int scrollStep;
	private boolean centerMode;
	private int scrollDelay;
	// Skin layout info.
	private int barTileStep;
	private int barHeight;
	private int leftKeyWidth;
	private int rightKeyWidth;
	private int keyHeight;
	private int keyTouchWidth;
	// The visual state.
	private int leftFrame;
	private int centerFrame;
	private int rightFrame;
}
