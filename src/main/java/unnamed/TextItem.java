/*
 * Shows one string in a named font and sizes the item from it. Its measured width and height
 * become the preferred size, and layout rewraps the text to the widget's width. Painting shifts
 * the draw point by the alignment flags before drawing through Fonts.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Fonts;

import javax.microedition.lcdui.Graphics;

/**
 * Text component drawn with a named font and aligned by its alignment flags.
 */
public final class TextItem extends Widget {

    /**
     * Draw anchors indexed by alignment flags.
     */
    private static final int[] ANCHORS = {0, -16777212, -16777208, 0, -16777215, 0, 0, 0, -16777200, -16777196,
            -16777192, 0, -16777199, 0, 0, 0, -16777184, -16777180, -16777176, 0, -16777183, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, -16777214, -16777210, -16777206, 0, -16777213};

    /**
     * Text to be drawn.
     */
    private String text;

    /**
     * Name of the font.
     */
    private String fontName;

    /**
     * Text width.
     */
    private int textWidth;

    /**
     * Text height.
     */
    private int textHeight;

    /**
     * Creates the item and lays it out.
     *
     * @param text     the text for the item
     * @param fontName the name of the font for the text
     */
    public TextItem(String text, String fontName) {
        this.text = text;
        this.fontName = fontName;
        // Laying out in the constructor gives the item a size from its text before first use.
        relayout();
    }

    /**
     * Sets the text the item shows.
     *
     * @param text the text to show
     */
    public final void setText(String text) {
        this.text = text;
        // A fixed-size item keeps its bounds and lays out again within them; otherwise the size is
        // recomputed from the new text.
        if (isFixedSize()) {
            layoutIfFixed();
        } else {
            relayout();
        }
    }

    /**
     * Returns the preferred width of this item.
     *
     * @return the preferred width of this item
     */
    public final int getPreferredWidth() {
        return textWidth;
    }

    /**
     * Returns the preferred height of this item.
     *
     * @return the preferred height of this item
     */
    public final int getPreferredHeight() {
        return textHeight;
    }

    /**
     * The font is set before wrapping because Fonts measures with the font last set; the
     * wrapped result replaces the stored text before relayout.
     */
    public final void onLayout() {
        /* wrap text to current width */
        Fonts.select(fontName);
        this.text = Fonts.wrap(
                Fonts.unwrap(this.text), getWidth());
        relayout();
    }

    /**
     * Draws the contents of the item.
     *
     * @param g the Graphics object to be used for rendering the item
     * @param x the x position to draw at
     * @param y the y position to draw at
     */
    public final void paintContent(Graphics g, int x, int y) {
        /* determine horizontal position */
        int o = getAlignment();
        if ((o & 2) == 2) {
            x += textWidth;
        } else if ((o & 4) == 4) {
            // This adds half the width rounded up, since + binds before >>: width 7 gives (7+1)>>1
            // = 4.
            x += textWidth + 1 >> 1;
        }

        /* determine vertical position */
        if ((o & 0x10) == 16) {
            y += textHeight;
        } else if ((o & 0x20) == 32) {
            y += textHeight + 1 >> 1;
        }

        /* draw text */
        Fonts.select(fontName);
        // o indexes ANCHORS, which has 37 entries, so the alignment flags must stay within 0 to
        // 36.
        Fonts.drawString(g, x, y, ANCHORS[o], text);
    }

    /**
     * The content-specific method
     * for invalidating content-related derived data in this component.
     */
    protected final void invalidateContent() {
        Fonts.select(fontName);
        textWidth = Fonts.stringWidth(text);
        // The height never drops below one line height of the current font.
        textHeight = Math.max(Fonts.stringHeight(text),
                Fonts.lineHeight());
    }

}
