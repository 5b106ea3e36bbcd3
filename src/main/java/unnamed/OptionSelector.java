/*
 * Shows a vertical list of widgets in a one-column Panel with one entry highlighted. Each row sits
 * in its own one-cell Panel that holds its hover widget. The selected row is swapped for a shared
 * highlight Panel that holds the item widget and carries the padding and background.
 * invalidateContent sizes all of these from the padding fields, and paintContent records the
 * origin that indexAt uses for hit tests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionSelector extends Widget {

    private Panel highlight_b;

    private Panel[] cells_b;

    private Panel column_b;

    private Widget[] items_b;

    private Widget[] hoverItems_b;

    private int itemCount_b;

    /**
     * Maps each display position to the caller's id for getSelectedOrder; it is the identity when
     * no order is given.
     */
    private int[] order_b;

    private int selectedIndex_b;

    private boolean widthFixed_b;

    private int requestedWidth_b;

    private int leftPad_b;

    private int rightPad_b;

    private int topPad_b;

    private int bottomPad_b;

    private int maxPad_b;

    public OptionSelector(Widget[] items) {
        this(items, items);
    }

    /**
     * order.length sets the item count, so items must have at least that many entries.
     */
    public OptionSelector(Widget[] items, int[] order) {
        this(items, items, order);
    }

    private OptionSelector(Widget[] items, Widget[] hoverItems) {
        this(items, hoverItems, new int[items.length]);

        for (int i = 0; i < itemCount_b; ++i) {
            order_b[i] = i;
        }
    }

    private OptionSelector(Widget[] items, Widget[] hoverItems, int[] order) {

        order_b = order;
        itemCount_b = order.length;
        items_b = items;
        hoverItems_b = hoverItems;
        column_b = new Panel(1, itemCount_b, new Widget[][]{hoverItems});
        highlight_b = new Panel(1, 1);
        cells_b = new Panel[itemCount_b];

        for (int i = 0; i < itemCount_b; ++i) {
            cells_b[i] = new Panel(1, 1);
            cells_b[i].setCell(0, 0, hoverItems[i]);
            cells_b[i].setAlignment(9);
            column_b.setCell(0, i, cells_b[i]);
        }
        column_b.setParent(this);
        // There must be at least one item, since select(0) reads cells_b[0] and items_b[0].
        select(0);
    }

    public final void setPadding(DividerItem padding) {

        highlight_b.setBorder(padding);
        leftPad_b = padding.getLeft();
        rightPad_b = padding.getRight();
        topPad_b = padding.getTop();
        bottomPad_b = padding.getBottom();
        maxPad_b = Math.max(topPad_b, bottomPad_b);
        invalidateContent();
    }

    public final void setBackground(Color bg) {
        highlight_b.setBackground(bg);
    }

    /**
     * index must lie within 0..itemCount-1. The previous row goes back into its own cell Panel
     * before the highlight moves, so passing the current index simply reinstalls the highlight.
     */
    public final void select(int index) {

        int prevIndex = selectedIndex_b;
        selectedIndex_b = index;
        cells_b[prevIndex].setCell(0, 0, hoverItems_b[prevIndex]);
        column_b.setCell(0, prevIndex, cells_b[prevIndex]);
        highlight_b.setCell(0, 0, items_b[selectedIndex_b]);
        column_b.setCell(0, selectedIndex_b, highlight_b);
    }

    public final void setFixedWidth(int fixedWidth) {

        widthFixed_b = true;
        requestedWidth_b = fixedWidth;
        invalidateContent();
    }

    public final int getSelected() {
        return selectedIndex_b;
    }

    public final int getSelectedOrder() {
        return order_b[selectedIndex_b];
    }

    public final int getPreferredWidth() {
        return column_b.getPreferredWidth();
    }

    public final int getPreferredHeight() {
        return column_b.getPreferredHeight();
    }

    /**
     * Returns an item's vertical centre measured from the list top: the heights and gaps of
     * earlier items, half its own height, plus topPad_b. With items 40 high, topPad_b 2 and
     * bottomPad_b 3, the first gap is 5, so index 1 gives 40+5+20+2 = 67.
     */
    public final int itemOffset(int index) {

        int offset = 0;
        for (int i = 0; i < index; ++i) {
            offset += items_b[i].getPreferredHeight() + gapFor_b(i);
        }

        return offset + items_b[index].getPreferredHeight() / 2
                + topPad_b;
    }

    public final int getSelectedOffset() {
        return itemOffset(selectedIndex_b);
    }

    /**
     * Tests against the origin recorded by the last paintContent. The strict comparisons make edge
     * pixels miss and return -1. Row heights include each row's gap, so a tap in a gap counts as
     * part of that row.
     */
    public final int indexAt(int mouseX, int mouseY) {

        if (mouseX > originX && mouseY > originY
                && mouseX < originX + column_b.getPreferredWidth()
                && mouseY < originY + column_b.getPreferredHeight()) {

            int accumulator = originY;
            for (int i = 0; i < itemCount_b; ++i) {
                int base = accumulator;
                accumulator += column_b.getRowHeight(i);

                if (mouseY > base && mouseY < accumulator) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Stops at the ends unless loop is set, in which case it wraps around.
     */
    public final void movePrevious(boolean loop) {

        if (selectedIndex_b > 0) {
            select(selectedIndex_b - 1);
        } else if (loop) {
            select(itemCount_b - 1);
        }
    }

    public final void moveNext(boolean loop) {

        if (selectedIndex_b < itemCount_b - 1) {
            select(selectedIndex_b + 1);
        } else if (loop) {
            select(0);
        }
    }

    /**
     * Passes the current width to setFixedWidth, which switches invalidateContent to the
     * requested-size branch.
     */
    public final void onLayout() {
        setFixedWidth(getWidth());
    }

    /**
     * The column width is either the requested size minus leftPad_b and rightPad_b, or the width of
     * the widest item or hover widget. Every cell, the highlight and all widgets get that width.
     * Each row is as tall as the taller of its two widgets plus its gap.
     */
    public final void invalidateContent() {

        int padding;
        if (widthFixed_b) {
            padding = requestedWidth_b - leftPad_b - rightPad_b;
        } else {
            padding = 0;
            for (int i = 0; i < itemCount_b; ++i) {
                int itemWidth = Math.max(items_b[i].getPreferredWidth(),
                        hoverItems_b[i].getPreferredWidth());
                if (itemWidth > padding) {
                    padding = itemWidth;
                }
            }
        }

        final int cellSize = padding;
        final int highlightSize = padding;

        for (int i = 0; i < itemCount_b; ++i) {
            cells_b[i].fixColumnWidth(0, cellSize);
            cells_b[i].setOffset(leftPad_b, topPad_b);
        }

        highlight_b.fixColumnWidth(0, highlightSize);

        for (int j = 0; j < itemCount_b; ++j) {
            items_b[j].setWidth(highlightSize);
            hoverItems_b[j].setWidth(highlightSize);
        }

        for (int i2 = 0; i2 < itemCount_b; ++i2) {
            int itemHeight = Math
                    .max(items_b[i2].getPreferredHeight(),
                        hoverItems_b[i2].getPreferredHeight());

            column_b.fixRowHeight(i2, itemHeight
                    + gapFor_b(i2));

            cells_b[i2].fixRowHeight(0, itemHeight);
        }
    }

    public final void paintContent(Graphics g, int x, int y) {

        originX = x;
        originY = y;
        column_b.paintAt(g, x, y);
    }

    /**
     * Row spacing is maxPad_b plus topPad_b for the first row, plus bottomPad_b for the last,
     * and plus another maxPad_b otherwise. With top 2 and bottom 3 this gives 5, then 6 for each
     * later row. A single item takes the first case.
     */
    private int gapFor_b(int index) {

        int pad = maxPad_b;
        if (index == 0) {
            pad += topPad_b;
        } else if (index == itemCount_b - 1) {
            pad += bottomPad_b;
        } else {
            pad += maxPad_b;
        }

        return pad;
    }

    private int originX;

    private int originY;
}
