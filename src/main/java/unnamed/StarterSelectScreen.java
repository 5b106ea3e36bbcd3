/*
 * Lets the user choose which starters from the track set fill the profile's slots, and saves the
 * result. The constructor loads the slot array, empties slots holding injured or scrapped
 * starters, gives each starter a status in which available means selected, and builds a scrolling
 * table with one row per starter. handleKey and handlePointer only move the cursor or raise
 * pending flags. runLoop turns those flags into dialogs and selection changes, repainting about
 * every 99 ms while paint draws the table. When runLoop ends, statuses and slots are written back
 * to the starters and the profile store.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.GameView;
import javax.microedition.lcdui.Graphics;

public final class StarterSelectScreen extends Screen {
    /**
     * paint draws only in the running and dialog states; the dialog state swaps the soft-key bar
     * for the overlay.
     */
    private static final int STATE_PRELOAD = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_DIALOG = 3;
    /**
     * Status codes shared by statuses and each starter's stored status. Within this screen,
     * available marks a selected starter and disabled marks an unselected but usable one.
     */
    private static final int STATUS_AVAILABLE = 0;
    private static final int STATUS_DISABLED = 1;
    private static final int STATUS_INJURED = 2;
    private static final int STATUS_SCRAPPED = 3;

    private int state;
    private boolean useStarters, requireFullLineup;

    private TrackSet context;
    private Squad saveData;
    private int starterCount;
    private Car[] starters;
    /**
     * statuses holds one code per starter; selections holds one starter index per slot, with -1
     * for an empty slot.
     */
    private int[] statuses, selections;
    private BackgroundView background;
    private SoftKeyBar softKeys;
    private Overlay overlay;
    private SpriteSheet iconSet;
    private Panel rootPanel, headerPanel;
    private Panel[] rows;
    private OptionSelector starterList;
    private ScrollPane2 scrollBar;
    /**
     * Left and right padding of the selector skin, used by paint to line the header up with the
     * list rows.
     */
    private int selectorLeft, selectorRight;
    private Color highlightColor, warningColor, dimColor;

    /**
     * Set by the input handlers and consumed by runLoop, so dialogs open from the loop rather than
     * inside the handlers.
     */
    private boolean pendingSelectAction = false;
    private boolean pendingClearAction = false;
    private boolean pendingBackAction = false;
    /**
     * done ends runLoop; running marks that the loop is active and gates the music in onShow and
     * onHide.
     */
    private boolean done;
    private boolean running;

    public StarterSelectScreen(TrackSet ctx, boolean useStarters, boolean requireFullLineup) {
        this.context = ctx;
        this.useStarters = useStarters;
        this.requireFullLineup = requireFullLineup;

        this.saveData = this.context.getProfileStore();
        this.background = new BackgroundView();
        this.softKeys = new SoftKeyBar();
        this.overlay = new Overlay();
        this.iconSet = SkinRegistry.loader.get("view-set-starters.is");

        this.highlightColor = Color.createAlphaColor(0x00FF00, 0x80);
        this.warningColor = Color.createAlphaColor(0xFF0000, 0x80);
        this.dimColor = Color.createAlphaColor(0x333333, 0x80);

        this.softKeys.setKeys(10, 6, 2);

        // Assemble the starter list
        this.starterCount = TrackSet.getTrackCount();
        this.starters = TrackSet.getTracks();
        this.statuses = new int[this.starterCount];
        // With useStarters the slots come from the active indices, otherwise from the stored slot
        // array.
        if (useStarters) {
            this.selections = this.saveData.getActiveIndices();
            System.arraycopy(this.saveData.getActiveIndices(), 0, this.selections, 0,
                    this.saveData.getActiveIndices().length);
        } else {
            this.selections = this.saveData.getSlots();
            System.arraycopy(this.saveData.getSlots(), 0, this.selections, 0,
                    this.saveData.getSlots().length);
        }
        // Empties any slot whose starter is injured or scrapped and resets the rest to available,
        // so every kept slot refers to a usable starter.
        for (int i = 0, n = this.selections.length; i < n; i++) {
            if (this.selections[i] != -1) {
                int status;
                if ((status = this.starters[this.selections[i]].getStatus()) == STATUS_SCRAPPED
                        || status == STATUS_INJURED) {
                    this.selections[i] = -1;
                } else {
                    this.starters[this.selections[i]].setStatus(STATUS_AVAILABLE);
                }
            }
        }
        // Derives each status. A starter in any slot becomes available; an unselected available
        // one becomes disabled, both here and on the starter; any other stored status is kept.
        for (int i = 0; i < this.starterCount; i++) {
            boolean selected = false;
            for (int j = 0, n = this.selections.length; j < n; j++) {
                // Once a match is found, selected stays true for the remaining slots.
                selected = selected ? true : i == this.selections[j];
            }
            int status = this.starters[i].getStatus();
            if (selected) {
                this.statuses[i] = STATUS_AVAILABLE;
            } else if (status == STATUS_AVAILABLE) {
                this.starters[i].setStatus(STATUS_DISABLED);
                this.statuses[i] = STATUS_DISABLED;
            } else {
                this.statuses[i] = status;
            }
            // Ratings are recomputed only in slot mode, before the rows read them.
            if (!this.useStarters) {
                this.starters[i].computeRating();
            }
        }

        // Build the GUI controls.
        this.rootPanel = new Panel(1, 3);
        // The root panel has one column and three rows: title, header frame and the scrolling
        // list. handlePointer hit-tests row 2 as the list.
        this.rootPanel.setFixedSize(true);
        this.rootPanel.setBorder(new DividerItem(4, 4, 0));
        this.rootPanel.resetContentOffset(0, 0);
        this.rootPanel.setCell(0, 0, new Caption(Strings.STARTERS_TITLE));
        this.rootPanel.setCellValue(0, 0, 33);
        this.rootPanel.fixRowToContent(0);
        Fonts.select("font-general");
        int maxWidth = 0;
        int firstStatWidth = 0;
        int secondStatWidth = 0;
        // Seven columns with starters, adding two stat columns, and five otherwise. Each row panel
        // uses the same count and fixed widths, so its columns line up under the header.
        this.headerPanel = new Panel((this.useStarters ? 7 : 5), 1);
        this.headerPanel.setBorder(new DividerItem(0, 0, 5));
        // The icon column fits the wider of its header text and the first icon frame, plus 2.
        int iconWidth = Math.max(Fonts.stringWidth(Strings.STARTERS_ICON_HEADER), this.iconSet.getFrameWidth(0)) + 2;
        this.headerPanel.setCell(0, 0, new TextItem(Strings.STARTERS_ICON_HEADER,
                "font-general"));
        this.headerPanel.fixColumnWidth(0, iconWidth);
        this.headerPanel.setCell(1, 0, new TextItem(Strings.STARTERS_NAME_HEADER,
                "font-general"));
        int barWidth = Fonts.stringWidth(Strings.STARTERS_BAR_HEADER) + 2;
        this.headerPanel.setCell(2, 0, new TextItem(Strings.STARTERS_BAR_HEADER,
                "font-general"));
        this.headerPanel.fixColumnWidth(2, barWidth);
        // The class column must fit the widest of texts[148] to texts[152]. Rows pick from these
        // with texts[148 + formation - 1], so formation runs from 1 to 5.
        for (int i = 0; i < 5; i++) {
            int width;
            if ((width = Fonts.stringWidth(GameText.texts[i + 148])) > maxWidth) {
                maxWidth = width;
            }
        }
        int classWidth = Math.max(maxWidth, Fonts.stringWidth(Strings.STARTERS_CLASS_HEADER)) + 2;
        this.headerPanel.setCell(3, 0, new TextItem(Strings.STARTERS_CLASS_HEADER,
                "font-general"));
        this.headerPanel.fixColumnWidth(3, classWidth);
        // Sized for the text "100"; the two stat columns below are sized for "99" and "8".
        int levelWidth = Math.max(Fonts.stringWidth(Strings.STARTERS_LEVEL_HEADER), Fonts.stringWidth("100")) + 2;
        this.headerPanel.setCell(4, 0, new TextItem(Strings.STARTERS_LEVEL_HEADER,
                "font-general"));
        this.headerPanel.fixColumnWidth(4, levelWidth);
        if (this.useStarters) {
            this.headerPanel.setCell(5, 0, new TextItem(Strings.STARTERS_FIRST_STAT_HEADER,
                    "font-general"));
            this.headerPanel.setCell(6, 0, new TextItem(Strings.STARTERS_SECOND_STAT_HEADER,
                    "font-general"));
            firstStatWidth = Math.max(Fonts.stringWidth(Strings.STARTERS_FIRST_STAT_HEADER),
                    Fonts.stringWidth("99")) + 2;
            secondStatWidth = Math.max(Fonts.stringWidth(Strings.STARTERS_SECOND_STAT_HEADER),
                    Fonts.stringWidth("8")) + 2;
            this.headerPanel.fixColumnWidth(5, firstStatWidth);
            this.headerPanel.fixColumnWidth(6, secondStatWidth);
        }
        Panel headerFrame = new Panel(1, 1);
        headerFrame.setBackground(Color.createColor(0x3030E0));
        // The blue header frame is a fifth taller than the header, so a 20-pixel header gets a
        // 24-pixel frame.
        headerFrame.setRowHeight(0, this.headerPanel.getHeight() * 6 / 5);
        headerFrame.setCell(0, 0, this.headerPanel);
        headerFrame.setCellValue(0, 0, 33);
        headerFrame.setBorder(new DividerItem(2));
        headerFrame.setFixedSize(true);
        this.rootPanel.setCell(0, 1, headerFrame);
        this.rootPanel.fixRowToContent(1);
        this.rows = new Panel[this.starterCount];
        // Builds one row per starter from its status, name, bar value, class label, rating and,
        // with starters, two stats.
        for (int i = 0, status; i < this.starterCount; i++) {
            Panel next;
            this.rows[i] = next = new Panel((this.useStarters ? 7 : 5), 1);
            next.setBorder(new DividerItem(0, 0, 5));
            next.setCell(0, 0, new FrameView(this.iconSet, (status = this.statuses[i])));
            next.fixColumnWidth(0, iconWidth);
            next.setCell(1, 0, new TextItem(this.starters[i].getName(), "font-general"));
            next.setCellValue(1, 0, 33);
            // The bar shows form with starters and strength otherwise, on a scale of 0 to 100.
            int value = this.useStarters ? this.starters[i].getForm() : this.starters[i].getStrength();
            // Red below 40, orange below 65, green otherwise.
            int barColor = value < 40 ? 0xFF0000 : (value < 65 ? 0xDD7722 : 0x00FF00);
            ProgressBar bar = new ProgressBar(0x707070, barColor);
            bar.setMaximum(100);
            bar.setValue(value);
            bar.setHeight(Fonts.lineHeight() / 2);
            next.setCell(2, 0, bar);
            next.setCell(3, 0, new TextItem(GameText.texts[148
                    + this.starters[i].getFormation() - 1], "font-general"));
            next.setCell(4, 0, new TextItem("" + this.starters[i].getRating(), "font-general"));
            next.fixColumnWidth(2, barWidth);
            next.fixColumnWidth(3, classWidth);
            next.fixColumnWidth(4, levelWidth);
            if (this.useStarters) {
                next.setCell(5, 0, new TextItem("" + this.starters[i].getFirstStat(), "font-general"));
                next.setCell(6, 0, new TextItem("" + this.starters[i].getHitCount(), "font-general"));
                next.fixColumnWidth(5, firstStatWidth);
                next.fixColumnWidth(6, secondStatWidth);
            }
            next.setLayoutMode(9);
            next.setFixedSize(true);
            // Available rows are green, injured rows red, scrapped rows grey, and disabled rows
            // have no background.
            next.setBackground(status == STATUS_AVAILABLE ? this.highlightColor
                    : (status == STATUS_INJURED ? this.warningColor
                            : (status == STATUS_SCRAPPED ? this.dimColor : null)));
        }
        DividerItem scrollSkin = new DividerItem(SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0);
        this.starterList = new OptionSelector(this.rows);
        this.starterList.setFixedSize(true);
        this.starterList.setAlignment(12);
        this.starterList.setPadding(scrollSkin);
        this.selectorLeft = scrollSkin.getLeft();
        this.selectorRight = scrollSkin.getRight();
        this.scrollBar = new ScrollPane2(this.starterList);
        this.scrollBar.setFixedSize(true);
        this.scrollBar.setScrollSource(SkinRegistry.loader.get("scroll-bar-skin.is"), 0,
                -1);
        this.rootPanel.setCell(0, 2, this.scrollBar);

        // Stays in the preload state, which paint skips, until runLoop starts.
        this.state = STATE_PRELOAD;
    }

    public final void paint(Graphics g) {
        if (this.state == STATE_RUNNING || this.state == STATE_DIALOG) {
            // The header is realigned on every paint. It starts at the selector's left padding
            // minus 2 and spans the scroll pane minus both paddings.
            this.headerPanel.setOffsetX(this.selectorLeft - 2);
            this.headerPanel.setWidth(this.scrollBar.getWidth() - this.selectorLeft - this.selectorRight);
            this.headerPanel.onLayout();
            // Leaves room at the bottom for the soft-key bar.
            this.rootPanel.setSize(GameView.width, GameView.height - this.softKeys.getBarHeight());
            this.background.paint(g);
            this.rootPanel.paint(g);
            if (this.state != STATE_DIALOG) {
                this.softKeys.paint(g);
            } else {
                Overlay.paint(g);
            }
        }
    }

    /**
     * Only updates the cursor or sets flags. Codes 12288 and 16384 move the selection to the
     * previous or next row and recentre the scroll pane on it.
     */
    public final void handleKey(int code) {
        switch (code) {
            case 12288:
                this.starterList.movePrevious(false);
                this.scrollBar.scrollToCenter(this.starterList.getSelectedOffset());
                break;
            case 16384:
                this.starterList.moveNext(false);
                this.scrollBar.scrollToCenter(this.starterList.getSelectedOffset());
                break;
            case 6:
                this.pendingBackAction = true;
                break;
            case 7:
                // When a full lineup is required, leaving with fewer than five selected only shows a
                // message and keeps the screen open.
                if (this.requireFullLineup && this.countSelected() < 5) {
                    this.pendingClearAction = true;
                } else {
                    this.done = true;
                }
                break;
            case 5:
                this.pendingSelectAction = true;
                break;
            default:
                break;
        }
    }

    public final void handlePointer(int x, int y) {
        // A soft key press is handled first; a result of 0 means no soft key was hit.
        int softKeyCode = this.softKeys.keyAt(x, y);
        if (softKeyCode != 0) {
            handleKey(softKeyCode);
        } else if (this.scrollBar.needsVerticalScroll()
                && x > GameView.width * 7 / 8) {
            handleKey(y < GameView.halfHeight ? 12288
                    : 16384);
        } else {
            int rowTop = this.rootPanel.getRowY(2);
            int rowHeight = this.rootPanel.getRowHeight(2);
            // Other taps select a list item only if the tap lies inside the list row and the
            // item's top edge is visible, so a row scrolled partly above the list is not selected.
            if (y > rowTop && y < (rowTop + rowHeight)) {
                int index = this.starterList.indexAt(x, y);
                if (index >= 0) {
                    int indexY = this.starterList.itemOffset(index) + rowTop
                            + this.starterList.getOffsetY();
                    if (indexY > rowTop && indexY < (rowTop + rowHeight)) {
                        this.starterList.select(index);
                    }
                }
            }
        }
    }

    protected final void runLoop() {
        // Each pass handles pending flags, repaints, then sleeps 99 ms. done is checked only after
        // the repaint, so the loop always finishes a pass.
        for (this.state = STATE_RUNNING, running = true, this.done = false;;) {
            if (this.pendingSelectAction) {
                // The dialog state makes paint draw the overlay while a message or chooser is
                // open.
                this.state = STATE_DIALOG;
                int index = this.starterList.getSelected();
                if (this.statuses[index] == STATUS_INJURED) {
                    TextView.showWithLabel(null, Strings.STARTER_INJURED_MESSAGE);
                } else if (this.statuses[index] == STATUS_SCRAPPED) {
                    TextView.showWithLabel(null, Strings.STARTER_SCRAPPED_MESSAGE);
                } else if (this.statuses[index] == STATUS_DISABLED) {
                    // A disabled starter can be added only while fewer than five are selected.
                    if (this.countSelected() >= 5) {
                        TextView.showWithLabel(null, Strings.STARTERS_FULL_MESSAGE);
                    } else {
                        int selected = index;
                        int selectCount = 0;
                        // Counts the empty slots and lists them, labelled texts[153 + slot index],
                        // with their slot numbers as values.
                        for (int i = 0, n = this.selections.length; i < n; i++) {
                            selectCount = this.selections[i] == -1 ? ++selectCount : selectCount;
                        }
                        String[] options = new String[selectCount];
                        int[] values = new int[selectCount];
                        for (int i = 0, n = this.selections.length, k = 0; i < n; i++) {
                            if (this.selections[i] == -1) {
                                options[k] = GameText.texts[i + 153];
                                values[k++] = i;
                            }
                        }
                        // With several empty slots the user picks one, and cancelling (-1) leaves
                        // everything unchanged. With exactly one empty slot it is filled directly;
                        // with none, nothing happens.
                        if (selectCount > 1) {
                            ChoiceScreen choices = new ChoiceScreen(options, values, "font-general",
                                    36, 1);
                            choices.setTextVisible(false);
                            choices.show();
                            if ((index = choices.getSelectedId()) != -1) {
                                this.selections[index] = selected;
                                // Marks the starter available in statuses and sets its row icon
                                // and background in one step.
                                this.rows[selected].setCell(0, 0, new FrameView(this.iconSet, (this.statuses[selected] = STATUS_AVAILABLE)));
                                this.rows[selected].setBackground(this.highlightColor);
                            }
                        } else if (selectCount == 1) {
                            this.selections[values[0]] = selected;
                            this.rows[selected].setCell(0, 0, new FrameView(this.iconSet, (this.statuses[selected] = STATUS_AVAILABLE)));
                            this.rows[selected].setBackground(this.highlightColor);
                        }
                    }
                } else if (this.statuses[index] == STATUS_AVAILABLE) {
                    // Deselecting clears every slot that holds this starter and returns it to
                    // disabled with no background.
                    for (int i = 0, n = this.selections.length; i < n; i++) {
                        this.selections[i] = this.selections[i] == index ? -1 : this.selections[i];
                    }
                    this.rows[index].setCell(0, 0, new FrameView(this.iconSet, (this.statuses[index] = STATUS_DISABLED)));
                    this.rows[index].setBackground((Color) null);
                }
                this.pendingSelectAction = false;
                this.state = STATE_RUNNING;
            }
            if (this.pendingClearAction) {
                this.state = STATE_DIALOG;
                TextView.showWithLabel(null, Strings.STARTERS_MISSING_MESSAGE);
                this.pendingClearAction = false;
                this.state = STATE_RUNNING;
            }
            if (this.pendingBackAction) {
                this.state = STATE_DIALOG;
                TextView.showWithText(null, Strings.STARTERS_INFO_MESSAGE);
                this.pendingBackAction = false;
                this.state = STATE_RUNNING;
            }
            GameView.refresh();
            Platform.sleep(99L);
            if (this.done) {
                break;
            }
        }
        // After the loop, statuses are written back to the starters and the slots are saved as
        // active indices. In slot mode they are also saved as the slot array, and then the profile
        // mode is set to 1.
        running = false;
        this.state = STATE_PRELOAD;
        for (int i = 0; i < this.starterCount; i++) {
            this.starters[i].setStatus(this.statuses[i]);
        }
        this.saveData.setActiveIndices(this.selections);
        if (!this.useStarters) {
            this.saveData.setSlots(this.selections);
        }
        this.saveData.setMode(1);
    }

    /**
     * Music is only stopped and restarted while runLoop is active.
     */
    public final void onHide() {
        if (running) {
            Platform.stopMusic();
        }
    }

    public final void onShow() {
        if (running) {
            Platform.playMusic("theme-b.mid", true);
        }
    }

    /**
     * Counts starters marked available, which this screen uses as the number selected.
     */
    private int countSelected() {
        int selected = 0;
        for (int i = 0; i < this.starterCount; i++) {
            if (this.statuses[i] == STATUS_AVAILABLE) {
                selected++;
            }
        }
        return selected;
    }
}
