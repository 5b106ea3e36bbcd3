/*
 * Records a Graphics object's clip rectangle when it is built, so a caller can narrow the clip
 * freely and put it back later with restoreClip; the getters give the saved rectangle, not the
 * live one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClipState
{
	private int clipX, clipY, clipWidth, clipHeight;
	private Graphics graphics;

	public ClipState(Graphics graphics)
	{
		this.graphics = graphics;
		clipX = this.graphics.getClipX();
		clipY = this.graphics.getClipY();
		clipWidth = this.graphics.getClipWidth();
		clipHeight = this.graphics.getClipHeight();
	}

	public final int getX()
	{
		return clipX;
	}

	public final int getY()
	{
		return clipY;
	}

	public final int getWidth()
	{
		return clipWidth;
	}

	public final int getHeight()
	{
		return clipHeight;
	}

	public final void restoreClip()
	{
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
