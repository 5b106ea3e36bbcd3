package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.GameView;

/**
 * Paints a bar from four consecutive skin frames: two end caps, a tiled track and a tiled fill.
 * Orientation 0 runs along y using thickness as its extent; any other value runs along x using
 * length.
 */
public final class ScrollBar
{

	/**
	 * Create a vertical or horizontal scroll bar. The extent along
	 * the other axis is taken from the largest frame of the skin.
	 * @param mode 0 (vertical) or 1 (horizontal)
	 * @param scrollbarSkin Skin holding the four frames of the bar.
	 * @param firstFrame Index of the first of the four frames.
	 */
	public ScrollBar(int mode, SpriteSheet scrollbarSkin, int firstFrame)
	{
		orientation = mode;
		skin = scrollbarSkin;
		this.firstFrame = firstFrame;
		if (orientation == 0)
		{
			// In mode 0 the cross extent is the widest of the four frames, so length is fixed by
			// the skin and setLength leaves it alone.
			length = Math.max(
						Math.max(skin.getFrameWidth(firstFrame), skin.getFrameWidth(firstFrame + 1)),
						Math.max(skin.getFrameWidth(firstFrame + 2), skin.getFrameWidth(firstFrame + 3)));
			thickness = 0;
			// Cap and tile sizes along y. A frame height of 0 would make the tiling loops in paint
			// step by 0 and never end.
			topCap = skin.getFrameHeight(this.firstFrame);
			bottomCap = skin.getFrameHeight(this.firstFrame + 1);
			trackTile = skin.getFrameHeight(this.firstFrame + 2);
			fillTile = skin.getFrameHeight(this.firstFrame + 3);
		}
		else
		{
			length = 0;
			// In the other mode the cross extent is the tallest frame, and setThickness leaves it
			// alone.
			thickness = Math.max(
						Math.max(skin.getFrameHeight(firstFrame), skin.getFrameHeight(firstFrame + 1)),
						Math.max(skin.getFrameHeight(firstFrame + 2), skin.getFrameHeight(firstFrame + 3)));
			leftCap = skin.getFrameWidth(this.firstFrame);
			rightCap = skin.getFrameWidth(this.firstFrame + 1);
			trackTileH = skin.getFrameWidth(this.firstFrame + 2);
			fillTileH = skin.getFrameWidth(this.firstFrame + 3);
		}
	}

	/**
	 * Set the position at which the scroll bar is painted.
	 * @param x
	 * @param y
	 */
	public final void setPosition(int x, int y)
	{
		originX = x;
		originY = y;
	}

	/**
	 * This method is a special version of setPosition() that shifts
	 * x by the length and y back by the thickness of the bar.
	 * @param x
	 * @param y
	 */
	public final void setPositionAdjusted(int x, int y)
	{
		// Moves the origin to the right end of the bar; paint in the horizontal mode draws from
		// originX - length up to originX.
		originX = x + length;
		originY = y - thickness;
	}

	/**
	 * Set the painting length of this scroll bar; in other words,
	 * how many horizontal pixels the scroll bar will occupy. The
	 * scroll bar's intrinsic length is ignored. Affects horizontal
	 * bar only.
	 * @param length
	 */
	public final void setLength(int length)
	{
		// Horizontal only.
		if (orientation == 1)
		{
			this.length = length;
		}
	}

	/**
	 * Set the painting thickness of this scroll bar; in other words,
	 * how many vertical pixels the scroll bar will occupy. The
	 * scroll bar's intrinsic thickness is ignored. Affects vertical
	 * bar only.
	 * @param thickness
	 */
	public final void setThickness(int thickness)
	{
		// Vertical only.
		if (orientation == 0)
		{
			this.thickness = thickness;
		}
	}

	/**
	 * Set the progress state -- determinate. Will select determinate
	 * rendering, showing which part of the "maximum" value is filled.
	 * The minimum value is 0.
	 * @param maximum Maximum of operation.
	 * @param startMark Size of the filled range.
	 * @param endMark Position of the filled range.
	 */
	public final void setProgress(int maximum, int startMark, int endMark)
	{
		maxValue = maximum;
		// startMark is clamped to maximum, so the offset below can never be negative when startMark
		// is less than or equal to maximum. Example: maximum 100, startMark 30, endMark -90 gives
		// span 30 and offset min(90, 70) = 70.
		valueSpan = Math.min(startMark, maxValue);
		valueOffset = Math.min(Math.abs(endMark), maxValue - valueSpan);
		determinate = true;
		indeterminate = false;
	}

	/**
	 * Set the progress state -- indeterminate. The arguments are
	 * not used; the step state is reset to zero.
	 * @param steps Steps for the display.
	 * @param position Current position, zero-based.
	 * @param span Span in steps, starting at current position.
	 */
	public final void setIndeterminate(int steps, int position, int span)
	{
		// The arguments are ignored, so steps is 0 and the stepOffset < steps test in paint always
		// fails: the fill length stays 0 and nothing is filled.
		this.steps = 0;
		stepOffset = Math.min(0, this.steps);
		stepSpan = Math.min(Math.abs(0), this.steps);
		indeterminate = true;
		determinate = false;
	}

	/**
	 * Get the length of the scroll bar.  Only applies
	 * for horizontal version.
	 * @return length, in pixels.
	 */
	public final int getLength()
	{
		return length;
	}

	/**
	 * Get the thickness of the scroll bar.  Only applies
	 * for vertical version.
	 * @return thickness, in pixels.
	 */
	public final int getThickness()
	{
		return thickness;
	}

	/**
	 * Paint the scroll bar into the caller's graphics,
	 * at its current position.
	 * @param g Graphics for painting.
	 */
	public final void paint(Graphics g)
	{
		// Saves the clip so the clip intersections below can be undone by restoreClip at the end.
		ClipState clip = new ClipState(g);
		boolean doFill = false;
		int fillOffset = 0;
		int fillLength = 0;

		// Render vertical scroll bar.
		if (orientation == 0)
		{
			// Top endcap.
			skin.paintFrame(g, firstFrame, originX, originY, -16777192, 0);

			// Bottom endcap.
			skin.paintFrame(g, firstFrame + 1, originX, originY + thickness, -16777176, 0);

			// Background.
			final int trackY = originY + topCap;
			// Track length between the caps. It is negative when the thickness is smaller than
			// both caps; the loops then do not run.
			final int trackLength = thickness - topCap - bottomCap;

			// The clip keeps the last track tile from drawing over the bottom cap when trackLength
			// is not a multiple of the tile.
			GraphicsUtil.setClipIntersect(g, 0, trackY, GameView.width, trackLength);
			for (int fx = 0; fx < trackLength; fx += trackTile)
			{
				skin.paintFrame(g, firstFrame + 2, originX, trackY + fx, -16777192, 0);
			}

			// Fill.
			if (determinate)
			{
				// Guards against dividing by zero in the next two lines. With maxValue 0 the test
				// fails, and the fill is drawn with length 0; a range of maxValue fills the track.
				if (maxValue > 0)
				{
					// Example: track 100, maxValue 50, valueSpan 10, valueOffset 20 gives
					// fillLength 20 and fillOffset trackY + (80 * 20) / 40 = trackY + 40.
					fillLength = (trackLength * valueSpan) / maxValue;
					fillOffset = trackY + ((trackLength - fillLength) * valueOffset) / Math.max(1, maxValue - valueSpan);
				}
				doFill = true;
			}
			else if (indeterminate)
			{
				if (stepOffset < steps)
				{
					// A single step would divide by steps - 1 = 0, so it fills the whole track
					// instead.
					if (steps > 1)
					{
						fillLength = (trackLength * stepOffset) / steps;
						fillOffset = trackY + ((trackLength - fillLength) * stepSpan) / (steps - 1);
					}
					else
					{
						fillLength = trackLength;
						fillOffset = trackY;
					}
				}
				doFill = true;
			}

			if (doFill)
			{
				// The fill tiles are clipped to the fill range, and this clip is intersected with
				// the track clip set above.
				GraphicsUtil.setClipIntersect(g, 0, fillOffset, GameView.width, fillLength);
				for (int fx = 0; fx < fillLength; fx += fillTile)
				{
					skin.paintFrame(g, firstFrame + 3, originX, fillOffset + fx, -16777192, 0);
				}
			}
		}
		else
		{
			// Left endcap.
			skin.paintFrame(g, firstFrame, originX - length, originY, -16777196, 0);
			// Right endcap.
			skin.paintFrame(g, firstFrame + 1, originX, originY, -16777192, 0);

			// Background, tiled along x.
			final int trackX = originX + leftCap - length;
			final int trackLength = length - leftCap - rightCap;
			GraphicsUtil.setClipIntersect(g, trackX, 0, trackLength, GameView.height);
			for (int fy = 0; fy < trackLength; fy += trackTileH)
			{
				skin.paintFrame(g, firstFrame + 2, trackX + fy, originY, -16777196, 0);
			}

			// Fill.
			if (determinate)
			{
				if (maxValue > 0)
				{
					// Same arithmetic as the vertical branch, applied along x.
					fillLength = (trackLength * valueSpan) / maxValue;
					fillOffset = trackX + ((trackLength - fillLength) * valueOffset) / Math.max(1, maxValue - valueSpan);
				}
				doFill = true;
			}
			else if (indeterminate)
			{
				if (stepOffset < steps)
				{
					if (steps > 1)
					{
						fillLength = (trackLength * stepOffset) / steps;
						fillOffset = trackX + ((trackLength - fillLength) * stepSpan) / (steps - 1);
					}
					else
					{
						fillLength = trackLength;
						fillOffset = trackX;
					}
				}
				doFill = true;
			}

			if (doFill)
			{
				GraphicsUtil.setClipIntersect(g, fillOffset, 0, fillLength, GameView.height);
				for (int fy = 0; fy < fillLength; fy += fillTileH)
				{
					skin.paintFrame(g, firstFrame + 3, fillOffset + fy, originY, -16777196, 0);
				}
			}
		}
		// Restores the clip saved at entry, undoing both intersections.
		clip.restoreClip();
	}
	private int orientation;
	private int originX;
	private int originY;
	private int length;
	private int thickness;
	private boolean determinate;
	private int maxValue;
	private int valueSpan;
	private int valueOffset;
	private boolean indeterminate;
	private int steps;
	private int stepOffset;
	private int stepSpan;
	private SpriteSheet skin;
	private int firstFrame;
	private int topCap;
	private int bottomCap;
	private int leftCap;
	private int rightCap;
	private int trackTileH;
	private int trackTile;
	private int fillTileH;
	private int fillTile;
}
