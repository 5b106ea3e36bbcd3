/*
 * Shows the saved games returned by SaveRecord.listSaves, lets the user move through them with
 * keys or the pointer, and opens a pop-up menu to start, inspect or delete a save, read help or
 * quit. The constructor builds all widgets once through initUi_b. run then loops, repainting about
 * every 99 ms, while handleKey and pointerPressed only set the flags menuRequested,
 * startRequested_b and quitRequested_b, which the loop acts on. state_b tells paint which layers
 * to draw. Deleting a save rebuilds the whole UI by calling initUi_b again, and starting one fades
 * out and runs an Activity that owns this screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.RecordStoreHandle;
import com.norderio.framework.seed.v2r4.Screen;

public final class MainScreen extends Screen {

    /**
     * One of the *_STATE_K constants. paint draws only in MAIN_MENU_STATE_K and MENU_STATE_K, and
     * handleKey reacts only in MAIN_MENU_STATE_K, so keys do nothing here while the pop-up menu or
     * a started save is up.
     */
    private int state_b;

    private BackgroundView background = new BackgroundView();

    private SoftKeyBar infoBar_b = new SoftKeyBar();

    private Overlay overlay = new Overlay();

    private Panel rootPanel_b;

    private OptionSelector saveSelector;

    private ScrollPane2 scrollBar_b;

    /**
     * Set by keys 5 and 7 or by the menu's first choice. It makes run start the selected save and
     * leave, and it also skips the closing white fade.
     */
    private boolean startRequested_b;

    /**
     * Set by key 6 when saves exist. run opens the pop-up menu on its next pass and clears the
     * flag afterwards.
     */
    private boolean menuRequested;

    private SaveRecord[] saves;

    /**
     * When this is zero, initUi_b builds neither saveSelector nor scrollBar_b, so handleKey and
     * pointerPressed check it before touching them.
     */
    private int saveCount;

    /**
     * Ends run's inner menu loop. deleteSelectedSave also sets it, so a delete closes the menu.
     */
    private boolean finished_b;

    /**
     * Ends run's outer loop. It is set by the menu's exit choice, by key 6 when there are no
     * saves, and after a started save returns.
     */
    private boolean quitRequested_b;

    public MainScreen() {
        initUi_b();
        state_b = IDLE_STATE_K;
    }

    /**
     * The flags are reset on entry, so every call starts fresh at the list.
     */
    protected final void runLoop() {
        active = true;
        quitRequested_b = false;
        state_b = MAIN_MENU_STATE_K;
        menuRequested = false;
        startRequested_b = false;
        do {
            if (menuRequested) {
                // The menu is built anew each time it opens. The switch below handles cases 0 to 4
                // in the same order as these labels.
                ChoiceScreen menu = new ChoiceScreen(
                        new String[]{Texts.menuLoad, Texts.menuDetails, Texts.menuDelete, Texts.menuHelp, Texts.menuExit},
                        new int[]{0, 1, 2, 3, 4}, "font-big",
                        33, 0);

                menu.setChoices(new String[]{Texts.menuLoadHint, Texts.menuDetailsHint,
                        Texts.menuDeleteHint, Texts.menuHelpHint, Texts.menuExitHint});

                finished_b = false;
                // Choices that leave finished_b false, such as help, show the menu again instead
                // of going back to the list.
                do {
                    state_b = MENU_STATE_K;
                    menu.show();
                    switch (menu.getSelectedId()) {
                        // -1 closes the menu and returns to the list without doing anything.
                        case -1: {
                            finished_b = true;
                            break;
                        }
                        case 0: {
                            finished_b = true;
                            startRequested_b = true;
                            break;
                        }
                        case 1: {
                            TextView.showWithLabel(Texts.detailsTitle,
                                    describeSave(saveSelector.getSelected()));

                            finished_b = true;
                            break;
                        }
                        case 2: {
                            deleteSelectedSave();
                            break;
                        }
                        case 3: {
                            TextView.showWithText(Texts.helpTitle, Texts.helpText);
                            break;
                        }
                        case 4: {
                            quitRequested_b = true;
                            finished_b = true;
                            break;
                        }
                        default:
                            break;
                    }
                    // Restores active after each pass; onHide and onShow test this flag.
                    active = true;
                } while (!finished_b);

                state_b = MAIN_MENU_STATE_K;
                menuRequested = false;
                
            } else if (startRequested_b) {
                // active is cleared while the Activity runs, so onHide and onShow on this
                // screen leave the music alone. It is restored afterwards and the menu theme
                // restarts.
                boolean oldMusicState = active;
                // Fades to black (colour 0) before the save starts.
                new FadeTransition(0).fadeOut();

                Activity history = new Activity(
                        new TrackSet(saves[saveSelector.getSelected()]),
                        false, this);

                active = false;
                state_b = PLAYING_STATE_K;
                history.show();
                active = oldMusicState;
                Platform.playMusic("theme-a.mid", true);
                // After a started save the screen is finished, so run exits instead of showing the
                // list again.
                quitRequested_b = true;
            }
            
            // Skipped on the last pass, so leaving costs no extra frame and no 99 ms wait.
            if (!quitRequested_b) {
                GameView.flushRepaint();
                Platform.sleep(99L);
            }
            
        } while (!quitRequested_b);
        
        // Fades to white only when leaving without starting a save, because the start path has
        // already faded to black.
        if (!startRequested_b) {
            new FadeTransition(0x00FFFFFF).fadeOut();
        }
        state_b = IDLE_STATE_K;
    }

    /**
     * Acts only while active is true; run clears it while a started save runs.
     */
    public final void onHide() {

        if (active) {
            Platform.stopMusic();
        }
    }

    public final void onShow() {

        if (active) {
            Platform.playMusic("theme-a.mid", true);
        }
    }

    public final void paint(Graphics g) {

        // Nothing is drawn in IDLE_STATE_K or PLAYING_STATE_K. The panel is resized on every paint
        // to the full view minus the soft-key bar height, so it follows changes to the GameView
        // size.
        if (state_b == MAIN_MENU_STATE_K || state_b == MENU_STATE_K) {
            rootPanel_b.setSize(
                    GameView.width,
                    GameView.height - infoBar_b.getKeyHeight());

            background.paint(g);
            rootPanel_b.paint(g);

            // While the pop-up menu is up, the Overlay is drawn in place of the soft-key bar.
            if (state_b != MENU_STATE_K) {
                infoBar_b.paint(g);
            
            } else {
                Overlay.paint(g);
            }
        }
    }

    public final void handleKey(int scanCode) {

        // With no saves only key 6 does anything, and it quits. With saves, key 6 asks run to open
        // the menu, and 5 or 7 start the selected save.
        if (state_b == MAIN_MENU_STATE_K) {
            if (saveCount == 0) {
                if (scanCode == 6) {
                    quitRequested_b = true;
                }
            } else {
                boolean shouldRefresh = false;
                // 12288 and 16384 move the selection up and down
                switch (scanCode) {
                    case 12288: {
                        shouldRefresh = true;
                        saveSelector.movePrevious(false);
                        break;
                    }
                    case 16384: {
                        shouldRefresh = true;
                        saveSelector.moveNext(false);
                        break;
                    }
                    case 6: {
                        menuRequested = true;
                        break;
                    }
                    case 5:
                    case 7: {
                        startRequested_b = true;
                        break;
                    }
                }
                
                // After a move, the list scrolls so the new selection's centre offset is centred,
                // and the bar text is rebuilt for that save.
                if (shouldRefresh) {
                    scrollBar_b.scrollToCenter(saveSelector.getSelectedOffset());
                    refreshInfo_b();
                }
            }
        }
    }

    /**
     * Turns taps into key effects: taps on a soft key go through handleKey, taps at the right edge
     * scroll, and taps on the list select a row.
     */
    public final void pointerPressed(int mouseX, int mouseY) {
        
        int keyCode;
        // keyAt returns 0 when the tap misses every soft key.
        if ((keyCode = infoBar_b.keyAt(mouseX, mouseY)) != 0) {
            handleKey(keyCode);
            return;
        }

        // without saves there is no list to scroll or pick from
        if (saveCount == 0) {
            return;
        }

        // When the list overflows, the right eighth of the screen acts as up or down. On a
        // 240-pixel-wide view that means x above 210, and a tap above halfHeight counts as up.
        if (scrollBar_b.needsVerticalScroll()
                && mouseX > GameView.width * 7 / 8) {

            handleKey(mouseY < GameView.halfHeight
                    ? 12288
                    : 16384);

            return;
        }

        int listTop = rootPanel_b.getRowY(1);
        int listHeight = rootPanel_b.getRowHeight(1);

        // Row 1 of rootPanel_b holds the list, and taps outside its band are ignored. A row is
        // selected only if its centre, shifted by getOffsetY(), falls inside the band, so a row
        // cut off at the edge cannot be picked through its visible part.
        if (mouseY > listTop && mouseY < listTop + listHeight) {
            int index = saveSelector.indexAt(mouseX, mouseY);
            if (index >= 0) {
                int offsetY = listTop
                        + saveSelector.itemOffset(index)
                        + saveSelector.getOffsetY();
                if (offsetY > listTop && offsetY < listTop + listHeight) {
                    saveSelector.select(index);
                    refreshInfo_b();
                }
            }
        }
    }

    /**
     * Reads the saves again and rebuilds every widget, so it serves both the constructor and the
     * refresh after a delete. The root panel has one column and two rows: the title caption, then
     * either the no-saves message or the scrolling list.
     */
    private void initUi_b() {

        saves = SaveRecord.listSaves();
        saveCount = saves == null ? 0 : saves.length;

        rootPanel_b = new Panel(1, 2);
        rootPanel_b.setFixedSize(true);
        rootPanel_b.setBorder(new DividerItem(4, 4, 0));
        rootPanel_b.resetContentOffset(0, 0);

        rootPanel_b.setCell(0, 0, new Caption(Texts.savesTitle));
        rootPanel_b.setCellValue(0, 0, 33);
        rootPanel_b.fixRowToContent(0);

        if (saveCount == 0) {
            TextItem emptyText = new TextItem(Texts.noSavesText, "font-general");
            emptyText.setFixedSize(true);
            rootPanel_b.setCell(0, 1, emptyText);
            
        } else {

            Fonts.select("font-general");
            int maxThemeNameWidth = 0;
    
            // The game column is sized to the widest of all Catalog.rawGameLength names, not only
            // those in use. This keeps the columns aligned across rows and keeps the width the
            // same when saves change.
            for (int i = 0; i < Catalog.rawGameLength; ++i) {
                int candidateWidth = Fonts.stringWidth(
                        GameText.texts[i + 37]
                            .replace(' ', '~'));
    
                if (candidateWidth > maxThemeNameWidth) {
                    maxThemeNameWidth = candidateWidth;
                }
            }
    
            // A sample date string is measured once to fix the width of the date column.
            int dateColumnWidth = Fonts.stringWidth("88/88/2008");
            Panel[] themeRows = new Panel[saveCount];
            for (int i = 0; i < saveCount; ++i) {
                SaveRecord theme = saves[i];
                TextItem saveName = new TextItem(theme.getName(), "font-general");
                // The game name is looked up from the first entry of getValues(). Its spaces
                // become '~' here, just as they were when the widths were measured.
                TextItem gameName = new TextItem(
                        GameText.texts[37 + theme.getValues()[0]]
                            .replace(' ', '~'),
                        "font-general");
                           
                // Day, month and year are joined with '/' and no zero padding.
                TextItem date = new TextItem(
                        new StringBuffer()
                                .append(theme.getDay()).append("/")
                                .append(theme.getMonth() + 1).append('/')
                                .append(theme.getYear()).toString(),
                        "font-general");
    
                gameName.setFixedSize(true);
                Panel row = themeRows[i] = new Panel(3, 1);
                row.setBorder(new DividerItem(0, 0, 5));
                row.setCell(0, 0, saveName);
                row.setCell(1, 0, gameName);
                row.setCell(2, 0, date);
                row.setCellValue(0, 0, 33);
                row.setCellValue(1, 0, 36);
                row.setCellValue(2, 0, 34);
                row.fixColumnWidth(1, maxThemeNameWidth);
                row.fixColumnWidth(2, dateColumnWidth);
                row.setLayoutMode(9);
                row.setFixedSize(true);
            }
    
            saveSelector = new OptionSelector(themeRows);
            saveSelector.setFixedSize(true);
            saveSelector.setAlignment(12);
    
            // This style carries the selector skin; OptionSelector applies it to its highlight
            // panel.
            final DividerItem selectorStyle = new DividerItem(SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0);
            saveSelector.setPadding(selectorStyle);
            scrollBar_b = new ScrollPane2(saveSelector);
            scrollBar_b.setFixedSize(true);
    
            scrollBar_b.setScrollSource(
                    SkinRegistry.loader.get("scroll-bar-skin.is"),
                    0, -1);
    
            rootPanel_b.setCell(0, 1, scrollBar_b);
        }

        // With saves, refreshInfo_b fills the bar at once with the first save's details, because
        // the OptionSelector constructor already selected row 0.
        if (saveCount > 0) {
            infoBar_b.setLeftKey(0);
            infoBar_b.setRightKey(5);
            refreshInfo_b();
        } else {
            infoBar_b.setLeftKey(4);
            infoBar_b.setRightKey(-1);
            infoBar_b.setCenterMode(false);
        }
    }

    /**
     * Deletes the selected save's record store, rebuilds the list and reports the result.
     * Exceptions from delete are ignored, and the outcome is judged by whether the store still
     * exists. initUi_b runs before the message, so the list behind it no longer holds the deleted
     * save. finished_b closes run's menu loop.
     */
    private void deleteSelectedSave() {
        String storeName = saves[saveSelector.getSelected()].getStoreName();
        String label;

        RecordStoreHandle save = new RecordStoreHandle(storeName);
        try {
            save.delete();
        } catch (Exception e) {
        }
        
        initUi_b();
        state_b = MENU_STATE_K;
        
        label = save.exists() ? Texts.deleteFailedText : Texts.deletedText;
        TextView.showWithLabel(Texts.deleteTitle, label);
        finished_b = true;
    }

    /**
     * Joins the fields with " ~ " between them. TextView shows the text as it is, while
     * refreshInfo_b swaps each '~' for a middle dot. getScore() indexes Catalog.teamNames. Minutes
     * are padded to two digits and hours are not, so hour 9 and minute 5 give 9:05.
     */
    private String describeSave(int index) {
        SaveRecord theme = saves[index];

        int day = theme.getDay();
        int month = theme.getMonth() + 1;
        int year = theme.getYear();
        int hour = theme.getHour();
        int minute = theme.getMinute();

        return new StringBuffer()
            .append(' ').append(Texts.gameLabel).append(' ')
            .append(GameText.texts[37 + theme.getValues()[0]]).append(" ~ ")

            .append(Texts.teamLabel).append(' ')
            .append(Catalog.teamNames[theme.getScore()]).append(" ~ ")

            .append(Texts.nameLabel).append(' ')
            .append(theme.getName()).append(" ~ ")

            .append(Texts.dateLabel).append(' ')
            .append(day).append('/').append(month).append('/').append(year)
            .append(" ~ ")

            .append(Texts.timeLabel).append(' ')
            .append(hour).append(':')
            .append(minute < 10 ? "0" : "").append(minute)

            .toString();
    }

    private void refreshInfo_b() {

        // (char) 0x00b7 is the middle dot.
        infoBar_b.setText(describeSave(saveSelector.getSelected())
                .replace('~', (char) 0x00b7));
    }

    private static final int IDLE_STATE_K = 1;

    private static final int MAIN_MENU_STATE_K = 2;

    private static final int MENU_STATE_K = 3;

    private static final int PLAYING_STATE_K = 4;
}
