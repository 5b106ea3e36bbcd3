/*
 * Draws a rectangular frame around a box in one of two ways: by tiling eight sprite-sheet frames,
 * edges first and then corners, or, with no sheet, by filling four bands of one colour. The
 * constructors fix the edge thicknesses, corner sizes and minimum box size once, and paintFrame
 * reads them on each call. paintFrame can fill the box with a tint first, and it draws nothing
 * when the box is smaller than the minimum. The sprite path narrows the clip while it tiles the
 * edges, then restores the caller's clip through ClipState before it draws the corners.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FrameBorder
{
	public static final Color EMPTY_TINT = null;
	public static final SpriteSheet EMPTY_SHEET = null;

	private SpriteSheet sheet;
	private int frameIndex;
	private int stepX;
	
	protected int top, bottom, left, right;
	
	private int stepY;
	private int topInsetX, topInsetY;
	private int bottomInsetX, bottomInsetY;
	private int fillColor;
	private Color fill;
	private int minWidth, minHeight;

	/**
	 * Needs eight frames from frame onward: +0 top edge, +1 right, +2 bottom, +3 left, +4 top-left
	 * corner, +5 top-right, +6 bottom-right, +7 bottom-left. Edge thicknesses come from those
	 * frames' sizes. Each tiling step is the smaller of the two opposite edge frames, so the
	 * narrower frame leaves no gaps.
	 */
	public FrameBorder(SpriteSheet frameset, int frame, Color tint)
	{
		sheet = frameset;
		frameIndex = frame;
		fill = tint;
		stepX = Math.min(sheet.getFrameWidth(frameIndex), sheet.getFrameWidth(frameIndex + 2));
		top = sheet.getFrameHeight(frameIndex);
		bottom = sheet.getFrameHeight(frameIndex + 2);
		stepY = Math.min(sheet.getFrameHeight(frameIndex + 3), sheet.getFrameHeight(frameIndex + 1));
		left = sheet.getFrameWidth(frameIndex + 3);
		right = sheet.getFrameWidth(frameIndex + 1);
		topInsetX = sheet.getFrameWidth(frameIndex + 4);
		topInsetY = sheet.getFrameHeight(frameIndex + 4);
		bottomInsetX = sheet.getFrameWidth(frameIndex + 6);
		bottomInsetY = sheet.getFrameHeight(frameIndex + 6);
		// Example: with left 3, right 3, a top-left corner 8 wide and a bottom-right corner 6
		// wide, minWidth is max(6, 14) = 14. A narrower box is not drawn at all.
		minWidth = Math.max(left + right, topInsetX + bottomInsetX);
		minHeight = Math.max(top + bottom, topInsetY + bottomInsetY);
		// -1 stands for no flat colour; only the branch without a sheet reads it.
		fillColor = -1;
	}

	/**
	 * Builds a border with no sheet and the same thickness on every side. flatColor -1 leaves only
	 * the tint fill, and the 1x1 minimum lets any non-empty box paint.
	 */
	public FrameBorder(int fixedInset, int flatColor, Color tint)
	{
		bottom = fixedInset;
		top = fixedInset;
		right = fixedInset;
		left = fixedInset;
		fillColor = flatColor;
		fill = tint;
		sheet = FrameBorder.EMPTY_SHEET;
		minWidth = 1;
		minHeight = 1;
	}

	public final int getLeft()
	{
		return left;
	}

	public final int getRight()
	{
		return right;
	}

	public final int getTop()
	{
		return top;
	}

	public final int getBottom()
	{
		return bottom;
	}

	public final int getMinWidth()
	{
		return minWidth;
	}

	public final int getMinHeight()
	{
		return minHeight;
	}

	protected final void paintFrame(Graphics graphics, int x, int y, int width, int height)
	{
		// Below the minimum, even the tint fill is skipped.
		if ((width >= minWidth) && (height >= minHeight))
		{
			if (fill != null)
			{
				fill.paint(graphics, x, y, width, height);
			}

			if (sheet != FrameBorder.EMPTY_SHEET)
			{
				ClipState clip = new ClipState(graphics);
				int clipLeft = clip.getX();
				int clipTop = clip.getY();
				int clipWidth = clip.getWidth();
				int clipHeight = clip.getHeight();

				// top and bottom edges, between the corners
				int edgeLeft = Math.max(x + topInsetX, clipLeft);
				// The band runs from the right side of the top-left corner to the left side of the
				// bottom-right corner, clamped to the caller's clip, so tiles stay inside it.
				int edgeWidth = Math.min(x + width - bottomInsetX, clipLeft + clipWidth) - edgeLeft;
				int edgeTop = Math.max(y, clipTop);
				// The clip covers the full box height, so the top tiles, anchored at y, and the
				// bottom tiles, anchored at y + height, are both cut only at the ends.
				graphics.setClip(edgeLeft, edgeTop, edgeWidth, Math.min(y + height, clipTop + clipHeight) - edgeTop);
				int edgeRight = edgeLeft + edgeWidth;
				int posX = edgeLeft;

				// Tiling starts at the clamped left edge, so when the clip cuts the band the tiles
				// shift to line up with the clip instead of the corner.
				while (posX < edgeRight)
				{
					sheet.paintFrame(graphics, frameIndex, posX, y, 0xFF000000 | Graphics.LEFT | Graphics.TOP, 0);
					sheet.paintFrame(graphics, frameIndex + 2, posX, y + height, 0xFF000000 | Graphics.LEFT | Graphics.BOTTOM, 0);
					posX += stepX;
				}

				// left and right edges, between the corners
				int sideLeft = Math.max(x, clipLeft);
				int sideWidth = Math.min(x + width, clipLeft + clipWidth) - sideLeft;
				int sideTop = Math.max(y + topInsetY, clipTop);
				int sideHeight = Math.min(y + height - bottomInsetY, clipTop + clipHeight) - sideTop;
				graphics.setClip(sideLeft, sideTop, sideWidth, sideHeight);
				int sideBottom = sideTop + sideHeight;
				// Starts at y, not sideTop, so tiling lines up with the box top while the
				// clip hides the corner overlap.
				int posY = y;

				while (posY < sideBottom)
				{
					sheet.paintFrame(graphics, frameIndex + 3, x, posY, 0xFF000000 | Graphics.LEFT | Graphics.TOP, 0);
					sheet.paintFrame(graphics, frameIndex + 1, x + width, posY, 0xFF000000 | Graphics.RIGHT | Graphics.TOP, 0);
					posY += stepY;
				}

				// Corners are drawn last with the original clip, so they cover the ends of the
				// edge tiles.
				clip.restoreClip();
				sheet.paintFrame(graphics, frameIndex + 4, x, y, 0xFF000000 | Graphics.LEFT | Graphics.TOP, 0);
				sheet.paintFrame(graphics, frameIndex + 5, x + width, y, 0xFF000000 | Graphics.RIGHT | Graphics.TOP, 0);
				sheet.paintFrame(graphics, frameIndex + 7, x, y + height, 0xFF000000 | Graphics.LEFT | Graphics.BOTTOM, 0);
				sheet.paintFrame(graphics, frameIndex + 6, x + width, y + height, 0xFF000000 | Graphics.RIGHT | Graphics.BOTTOM, 0);
			}

			else
			{
				// Four overlapping rectangles of thickness top, bottom, left and right; with -1
				// only the tint was drawn.
				if (fillColor != -1)
				{
					graphics.setColor(fillColor);
					graphics.fillRect(x, y, width, top);
					graphics.fillRect(x, y + height - bottom, width, bottom);
					graphics.fillRect(x, y, left, height);
					graphics.fillRect(x + width - right, y, right, height);
				}
			}
		}
	}
}
