/*
 * Shows the units of the squad that Catalog.buildTeam returns for a slot as a scrolling list. The
 * screen has a title, a column header (icon, name, strength, grade, rating) and one five-cell row
 * per unit inside an OptionSelector. The state field gates drawing: paint shows nothing until
 * runLoop sets 2, and it swaps the soft key bar for the overlay while a notice is up at 3. runLoop
 * repaints about every 99 ms. handleKey moves the selection and keeps it centred, sets finished on
 * 7, and on 6 flags a notice that runLoop shows through TextView before the next frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.Platform;

public final class StarterSelectScreen2 extends Screen {

    /**
     * 1 after construction and after runLoop returns, 2 while running, and 3 while the notice from
     * showTextView is up; paint draws only in 2 and 3.
     */
    private int state;
    private Squad squad;
    private int rowCount;
    private Car[] rows;
    /**
     * Each unit's getStatus value, used as its icon frame and to choose its row background.
     */
    private int[] rowIds;
    private BackgroundView backdrop;
    private SoftKeyBar commandBar;
    private Overlay overlay;
    /** View set of unit icons. */
    private SpriteSheet iconSet;
    private Panel rootPanel;
    private Panel infoPanel;
    private Panel[] rowPanels;
    private OptionSelector selectorList;
    private ScrollPane2 scrollBar;
    /**
     * Left and right edge sizes of the selector frame, used by paint to line the header up with
     * the rows inside the frame.
     */
    private int selectorLeft;
    private int selectorRight;
    private Color highlightColor;
    private Color dimColor;
    private boolean finished;
    /**
     * Set by handleKey on action 6 and cleared by showTextView, which runLoop calls before the
     * next repaint.
     */
    private boolean actionPending;

    /**
     * Creates the starter overview of a squad.
     *
     * @param squadSlot index of the squad handed to the catalog
     */
    public StarterSelectScreen2(final int squadSlot) {
        squad = Catalog.buildTeam(squadSlot);

        backdrop = new BackgroundView();
        commandBar = new SoftKeyBar();
        overlay = new Overlay();
        iconSet = SkinRegistry.loader.get("view-set-starters.is");
        highlightColor = Color.createAlphaColor(0x00ff0000, 0x80); // red, half alpha
        dimColor = Color.createAlphaColor(0x00333333, 0x80); // dark gray, half alpha

        commandBar.setKeys(10, -1, 2);
        commandBar.setCenterMode(false);

        rows = squad.getUnits();
        rowCount = rows.length;

        rowIds = new int[rowCount];
        for (int i = 0; i < rowCount; ++i) {
            rowIds[i] = rows[i].getStatus();
            // computeRating runs on every unit here, before any row reads getRating.
            rows[i].computeRating();
        }

        // Root panel holds the title, the column header and the scrolling list
        rootPanel = new Panel(1, 3);
        rootPanel.setFixedSize(true);
        rootPanel.setBorder(new DividerItem(4, 4, 0));

        rootPanel.resetContentOffset(0, 0);
        rootPanel.setCell(0, 0, new Caption(Strings.rosterTitle));
        rootPanel.setCellValue(0, 0, 33);
        rootPanel.fixRowToContent(0);

        Fonts.select("font-general");
        int colWidth;
        int maxWidth = 0;

        infoPanel = new Panel(5, 1);
        infoPanel.setBorder(new DividerItem(0, 0, 5));
        // Allocate enough space for icon and spacing
        int x = Fonts.stringWidth(Strings.iconHeader);
        final int frameWidth = iconSet.getFrameWidth(0);
        if (x < frameWidth) {
            x = frameWidth;
        }
        // For example, a header 30 wide and a frame 24 wide give an icon column of 32; the rows
        // reuse this width so their icons line up under the header.
        x += 2;
        final int iconWidth = x;
        infoPanel.setCell(0, 0, new TextItem(Strings.iconHeader, "font-general"));
        // Icon column
        infoPanel.fixColumnWidth(0, iconWidth);

        infoPanel.setCell(1, 0, new TextItem(Strings.nameHeader, "font-general"));
        colWidth = Fonts.stringWidth(Strings.strengthHeader);
        // The strength column fits its header text plus 2, and each row's progress bar is held to
        // the same width.
        x = colWidth + 2;
        final int strengthWidth = x;
        infoPanel.setCell(2, 0, new TextItem(Strings.strengthHeader, "font-general"));
        // Column title for strength
        infoPanel.fixColumnWidth(2, strengthWidth);

        // Widest of the five labels that can show up in column 3
        for (int i = 148; i < 153; ++i) {
            colWidth = Fonts.stringWidth(GameText.texts[i]);
            if (colWidth > maxWidth) {
                maxWidth = colWidth;
            }
        }
        // Texts 148 to 152 are the labels that rows pick by formation (formation 1 gives 148,
        // formation 5 gives 152). The grade column fits the widest of these or its header,
        // whichever is wider, plus 2.
        colWidth = Fonts.stringWidth(Strings.gradeHeader);
        if (maxWidth < colWidth) {
            maxWidth = colWidth;
        }
        x = maxWidth + 2;
        final int gradeWidth = x;
        infoPanel.setCell(3, 0, new TextItem(Strings.gradeHeader, "font-general"));
        infoPanel.fixColumnWidth(3, gradeWidth);

        colWidth = Fonts.stringWidth(Strings.ratingHeader);
        // Wide enough for the header or "100", whichever is wider, so a three-digit rating fits.
        colWidth = Math.max(colWidth, Fonts.stringWidth("100"));
        x = colWidth + 2;
        final int ratingWidth = x;
        infoPanel.setCell(4, 0, new TextItem(Strings.ratingHeader, "font-general"));
        // Column title for rating
        infoPanel.fixColumnWidth(4, ratingWidth);

        final Panel headInfo = new Panel(1, 1);
        headInfo.setBackground(Color.createColor(0x3030e0));
        // The header row is a fifth taller than the header panel, using integer math: 20 gives 24
        // and 18 gives 21.
        headInfo.setRowHeight(0, infoPanel.getHeight() * 6 / 5);
        headInfo.setCell(0, 0, infoPanel);
        headInfo.setCellValue(0, 0, 33);
        headInfo.setBorder(new DividerItem(2));
        headInfo.setFixedSize(true);
        rootPanel.setCell(0, 1, headInfo);
        rootPanel.fixRowToContent(1);

        rowPanels = new Panel[rowCount];
        for (int i = 0; i < rowCount; ++i) {
            ProgressBar power;
            Panel stats = new Panel(5, 1);
            rowPanels[i] = stats;
            stats.setBorder(new DividerItem(0, 0, 5));

            final int unitId = rowIds[i];
            stats.setCell(0, 0, new FrameView(iconSet, unitId));
            stats.fixColumnWidth(0, iconWidth); // Using unit-icon width from column title

            stats.setCell(1, 0, new TextItem(rows[i].getName(), "font-general"));

            stats.setCellValue(1, 0, 33);

            // colWidth is reused to hold the strength. Below 40 picks 0xff0000, below 65 picks
            // 0xdd7722 and anything else picks 0xff00, so 39, 40 and 65 each land in a different
            // band.
            colWidth = rows[i].getStrength();
            // Scaled from 0 to 100
            power = new ProgressBar(0x00707070, (colWidth < 40) ? 0xff0000 : (colWidth < 65) ? 0xdd7722 : 0xff00);
            power.setMaximum(100);
            power.setValue(colWidth);
            power.setHeight(Fonts.lineHeight() / 2);
            // Progress view of the strength of the unit
            stats.setCell(2, 0, power);

            // Formation 1 selects texts[148], one of the labels measured for the grade column.
            stats.setCell(3, 0, new TextItem(GameText.texts[148
                    + (rows[i].getFormation() - 1)], "font-general"));

            stats.setCell(4, 0, new TextItem(rows[i].getRating() + "", "font-general"));

            // Fixed to the header's widths so every row's cells line up with the column titles.
            stats.fixColumnWidth(2, strengthWidth);
            stats.fixColumnWidth(3, gradeWidth);
            stats.fixColumnWidth(4, ratingWidth);

            stats.setLayoutMode(9);
            stats.setFixedSize(true);

            // Status 2 gets the half-alpha red, status 3 the half-alpha gray, and any other status
            // gets no background.
            stats.setBackground(unitId == 2 ? highlightColor : unitId == 3 ? dimColor : null);
        }

        // The selector frame skin serves as the list's padding, and its edge sizes are kept for
        // paint.
        final DividerItem selectionCursorItem = new DividerItem(
                SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0);
        selectorList = new OptionSelector(rowPanels);
        selectorList.setFixedSize(true);
        selectorList.setAlignment(12);
        selectorList.setPadding(selectionCursorItem);
        selectorLeft = selectionCursorItem.getLeft();
        selectorRight = selectionCursorItem.getRight();

        scrollBar = new ScrollPane2(selectorList);
        scrollBar.setFixedSize(true);
        scrollBar.setScrollSource(SkinRegistry.loader.get("scroll-bar-skin.is"), 0,
                -1);
        rootPanel.setCell(0, 2, scrollBar);

        // State 1 keeps paint from drawing until runLoop starts.
        state = 1;
    }

    /**
     * Blocks until finished. It sets state 2 so paint draws, and on exit clears active and returns
     * to state 1, which stops drawing and makes the music calls do nothing.
     */
    protected final void runLoop() {
        state = 2;
        active = true;
        finished = false;

        while (true) {
            // Show the pending message before the next frame
            if (actionPending) {
                showTextView();
            }
            GameView.refresh();
            Platform.sleep(99L);
            if (finished) {
                break;
            }
        }

        active = false;
        state = 1;
    }

    /**
     * Holds state 3 for the length of the TextView call, so paint draws the overlay in place of
     * the soft key bar. It then clears the pending flag and returns to state 2.
     */
    private void showTextView() {
        state = 3;
        TextView.showWithLabel(null, Strings.otherRosterNotice);
        actionPending = false;
        state = 2;
    }

    /**
     * Music changes take effect only while runLoop is running, since active is cleared when it
     * ends.
     */
    public final void onHide() {
        if (active) {
            Platform.stopMusic();
        }
    }

    public final void onShow() {
        if (active) {
            Platform.playMusic("theme-b.mid", true);
        }
    }

    public final void paint(final Graphics g) {
        if (state == 2 || state == 3) {
            // Line the column header up with the rows inside the selector frame
            infoPanel.setOffsetX(selectorLeft - 2);
            infoPanel.setWidth(scrollBar.getAvailableWidth()
                    - selectorLeft - selectorRight);

            infoPanel.onLayout();
            rootPanel.setSize(GameView.width,
                    GameView.height - commandBar
                            .getKeyHeight());

            backdrop.paint(g);
            rootPanel.paint(g);
            if (state != 3) {
                commandBar.paint(g);
            } else {
                Overlay.paint(g);
            }
        }
    }

    /**
     * After 12288 or 16384 moves the selection, the list scrolls so the selected row is centred; 7
     * ends runLoop and any other id is ignored.
     */
    public final void handleKey(int actionId) {
        switch (actionId) {
        case 6:
            // Picked up by the loop in execute()
            actionPending = true;
            break;

        case 7:
            finished = true;
            return;

        case 12288:
            selectorList.movePrevious(false);
            scrollBar.scrollToCenter(selectorList.getSelectedOffset());
            return;

        case 16384:
            selectorList.moveNext(false);
            scrollBar.scrollToCenter(selectorList.getSelectedOffset());
            return;

        default:
        }
    }

    public final void handlePointer(int rawX, int rawY) {
        // Soft keys take the press first
        handleKey(commandBar.hitsKey(rawX, rawY) ? commandBar.keyAt(rawX,
                rawY) : BackgroundView.tileFlags(rawY, false));
    }

}
