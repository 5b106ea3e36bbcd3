/*
 * Lays child widgets out in a grid addressed as [column][row]. Each column and row has a current
 * size, min and max bounds, and a fixed flag. The fix methods pin both bounds. invalidateContent
 * turns the children's preferred sizes into clamped track sizes, the content extent and the
 * preferred size. onLayout shares the panel's actual size among the tracks that are not fixed.
 * paintContent paints the backgrounds, clips and sizes each child to its cell, and records the
 * origin that columnAt and rowAt need. Margins and gaps come from an optional DividerItem border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Panel extends Widget {

	private static Color defaultCell = null;

	private int columns;

	private int rows;

	private Widget[][] cells;

	private int[] columnWidths;

	private int[] columnMinWidths;

	private int[] columnMaxWidths;

	private boolean[] columnFixed;

	private int[] rowHeights;

	private int[] rowMinHeights;

	private int[] rowMaxHeights;

	private boolean[] rowFixed;

	private int preferredWidth;

	private int preferredHeight;

	/**
	 * Offset of the first cell from the panel's top-left corner; invalidateContent sets it to the
	 * left and top margins.
	 */
	private int contentX2;

	private int contentY2;

	private int contentWidth;

	private int contentHeight;

	private DividerItem border;

	private int marginLeft;

	private int spacingX;

	private int marginRight;

	private int marginTop;

	private int spacingY;

	private int marginBottom;

	private int minWidth;

	private int minHeight;

	private Color background;

	private Color[][] cellBackgrounds;

	/**
	 * Bit 1 makes onLayout share the free width among columns and bit 2 the free height among
	 * rows; a clear bit sizes those tracks to their content instead. The constructor sets both
	 * bits.
	 */
	private int layoutFlags;

	private boolean dirty;

	/**
	 * Panel position at the last paint, used to map points to cells.
	 */
	private int originX;

	private int originY;

	public Panel(int columns, int rows) {
		this(columns, rows, null);
	}

	/**
	 * When items is given, every [column][row] entry must hold a widget, because setParent is
	 * called on each one.
	 */
	public Panel(int columns, int rows, Widget[][] items) {
		this.columns = columns;
		this.rows = rows;
		this.cells = new Widget[this.columns][this.rows];
		cellBackgrounds = new Color[this.columns][this.rows];
		columnWidths = new int[this.columns];
		columnMinWidths = new int[this.columns];
		columnMaxWidths = new int[this.columns];
		columnFixed = new boolean[this.columns];
		rowHeights = new int[this.rows];
		rowMinHeights = new int[this.rows];
		rowMaxHeights = new int[this.rows];
		rowFixed = new boolean[this.rows];
		if (items != null) {
			for (int i = 0; i < this.rows; ++i) {
				for (int j = 0; j < this.columns; ++j) {
					cells[j][i] = items[j][i];
					cells[j][i].setParent(this);
				}
			}
		}
		// Max bounds start at Integer.MAX_VALUE, so content sizes are not capped until a track is
		// pinned.
		for (int i = 0; i < this.columns; ++i) {
			this.columnMinWidths[i] = 0;
			this.columnMaxWidths[i] = Integer.MAX_VALUE;
		}
		for (int i = 0; i < this.rows; ++i) {
			this.rowMinHeights[i] = 0;
			this.rowMaxHeights[i] = Integer.MAX_VALUE;
		}
		for (int i = 0; i < this.rows; ++i) {
			for (int j = 0; j < this.columns; ++j) {
				this.cellBackgrounds[j][i] = null;
			}
		}
		this.layoutFlags = 3;
		this.dirty = true;
		this.relayout();
	}

	/**
	 * Pins min and max to the same value, which invalidateContent then uses as the width. It
	 * leaves the fixed flag alone, so a later onLayout can overwrite the width.
	 */
	private void setColumnWidth(int column, int width) {
		columnMinWidths[column] = width;
		columnMaxWidths[column] = width;
		this.relayout();
	}

	public void setRowHeight(int row, int height) {
		rowMinHeights[row] = height;
		rowMaxHeights[row] = height;
		this.relayout();
	}

	public void setCell(int column, int row, Widget item) {
		Widget oldItem = cells[column][row];
		if (item != null) {
			// A panel cannot become its own cell; such a call leaves the slot unchanged. Otherwise
			// the previous occupant is detached before the new item takes the slot.
			if (item != this) {
				if (oldItem != null) {
					oldItem.setParent(null);
				}
				cells[column][row] = item;
				item.setParent(this);
			}
		} else {
			if (oldItem != null) {
				oldItem.setParent(null);
			}
			cells[column][row] = null;
		}
	}

	public void setCellValue(int column, int row, int align) {
		if (cells[column][row] != null) {
			cells[column][row].setAlignment(align);
		}
	}

	public void setBackground(Color color) {
		background = color;
	}

	public void setCellBackground(int column, int row, Color color) {
		cellBackgrounds[column][row] = color;
	}

	/**
	 * The border's segment end and segment start give the horizontal and vertical gaps between
	 * cells; a null border zeroes every margin, gap and minimum.
	 */
	public void setBorder(DividerItem border) {
		this.border = border;
		if (this.border != null) {
			marginLeft = this.border.getLeft();
			spacingX = this.border.getSegEnd();
			marginRight = this.border.getRight();
			marginTop = this.border.getTop();
			spacingY = this.border.getSegStart();
			marginBottom = this.border.getBottom();
			minWidth = this.border.getMinWidth();
			minHeight = this.border.getMinHeight();
		} else {
			marginLeft = spacingX = marginRight = marginTop = spacingY = marginBottom = minWidth = minHeight = 0;
		}
		this.relayout();
	}

	public void setLayoutMode(int flags) {
		layoutFlags = flags;
	}

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}

	public int getPreferredWidth() {
		return preferredWidth;
	}

	public int getPreferredHeight() {
		return preferredHeight;
	}

	public int getColumnWidth(int column) {
		return columnWidths[column];
	}

	public int getRowHeight(int row) {
		return rowHeights[row];
	}

	public Widget getCell(int column, int row) {
		return cells[column][row];
	}

	public int getContentX() {
		return contentX2;
	}

	public int getContentY() {
		return contentY2;
	}

	public int getColumnX(int column) {
		// the earlier columns and one gap per earlier column shift the result
		int x = contentX2;
		for (int i = 0; i < column; ++i) {
			x += columnWidths[i];
		}
		return x + column * spacingX;
	}

	public int getRowY(int row) {
		int y = contentY2;
		for (int i = 0; i < row; ++i) {
			y += rowHeights[i];
		}
		return y + row * spacingY;
	}

	/**
	 * The comparisons are strict, so a point on a cell's first or last pixel, or in a gap, gives
	 * -1. The result is only meaningful after a paint has set originX. Example: origin 0, content
	 * x 2, widths 10 and 10, gap 1: x 5 gives 0, x 12 gives -1, x 14 gives 1.
	 */
	public int columnAt(int x) {
		int minX = originX + contentX2;
		for (int i = 0; i < columns; ++i) {
			int w = columnWidths[i];
			if (x > minX && x < minX + w) {
				return i;
			}
			minX += w + spacingX;
		}
		return -1;
	}

	public int rowAt(int y) {
		int minY = originY + contentY2;
		for (int i = 0; i < rows; ++i) {
			int h = rowHeights[i];
			if (y > minY && y < minY + h) {
				return i;
			}
			minY += h + spacingY;
		}
		return -1;
	}

	public void fixColumnWidth(int column, int width) {
		// Nothing happens when the column is already fixed at this width.
		if (columnMinWidths[column] != width || columnMaxWidths[column] != width || !columnFixed[column]) {
			columnMinWidths[column] = width;
			columnMaxWidths[column] = width;
			columnFixed[column] = true;
			layoutIfFixed();
			relayout();
		}
	}

	public void fixColumnToContent(int column) {
		fixColumnWidth(column, getColumnPreferredWidth(column));
	}

	public void fixRowHeight(int row, int height) {
		if (rowMinHeights[row] != height || rowMaxHeights[row] != height || !rowFixed[row]) {
			rowMinHeights[row] = height;
			rowMaxHeights[row] = height;
			rowFixed[row] = true;
			layoutIfFixed();
			relayout();
		}
	}

	public void fixRowToContent(int row) {
		fixRowHeight(row, getRowPreferredHeight(row));
	}

	public void releaseRow(int row) {
		rowFixed[row] = false;
		layoutIfFixed();
		relayout();
	}

	public void onLayout() {
		// Space left for the tracks after the margins and the columns - 1 gaps between columns.
		int cw = getWidth() - marginLeft - marginRight - spacingX * (columns - 1);
		int ch = getHeight() - marginTop - marginBottom - spacingY * (rows - 1);
		if ((layoutFlags & 1) != 0) {
			// Fixed columns keep their width and are subtracted first. Only free columns share
			// what is left, and nothing is shared when no column is free or no width remains.
			int freeCount = columns;
			int freeWidth = cw;
			for (int i = 0; i < columns; ++i) {
				if (columnFixed[i]) {
					--freeCount;
					freeWidth -= columnWidths[i];
				}
			}
			if (freeCount > 0 && freeWidth > 0) {
				for (int i = 0; i < columns; ++i) {
					// The share is recomputed on each pass from what remains, e.g. 80 pixels over
					// 2 free columns gives 40 to the first. The last free column takes all the
					// remaining width and ends the loop.
					int w = freeWidth / freeCount;
					if (!columnFixed[i]) {
						setColumnWidth(i, w);
						if (--freeCount == 0) {
							break;
						}
						freeWidth -= columnWidths[i];
					}
				}
			}
		} else {
			// Without bit 1, every column, fixed or not, is pinned to the width of its widest
			// child.
			for (int i = 0; i < columns; ++i) {
				setColumnWidth(i, getColumnPreferredWidth(i));
			}
		}
		if ((layoutFlags & 2) != 0) {
			int freeCount = rows;
			int freeHeight = ch;
			for (int i = 0; i < rows; ++i) {
				if (rowFixed[i]) {
					--freeCount;
					freeHeight -= rowHeights[i];
				}
			}
			if (freeCount > 0 && freeHeight > 0) {
				for (int i = 0; i < rows; ++i) {
					int h = freeHeight / freeCount;
					if (!rowFixed[i]) {
						setRowHeight(i, h);
						if (--freeCount == 0) {
							break;
						}
						freeHeight -= rowHeights[i];
					}
				}
			}
		} else {
			for (int i = 0; i < rows; ++i) {
				setRowHeight(i, getRowPreferredHeight(i));
			}
		}
		this.relayout();
	}

	protected void paintContent(Graphics g, int x, int y) {
		originX = x;
		originY = y;
		// The clip on entry is saved so that each cell's narrowed clip can be undone before the
		// next cell is painted.
		ClipState clipState = new ClipState(g);
		if (background != null) {
			background.paint(g, x + contentX2, y + contentY2, contentWidth, contentHeight);
		}
		int i, j, cx, cy, w, h;

		cy = y + contentY2;
		for (j = 0; j < rows; ++j) {
			h = rowHeights[j];
			cx = x + contentX2;
			for (i = 0; i < columns; ++i) {
				w = columnWidths[i];
				// Cell backgrounds are painted before the cell's clip is applied and fill the
				// whole cell rectangle.
				Color background = cellBackgrounds[i][j];
				if (background != null) {
					background.paint(g, cx, cy, w, h);
				}
				Widget cell = cells[i][j];
				if (cell != null) {
					GraphicsUtil.setClipIntersect(g, cx, cy, w, h);
					// Each child is forced to the exact cell size before painting, so the grid
					// decides its size.
					cell.setAutoSize(false);
					cell.setSize(w, h);
					cell.paintAt(g, cx, cy);
					clipState.restoreClip();
				}
				cx += w + spacingX;
			}
			cy += h + spacingY;
		}
		if (border != null) {
			border.paintDividers(g, x, y, preferredWidth, preferredHeight, columnWidths, rowHeights);
		}
	}

	protected void invalidateContent() {
		// Runs only while dirty is set; the constructor sets it.
		if (dirty) {
			int i, j, w, h;
			for (i = 0; i < columns; ++i) {
				if (!columnFixed[i]) {
					w = getColumnPreferredWidth(i);
					// A free track takes its content size clamped by max and then by min, so min
					// wins if the two conflict. A fixed track takes its max, which the fix methods
					// set equal to its min.
					if (w > columnMaxWidths[i]) {
						w = columnMaxWidths[i];
					}
					columnWidths[i] = w > columnMinWidths[i] ? w : columnMinWidths[i];
				} else {
					columnWidths[i] = columnMaxWidths[i];
				}
			}
			for (j = 0; j < rows; ++j) {
				if (!rowFixed[j]) {
					h = getRowPreferredHeight(j);
					if (h > rowMaxHeights[j]) {
						h = rowMaxHeights[j];
					}
					rowHeights[j] = h > rowMinHeights[j] ? h : rowMinHeights[j];
				} else {
					rowHeights[j] = rowMaxHeights[j];
				}
			}
			Widget cell;
			for (j = 0; j < rows; ++j) {
				h = rowHeights[j];
				for (i = 0; i < columns; ++i) {
					cell = cells[i][j];
					if (cell != null) {
						cell.setAutoSize(false);
						cell.setSize(columnWidths[i], h);
					}
				}
			}
			// Example: widths 10, 20 and 30 with a gap of 2 and margins of 1 and 1 give a content
			// width of 64 and a preferred width of 66, unless the border's minimum width is
			// larger.
			contentX2 = marginLeft;
			contentY2 = marginTop;
			contentWidth = spacingX * (columns - 1);
			contentHeight = spacingY * (rows - 1);
			for (i = 0; i < columns; ++i) {
				contentWidth += columnWidths[i];
			}
			for (i = 0; i < rows; ++i) {
				contentHeight += rowHeights[i];
			}
			preferredWidth = Math.max(contentWidth + marginLeft + marginRight, minWidth);
			preferredHeight = Math.max(contentHeight + marginTop + marginBottom, minHeight);
		}
	}

	/**
	 * Widest preferred width among the column's children; empty cells count as 0.
	 */
	private int getColumnPreferredWidth(int column) {
		int w = 0;
		int width = 0;
		for (int j = 0; j < rows; ++j) {
			width = (cells[column][j] != null) ? cells[column][j].getPreferredWidth() : 0;
			if (w < width) {
				w = width;
			}
		}
		return w;
	}

	private int getRowPreferredHeight(int row) {
		int h = 0;
		int height = 0;
		for (int i = 0; i < columns; ++i) {
			height = (cells[i][row] != null) ? cells[i][row].getPreferredHeight() : 0;
			if (h < height) {
				h = height;
			}
		}
		return h;
	}

}
