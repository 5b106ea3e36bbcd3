/*
 * Paints a frame through FrameBorder and can then fill solid divider bars between the columns and
 * rows of a grid whose cell sizes the caller passes in. Bars are drawn only when the item was
 * built without a skin and its line colour is not -1. segEnd is the width of each column bar and
 * segStart the height of each row bar. With a skin, both values are read from the sheet's frames
 * and no bars are drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DividerItem extends FrameBorder {

    private SpriteSheet skin;
    private int index;
    private int segStart;
    private int segEnd;
    /**
     * A value of -1 turns off the bar fill in paintDividers, and the skinned constructor always
     * sets it to -1.
     */
    private int lineColor;

    public DividerItem(SpriteSheet sheet, int caseValue, SpriteSheet skin, int segIndex) {
        this(sheet, caseValue, skin, segIndex, null);
    }

    private DividerItem(SpriteSheet sheet, int caseValue, SpriteSheet skin, int segIndex, Color bg) {
        super(sheet, caseValue, bg);

        this.skin = skin;
        this.index = segIndex;

        if (this.skin != null) {
            // With a skin, the row-bar thickness is the height of frame index and the column-bar
            // thickness is the width of frame index+1, so the sheet needs frames at both indexes.
            this.segStart = this.skin.getFrameHeight(this.index);
            this.segEnd = this.skin.getFrameWidth(this.index + 1);
            this.lineColor = -1;
        }
    }

    /**
     * Keeps only the case value; zero bar sizes and a -1 line colour mean no bars are ever
     * painted.
     */
    public DividerItem(int caseValue) {
        this(caseValue, 0, 0, -1, -1, null);
    }

    public DividerItem(int caseValue, int columnSep, int paletteA, int paletteB) {
        this(2, 1, 1, paletteA, paletteB, null);
    }

    public DividerItem(int caseValue, int columnSep, int rowSep) {
        this(caseValue, columnSep, rowSep, -1, -1, null);
    }

    public DividerItem(int caseValue, int columnSep, int rowSep, int paletteA, int paletteB) {
        this(2, 0, 4, paletteA, paletteB, null);
    }

    /**
     * In this form columnSep becomes the column-bar width, rowSep the row-bar height and paletteB
     * the fill colour, while paletteA goes to FrameBorder.
     */
    public DividerItem(int caseValue, int columnSep, int rowSep, int paletteA, int paletteB, Color bg) {
        super(caseValue, paletteA, bg);

        this.segStart = columnSep;
        this.segEnd = rowSep;
        this.lineColor = paletteB;
    }

    public final int getSegEnd() { return this.segEnd; }
    public final int getSegStart() { return this.segStart; }

    public final void paintDividers(Graphics g, int x, int y, int w, int h,
                                   int[] colWidths, int[] rowHeights) {
        super.paintFrame(g, x, y, w, h);

        // inner area inside the borders
        int x0 = x + left;
        int y0 = y + top;
        int innerW = w - left - right;
        int innerH = h - top - bottom;

        // draw column dividers
        int colCount = colWidths.length;
        if (colCount > 1 && this.skin == null && this.lineColor != -1) {
            g.setColor(this.lineColor);
            // The first bar sits right after the first column, and each step moves past the next
            // column plus the bar itself: widths {10,20,30} with segEnd 2 and x0 0 give bars at 10
            // and 32, so n columns get n-1 bars.
            int cx = x0 + colWidths[0];
            int cy = y0;
            for (int i = 1; i < colCount; i++) {
                g.fillRect(cx, cy, this.segEnd, innerH);
                cx += colWidths[i] + this.segEnd;
            }
        }

        // draw row dividers
        int rowCount = rowHeights.length;
        if (rowCount > 1 && this.skin == null && this.lineColor != -1) {
            g.setColor(this.lineColor);
            int cx = x0;
            // The same walk runs vertically: n rows give n-1 bars, each segStart high and as wide
            // as the inner area.
            int cy = y0 + rowHeights[0];
            for (int i = 1; i < rowCount; i++) {
                g.fillRect(cx, cy, innerW, this.segStart);
                cy += rowHeights[i] + this.segStart;
            }
        }
    }
}
