/*
 * Wraps one content widget in a single-cell Panel and swaps that cell between the bare content and
 * a ScrollPane2 holding it. layoutContent installs the scroller, sized to the area inside the
 * border margins, and turns scrolling on. restoreContent puts the bare content back and turns
 * scrolling off, so scrollPrev and scrollNext do nothing until layoutContent runs again. Call
 * setBorder before layoutContent, or the margins count as zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollPane extends Widget {

    private Widget content;
    private ScrollPane2 scrollState;
    private Panel container;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * True only while the ScrollPane2 occupies the panel cell; it gates both scroll methods.
     */
    private boolean active;

    public ScrollPane(Widget content) {
        this.content = content;
        this.container = new Panel(1, 1, new Widget[][] { { this.content } });
        this.scrollState = new ScrollPane2();
        this.container.setParent(this);
    }

    public final void setBorder(DividerItem border) {
        this.container.setBorder(border);
        this.marginLeft = border.getLeft();
        this.marginRight = border.getRight();
        this.marginTop = border.getTop();
        this.marginBottom = border.getBottom();
        this.relayout();
    }

    public final void setBackground(Color bg) {
        this.container.setBackground(bg);
    }

    public final void setSkin(SpriteSheet skin, int style) {
        this.scrollState.setScrollSource(skin, 0, -1);
    }

    public final void layoutContent(int w, int h) {
        // The scroll area is the given size less the border margins, which setBorder caches.
        int contentW = w - this.marginLeft - this.marginRight;
        int contentH = h - this.marginTop - this.marginBottom;

        // The cell is emptied first, so the content is detached from the panel before it is given
        // to the scroller, which then takes the cell.
        this.container.setCell(0, 0, null);
        this.scrollState.setSize(contentW, contentH);
        this.scrollState.setContent(this.content);
        this.container.setCell(0, 0, this.scrollState);
        this.active = true;
    }

    public final Widget getContent() { return this.content; }

    public final int getPreferredWidth() { return this.container.getPreferredWidth(); }
    public final int getPreferredHeight() { return this.container.getPreferredHeight(); }
    public final int getItemCount() { return this.container.getColumns(); }
    public final int getContentTop() { return this.marginTop; }

    public final void scrollPrev(int delta) {
        if (this.active) {
            this.scrollState.scrollUp(delta);
        }
    }

    public final void scrollNext(int delta) {
        if (this.active) {
            this.scrollState.scrollDown(delta);
        }
    }

    public final void onLayout() {
        // Lays out again at the pane's current size, which reinstalls the scroller even after
        // restoreContent removed it.
        this.layoutContent(this.getWidth(), this.getHeight());
    }

    public final void restoreContent() {
        // Puts the content straight back into the cell, so it is painted without scrolling until
        // the next layout.
        this.container.setCell(0, 0, this.content);
        this.active = false;
    }

    protected final void invalidateContent() { }

    protected final void paintContent(Graphics g, int x, int y) {
        this.container.paintAt(g, x, y);
    }
}
