/*
 * Shows one content widget through a fixed-size viewport, with optional vertical and horizontal
 * scroll bars drawn from a sprite sheet. Scrolling sets the content's offsets, which are negative
 * or zero, and clampScroll keeps them inside the overflow each time they change. At paint time the
 * content is sized to the viewport minus any visible bars and drawn with a temporary alignment.
 * Both public constructors start with no bars; setScrollSource adds them later.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollPane2 extends Widget {
    /**
     * The content widget being scrolled, despite its name; it may be null, and most methods then
     * do nothing or report zero.
     */
    private Widget parent;
    private ScrollBar verticalBar;
    private boolean verticalBarVisible;
    /**
     * Space taken by each bar, kept at 0 when that bar is cleared, so size sums stay correct
     * without a bar.
     */
    private int verticalBarSize;
    private ScrollBar horizontalBar;
    private boolean horizontalBarVisible;
    private int horizontalBarSize;
    private int scrollStep;

    public ScrollPane2() {
        this(null, null, -1, -1);
    }

    public ScrollPane2(Widget content) {
        this(content, null, -1, -1);
    }

    private ScrollPane2(Widget content, SpriteSheet scrollSkins, int vfIndex, int hfIndex) {
        parent = content;
        if (parent != null) {
            parent.setParent(this);
        }
        setScrollSource(null, -1, -1);
        setAlignment(9);
        setAutoSize(false);
    }

    public final void setContent( Widget content) {
        if (content != null) {
            parent = content;
            parent.setParent(this);
        } else {
            // Passing null detaches the current content before dropping it.
            if (parent != null) parent.setParent(null);
            parent = null;
            }
    }

    /**
     * Builds a vertical bar when a frame index other than -1 is given and a horizontal one
     * likewise, or clears both when there is no sprite sheet. The vertical bar's size is its
     * length and the horizontal bar's size is its thickness.
     */
    public final void setScrollSource( SpriteSheet scrollSkins, int vfIndex, int hfIndex) {

        if(scrollSkins!=null){
        if(vfIndex!=-1)
        {
        verticalBar = new ScrollBar(0, scrollSkins, vfIndex);
                  verticalBarSize = this.verticalBar.getLength();
        }else{
           clearVerticalBar();
        }
        if(hfIndex!=-1)
        {
              horizontalBar = new ScrollBar(1, scrollSkins, hfIndex);
       this.horizontalBarSize = this.horizontalBar.getThickness();
        }else{
            clearHorizontalBar();
        }
       }else{
            clearVerticalBar();
            clearHorizontalBar();
        }
        relayout();
    }

    /**
     * dy is the wanted scroll distance from the top, stored as a negative offset and then clamped;
     * scrollBy(30) sets the offset to -30 unless the content overflows by less than that.
     */
    private void scrollBy(int dy) {
        if(parent!=null)
        {
        parent.setOffsetY(-dy);
        clampScroll();
       }
    }

    public final void setScrollStep( int step) {
        this.scrollStep = step;
    }

    public final int getPreferredWidth() {
        return getWidth();
    }

    public final int getPreferredHeight() {
        return getHeight();
    }

    private int getContentWidth() {
        int ret=0;
        if(parent!=null){
            ret=parent.getPreferredWidth();
        }
        return ret;
    }

    private int getContentHeight() {
         int ret=0;
        if(parent!=null){
            ret=parent.getPreferredHeight();
        }
        return ret;
    }

    public final int getAvailableWidth() {
        // The vertical bar's width is taken off only when a bar exists and the content overflows;
        // a 120-wide pane with a 6-wide bar and 300-high content in a 200-high pane gives 114.
        return this.getWidth() - (this.verticalBar != null && this.getContentHeight() > this.getHeight() ? 1 : 0) * this.verticalBarSize;
    }

    private void clearVerticalBar() {
        this.verticalBar = null;
        this.verticalBarSize = 0;
        this.verticalBarVisible = false;
    }

    private void clearHorizontalBar() {
        this.horizontalBar = null;
        this.horizontalBarSize = 0;
        this.horizontalBarVisible = false;
    }

    public final boolean needsVerticalScroll() {
        if (this.getContentHeight() > this.getHeight())
            return true;
        return false;
    }

    /**
     * Position is minus the offset, so with offset -40 and speed 12, scrollUp moves to 28 and
     * scrollDown to 52, each then clamped.
     */
    public final void scrollUp(int speed) {
        this.scrollBy(-this.parent.getOffsetY() - speed);
    }

    public final void scrollDown(int speed) {
        this.scrollBy(-this.parent.getOffsetY() + speed);
    }

    /**
     * Scrolls up by one scroll step.
     */
    public final void pageUp() {
        this.scrollUp(this.scrollStep);
    }

    public final void pageDown() {
        this.scrollDown(this.scrollStep);
    }

    public final void scrollToCenter( int centerY) {
        // Puts centerY in the middle of the viewport; with centerY 200 and height 100 the scroll
        // distance becomes 150, or 0 after clamping near the top.
        this.scrollBy(centerY - this.getHeight() / 2);
    }

    public final boolean isAtTop() {
        if (this.parent != null) {
            if (this.parent.getOffsetY() == 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAtBottom() {
        if (this.parent != null) {
            // At the bottom when the scroll distance reaches the overflow; content 300 high in a
            // 200-high pane is at the bottom once the offset is -100 or less.
            if (this.parent.getPreferredHeight() - this.getHeight() <= -this.parent.getOffsetY()) {
                return true;
            }
        }
        return false;
    }

    public final void onLayout() {
    }

    public final void paintContent( Graphics g,  int ox,  int oy) {
        int availableWidth = getWidth();
                     int viewportHeight = getHeight();
                     int contentWidth = getContentWidth();
                     int contentHeight = getContentHeight();
                     boolean needVerticalBar = contentHeight > viewportHeight;
                     boolean needHorizontalBar = contentWidth > availableWidth;

                     // Each bar is drawn only when it exists and its direction overflows. The
                     // vertical bar sits just right of the full width and the horizontal bar just
                     // below the full height.
                     if (this.verticalBar != null && needVerticalBar) {
                         this.verticalBar.setProgress(contentHeight, viewportHeight, this.parent.getOffsetY());
                         this.verticalBar.setPosition(ox + availableWidth, oy);
                         this.verticalBar.setThickness(viewportHeight);
                         this.verticalBar.paint(g);
                     }

                     if (this.horizontalBar != null && needHorizontalBar) {
                         if (needHorizontalBar) {
                             this.horizontalBar.setProgress(contentWidth, availableWidth, this.parent.getOffsetX());
                         } else {
                             this.horizontalBar.setIndeterminate(0, 0, 0);
                         }

                         this.horizontalBar.setPositionAdjusted(ox, oy + viewportHeight);
                         this.horizontalBar.setLength(availableWidth);
                         this.horizontalBar.paint(g);
                     }

                     if (this.parent != null) {
                         int originalAlign = this.parent.getAlignment();
                         int targetAlign = originalAlign;
                         // Bit arithmetic on the content's alignment: on horizontal overflow bits
                         // 1 and 2 are cleared and bit 0 set, and on vertical overflow bits 4 and
                         // 5 are cleared and bit 3 set.
                         if (needHorizontalBar) {
                             targetAlign = targetAlign & -7 | 1;
                         }

                         if (needVerticalBar) {
                             targetAlign = targetAlign & -49 | 8;
                         }

                         this.parent.setAutoSize(false);
                         // The content is sized to the viewport minus whichever bars show, using
                         // the same overflow tests as the bar widths.
                         this.parent.setSize(
                            this.getAvailableWidth(),
                            this.getHeight() - 
                                (this.horizontalBar != null && this.getContentWidth() > this.getWidth() ? 1 : 0) * this.horizontalBarSize
                         );

                         this.parent.setAlignment(targetAlign);
                         this.parent.paintAt(g, ox, oy);
                         // The content's own alignment is put back after drawing, so the change
                         // lasts only for this paint.
                         this.parent.setAlignment(originalAlign);
                 }
    }

    protected final void invalidateContent() {
        if (this.parent != null) {
           int availableWidth = getWidth();
           int viewportHeight = getHeight();

           // Unlike getAvailableWidth this does not test whether a bar exists, but a cleared bar
           // has size 0 and takes nothing off.
           if (this.parent.getPreferredHeight() > getHeight())
              availableWidth -= verticalBarSize;
           if (this.parent.getPreferredWidth() > getWidth())
              viewportHeight -= horizontalBarSize;

           this.parent.setAutoSize(false);
           this.parent.setSize(availableWidth, viewportHeight);
           this.setAutoSize(false);
           // Clamping after resizing keeps an old offset from leaving empty space when the content
           // got smaller.
           this.clampScroll();
        }
     }

     // keeps the content offsets between the overflow limit and zero
     private void clampScroll() {
           // deltaX is negative only when the content is wider than the pane. In that case an
           // offset between deltaX and 0 is kept, anything lower is raised to deltaX, and a
           // positive offset or no overflow resets it to 0. For width 100 and content 150, an
           // offset of -70 becomes -50. The vertical offset below follows the same rule.
           int deltaX = this.getWidth() - this.parent.getPreferredWidth();
           int scrollX;
           if (deltaX < 0 && (scrollX = this.parent.getOffsetX()) <= 0) {
              if (scrollX < deltaX) {
                 scrollX = deltaX;
              }
           } else {
              scrollX = 0;
           }

           this.parent.setOffsetX(scrollX);
           int deltaY = this.getHeight() - this.parent.getPreferredHeight();
           int scrollY;
           if (deltaY < 0 && (scrollY = this.parent.getOffsetY()) <= 0) {
              if (scrollY < deltaY) {
                 scrollY = deltaY;
              }
           } else {
              scrollY = 0;
           }

           this.parent.setOffsetY(scrollY);
        }
}
