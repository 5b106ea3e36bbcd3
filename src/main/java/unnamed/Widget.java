package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for hierarchical, paintable widgets. A widget keeps
 * a link to its parent so that size changes propagate upwards, and
 * paints its content clipped to its own size.
 */
public abstract class Widget
{

	/**
	 * Set the parent node for this widget, and re-layout it
	 * in the new context. Maintaining a parent link enables
	 * size change propagation.
	 * @param widget The parent widget.
	 */
	protected final void setParent(Widget widget)
	{
		// Refuses itself as parent, which would make relayout recurse without end. Longer cycles
		// are not checked.
		if (this != widget)
		{
			parent = widget;
			relayout();
		}
	}

	/**
	 * Reset the content offset used by paint() to (0,0).
	 * The arguments are not used.
	 */
	public final void resetContentOffset(int dx, int dy)
	{
		this.contentX = 0;
		this.contentY = 0;
	}

	/**
	 * Set the desired size for this widget. Ignored while
	 * auto-sizing is enabled. In fixed-size mode a changed
	 * size triggers a layout.
	 *
	 * @param width Desired painting width.
	 * @param height Desired painting height.
	 */
	public final void setSize(int width, int height)
	{
		// Auto-size owns width and height, so client sizes are dropped. Equal sizes are skipped so
		// no layout is repeated.
		if (!autoSize &&
			(this.width != width || this.height != height))
		{
			this.width = width;
			this.height = height;

			if (fixedSize)
			{
				layoutIfFixed();
			}
		}
	}

	/**
	 * Set the desired width of the widget.
	 * Does nothing in auto-size mode.
	 * @param rightBoundary Maximum painted pixels.
	 */
	public final void setWidth(int rightBoundary)
	{
		setSize(rightBoundary, height);
	}

	/**
	 * Set the alignment of this component relative to its
	 * parent. Default is 36, centering in both directions.
	 * @param mode
	 */
	public final void setAlignment(int mode)
	{
		this.alignment = mode;
	}

	/**
	 * Set relative offset for positioning the widget relative
	 * to its parent. Default is (0,0).
	 * @param offX
	 * @param offY
	 */
	public final void setOffset(int offX, int offY)
	{
		this.offsetX = offX;
		this.offsetY = offY;
	}

	public final void setOffsetX(int offX)
	{
		this.offsetX = offX;
	}

	public final void setOffsetY(int offY)
	{
		this.offsetY = offY;
	}

	/**
	 * Set up an automatic sizing policy; width and height will
	 * be computed to match the widget's needs.<p>
	 *
	 * Note that this will disable fixedSize mode, if set,
	 * and reset the offset to (0,0).
	 * @param enableSizing
	 */
	public final void setAutoSize(boolean enableSizing)
	{
		autoSize = enableSizing;

		if (autoSize)
		{
			fixedSize = false;
			computeSize();
			// The offset is reset after computeSize, so the new size does not depend on it.
			setOffset(0, 0);
		}
	}

	/**
	 * Set up a fixed sizing policy; width and height will
	 * never change unless set by the client. Subclasses
	 * must flexibly adapt to needed width / height.<p>
	 *
	 * Setting this mode disables auto-sizing, lays out the
	 * widget and resets its offset to (0,0).
	 * @param isFixedSize
	 */
	public final void setFixedSize(boolean isFixedSize)
	{
		fixedSize = isFixedSize;

		if (fixedSize)
		{
			autoSize = false;
			// Lays out with the current size before resetting the offset.
			layoutIfFixed();
			setOffset(0, 0);
		}
	}

	/**
	 * Get expected or desired natural width.
	 * @return Width in pixels.
	 */
	public final int getWidth()
	{
		return width;
	}

	/**
	 * Get expected or desired natural height.
	 * @return Height in pixels.
	 */
	public final int getHeight()
	{
		return height;
	}

	/**
	 * Return the alignment mode for this widget's
	 * relative layout context.
	 */
	public final int getAlignment()
	{
		return alignment;
	}

	/**
	 * Return the relative shift in x used to position the
	 * widget in its parent.
	 */
	public final int getOffsetX()
	{
		return offsetX;
	}

	/**
	 * Return the relative shift in y used to position the
	 * widget in its parent.
	 */
	public final int getOffsetY()
	{
		return offsetY;
	}

	/**
	 * @return The x position of the content,
	 * based on its alignment and offset.
	 */
	public final int getX()
	{
		int dx = offsetX;
		// Left aligned by default. Right alignment?
		if ((alignment & 2) == 2)
		{
			dx += width - getPreferredWidth();
		}
		// Centered horizontally relative to parent?
		else if ((alignment & 4) == 4)
		{
			// Example: width 100, preferred 60 gives dx = offsetX + 20. The shift is negative if
			// the preferred size is larger.
			dx += (width - getPreferredWidth()) / 2;
		}
		return dx;
	}

	public final int getY()
	{
		int dy = offsetY;
		// Top aligned by default. Bottom alignment?
		if ((alignment & 0x10) == 16)
		{
			dy += height - getPreferredHeight();
		}
		// Centered vertically relative to parent?
		else if ((alignment & 0x20) == 32)
		{
			dy += (height - getPreferredHeight()) / 2;
		}
		return dy;
	}

	/**
	 * Get flag indicating whether a widget will automatically
	 * resize to its preferred dimensions.
	 */
	public final boolean isAutoSize()
	{
		return autoSize;
	}

	/**
	 * Get flag indicating whether a widget keeps the size
	 * set by the client and lays itself out accordingly.
	 */
	public final boolean isFixedSize()
	{
		return fixedSize;
	}

	/**
	 * Invalidate and recompute this widget, then propagate
	 * the change upwards through the widget tree.
	 */
	protected final void relayout()
	{
		// Content is invalidated first so computeSize reads fresh preferred sizes. Each ancestor
		// then repeats this up to the root.
		invalidateContent();
		computeSize();
		if (parent != null)
		{
			parent.relayout();
		}
	}

	private void computeSize()
	{
		if (autoSize)
		{
			width = getPreferredWidth();
			height = getPreferredHeight();
		}
	}

	/**
	 * Lets fixed-size widgets lay out their content for
	 * the current size.
	 */
	protected final void layoutIfFixed()
	{
		if (fixedSize)
		{
			onLayout();
		}
	}

	/**
	 * Paint the widget at its content offset.
	 * @param g Graphics for painting.
	 */
	public final void paint(Graphics g)
	{
		paintAt(g, contentX, contentY);
	}

	public final void paintAt(Graphics g, int fx, int fy)
	{
		int rdx, rdy;

		// Compute additional alignment-induced shifts.
		rdx = rdy = 0;
		// In auto-size mode width equals the preferred size, so any alignment shift would be 0.
		if (!autoSize)
		{
			if ((alignment & 2) == 2)
			{
				rdx = width - getPreferredWidth();
			}
			// Centered horizontally relative to parent?
			else if ((alignment & 4) == 4)
			{
				rdx = (width - getPreferredWidth()) / 2;
			}

			if ((alignment & 0x10) == 16)
			{
				rdy = height - getPreferredHeight();
			}
			// Centered vertically relative to parent?
			else if ((alignment & 0x20) == 32)
			{
				rdy = (height - getPreferredHeight()) / 2;
			}
		}

		// Paint the content at its adjusted position.
		ClipState clip = new ClipState(g);
		// Clips to the widget box at fx, fy, while the content itself is shifted by offset and
		// alignment.
		GraphicsUtil.setClipIntersect(g, fx, fy, width, height);
		paintContent(g, fx + offsetX + rdx, fy + offsetY + rdy);
		clip.restoreClip();
	}

	/**
	 * The widget returns the raw width needed for painting
	 * its content.
	 * @return Preferred width.
	 */
	public abstract int getPreferredWidth();

	/**
	 * The widget returns the raw height needed for painting
	 * its content.
	 * @return Preferred height.
	 */
	public abstract int getPreferredHeight();

	/**
	 * Called in fixed-size mode when the size or the mode
	 * changes, so the widget can lay out its content.
	 */
	public abstract void onLayout();

	/**
	 * Called whenever the layout changes, before the size
	 * is recomputed.
	 */
	protected abstract void invalidateContent();

	/**
	 * The widget draws its content within an imposed clip at the
	 * given x and y location, interpreted as top-left corner.
	 * Called by paintAt.
	 */
	protected abstract void paintContent(Graphics g, int fx, int fy);
	/**
	 * This slot contains the parent that needs to be informed
	 * in case of layout changes. Needed in order to propagate
	 * changes of component width upwards.
	 */
	private Widget parent = null;
	/* Compensation flags. */
	private int contentX = 0;
	private int contentY = 0;
	/* Size state. */
	private int width = 0;
	private int height = 0;
	/* Position parameters. */
	private int alignment = 36;
	private int offsetX = 0;
	private int offsetY = 0;
	/* Resizing policies. */
	private boolean autoSize = true;
	private boolean fixedSize = false;
	/* Lazy updates are pending or not? */
	private boolean updatePending = false;
}
