/*
 * Runs a multi-step selection screen. Without a preset it asks for a name, then a picture from a
 * strip of frames, then an entry from a list sorted by name; the preset constructors go straight
 * to the list. runLoop is a state machine (2 name, 3 picture, 4 list, 5 finished): its outer loop
 * prepares the current step, and its inner loop repaints every 99 ms until handleKey or
 * handlePointer sets loopDone. The input handlers change state and raise inputBlocked, so no
 * further input acts until runLoop has set up the next step. The getters expose the outcome once
 * runLoop has returned.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NameEntryScreen extends Screen {
    private BackgroundView backdrop;
    private SoftKeyBar softKeys;
    private Overlay statusBanner;
    private Caption screenSkin;
    private Panel optionsForm;   // 3-row: skin, prompt, text field
    private Panel pickerForm;    // 3-row: skin, hint, image selector
    private Panel listForm;      // 3-row: skin, hint, level selector
    private TextField textField;
    private OptionSelector imageSelector;
    private ScrollPane2 imageScroll;
    private OptionSelector selector;
    private ScrollPane2 scroller;
    /**
     * True while the name field is being edited in place (portrait only); in state 2 every key
     * then goes to textField until code 5 or 6 ends the edit.
     */
    private boolean editing;
    /**
     * Text the field held when in-place editing began, put back when the edit is cancelled with
     * code 6.
     */
    private String savedText;
    /**
     * Raised by every handler branch that ends a step, so later key, release and pointer events
     * are ignored until runLoop clears it before the next inner loop.
     */
    private boolean inputBlocked;
    /**
     * True only while the confirmation message is shown at the start of runLoop; paint then draws
     * the overlay in place of the soft keys.
     */
    private boolean busy;
    /**
     * Exit flag for runLoop's inner repaint loop, set by the input handlers.
     */
    private boolean loopDone;
    /**
     * Indexed by categoryIndex, so each category's list is built at most once per screen instance;
     * lists built from filterValue are stored in slot 0.
     */
    private OptionSelector[] selectorCache;
    private ScrollPane2[] scrollerCache;
    /**
     * Team indices of the current list, in name order; when excludedValue is set, the selector
     * holds one item fewer than this array.
     */
    private byte[] sortedIndices;
    /**
     * Set by input (a key in landscape, or any tap in state 2) to ask runLoop to open the modal
     * inputField; readInputText also reads from inputField while this is true.
     */
    private boolean textPending;
    private TextInputForm inputField;
    private boolean hasPreset;
    /**
     * Selects the row of Catalog.tableData that lists the teams; it is set by the constructor or
     * by the picture picker, and -1 until then.
     */
    private int categoryIndex;
    /**
     * Team index to leave out of the list, or -1 for none.
     */
    private int excludedValue;
    /**
     * When not -1, the list holds every team whose teamBytes entry differs from this value, in
     * place of a category table.
     */
    private int filterValue;
    /**
     * Position in sortedIndices of the skipped team, used to map selector positions back to
     * sortedIndices; -1 when nothing was skipped.
     */
    private int excludedPosition;
    private int selectedValue;
    private String selectedText;
    /**
     * 0 while running, 1 when the name step is cancelled with code 6, 2 when the list step ends
     * (by a choice or, with a preset, by going back).
     */
    private int result;
    /**
     * Current step: 1 idle, 2 name entry, 3 picture picker, 4 list, 5 finished.
     */
    private int state;

    /**
     * Full flow: name, then picture, then list. The picture picker supplies categoryIndex.
     */
    public NameEntryScreen() {
        hasPreset = false;
        categoryIndex = -1;
        excludedValue = -1;
        filterValue = -1;
        initScreens();
    }

    public NameEntryScreen(int index) {
        hasPreset = true;
        categoryIndex = index;
        // Category 3 is treated as category 2, so both share one table row and one cache slot.
        if (categoryIndex == 3) {
            categoryIndex = 2;
        }
        excludedValue = -1;
        filterValue = -1;
        initScreens();
    }

    public NameEntryScreen(int index, int filter) {
        hasPreset = true;
        categoryIndex = index;
        if (categoryIndex == 3) {
            categoryIndex = 2;
        }
        // The second argument names a team to leave out of the list, not a filter on teamBytes.
        excludedValue = filter;
        filterValue = -1;
        initScreens();
    }

    /**
     * Java picks this overload only for a byte argument; an int argument calls the single-index
     * constructor.
     */
    public NameEntryScreen(byte catFilter) {
        hasPreset = true;
        categoryIndex = -1;
        excludedValue = -1;
        filterValue = catFilter;
        initScreens();
    }

    private void initScreens() {
        // No team has been skipped yet; runLoop sets this while building a list that leaves one
        // out.
        excludedPosition = -1;
        backdrop = new BackgroundView();
        softKeys = new SoftKeyBar();
        statusBanner = new Overlay();

        if (!hasPreset) {
            screenSkin = new Caption(Strings.titleNew);
        } else {
            screenSkin = new Caption(Strings.titlePreset);
        }

        // Build level selector form
        listForm = new Panel(1, 3);
        listForm.setFixedSize(true);
        listForm.setBorder(new DividerItem(4, 10, 0));
        listForm.resetContentOffset(0, 0);
        listForm.setCell(0, 0, screenSkin);
        listForm.fixRowToContent(0);
        // The hint row appears only in the full flow; with a preset, row 1 is left empty.
        if (!hasPreset) {
            TextItem halp = new TextItem(Strings.listHint, "font-general");
            halp.setFixedSize(true);
            listForm.setCell(0, 1, halp);
        }

        // Sized by rawGameLength because categoryIndex can come from the picture selector, which
        // holds one frame per game.
        selectorCache = new OptionSelector[Catalog.rawGameLength];
        scrollerCache = new ScrollPane2[Catalog.rawGameLength];

        // The name and picture forms exist only in the full flow. A preset screen starts in state
        // 4, and going back from there finishes instead of returning to state 3, so these forms
        // are never touched.
        if (!hasPreset) {
            // Build options form
            optionsForm = new Panel(1, 3);
            optionsForm.setFixedSize(true);
            optionsForm.setBorder(new DividerItem(4, 4, 0));
            optionsForm.resetContentOffset(0, 0);
            optionsForm.setCell(0, 0, screenSkin);
            optionsForm.fixRowToContent(0);

            // Prompt label
            TextItem prompt = new TextItem(new StringBuffer()
                    .append(Strings.promptLabel).append("~ ").toString(),
                    "font-general");
            prompt.setFixedSize(true);
            prompt.setAlignment(20);
            optionsForm.setCell(0, 1, prompt);

            // Name input area
            textField = new TextField(10, "font-big");
            textField.setAlignment(12);
            textField.setFixedSize(true);
            optionsForm.setCell(0, 2, textField);

            // Image picker
            buildSelector();

            // Modal text form used in place of in-place editing in landscape and after a tap.
            inputField = new TextInputForm(Strings.promptLabel, 10, 0);
        }

        softKeys.setCenterMode(false);
        state = 1;
    }

    public final int getResult()        { return result; }
    public final String getSelectedText() { return selectedText; }
    public final int getCategoryIndex() { return categoryIndex; }
    public final int getSelectedValue() { return selectedValue; }

    protected final void runLoop() {
        // Clearing result lets the outer loop keep running until a handler finishes or cancels.
        result = 0;
        active = true;

        // The full flow fades in, then shows the confirmation message with busy set so that paint
        // hides the soft keys behind the overlay.
        if (!hasPreset) {
            state = 2;
            new FadeTransition(0, 250).fadeIn();
            busy = true;
            TextView.showWithLabel(null, Strings.confirmMessage);
            busy = false;
        } else {
            state = 4;
        }

        do {
            switch (state) {
                case 2:
                    // The third soft key is offered only when the cleaned name is non-empty, which
                    // matches the check in handleKey that stops the flow moving on without a name.
                    softKeys.setKeys(1, 6,
                            (readInputText() != null) ? 5 : -1);
                    editing = false;
                    textField.setEditing(false);
                    break;

                case 3:
                    softKeys.setKeys(4, -1, 5);
                    break;

                // The watcher thread runs while the list is built and is stopped in the finally
                // block, so it stops even if building throws.
                case 4:
                    softKeys.setKeys(4, -1, 2);
                    ProgressWatcherThread watcher = new ProgressWatcherThread(500);
                    watcher.start();
                    try {
                        if (filterValue == -1) {
                            // A cached selector is reused, but sortedIndices is still rebuilt
                            // because the field is shared by all categories and may hold another
                            // category's order.
                            if (scrollerCache[categoryIndex] != null) {
                                selector = selectorCache[categoryIndex];
                                scroller = scrollerCache[categoryIndex];
                                buildSortedList();
                                listForm.setCell(0, 2, scroller);
                            } else {
                                buildSortedList();
                                Panel[] children;
                                int idx;

                                // One panel fewer when a team is excluded, since that team gets no
                                // row.
                                if (excludedValue == -1) {
                                    children = new Panel[sortedIndices.length];
                                } else {
                                    children = new Panel[sortedIndices.length - 1];
                                }

                                idx = 0;
                                // idx counts only the rows made, so every selector position after
                                // the skipped team is one lower than its sortedIndices position;
                                // excludedPosition records where the gap is.
                                for (int i = 0; i < sortedIndices.length; i++) {
                                    byte lvl = sortedIndices[i];
                                    if (excludedValue != lvl) {
                                        children[idx] = new Panel(3, 1);
                                        children[idx].setCell(1, 0,
                                                new TextItem(Catalog.teamNames[lvl], "font-general"));
                                        if (SkinRegistry.dockedMenuSkin != null) {
                                            children[idx].setCell(0, 0,
                                                    new FrameView(SkinRegistry.dockedMenuSkin, lvl));
                                        }
                                        if (SkinRegistry.popupSkin != null) {
                                            children[idx].setCell(2, 0,
                                                    new FrameView(SkinRegistry.popupSkin,
                                                            Catalog.teamBytes[lvl]));
                                        }
                                        children[idx].fixColumnToContent(0);
                                        children[idx].fixColumnToContent(2);
                                        children[idx].fixRowToContent(0);
                                        children[idx].setFixedSize(true);
                                        idx++;
                                    } else {
                                        excludedPosition = i;
                                    }
                                }
                                selector = new OptionSelector(children);
                                selector.setFixedSize(true);
                                // Both the list and the picture selector draw the same hollow
                                // selector skin and scroll-bar skin.
                                selector.setPadding(new DividerItem(
                                        SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0));
                                scroller = new ScrollPane2(selector);
                                scroller.setFixedSize(true);
                                scroller.setScrollSource(
                                        SkinRegistry.loader.get("scroll-bar-skin.is"), 0, -1);
                                selectorCache[categoryIndex] = selector;
                                scrollerCache[categoryIndex] = scroller;
                                listForm.setCell(0, 2, scroller);
                            }
                        } else {
                            // Filtered lists always use category slot 0 of the caches, and
                            // categoryIndex reads 0 afterwards.
                            categoryIndex = 0;
                            if (scrollerCache[categoryIndex] != null) {
                                selector = selectorCache[categoryIndex];
                                scroller = scrollerCache[categoryIndex];
                                buildFilteredList();
                                listForm.setCell(0, 2, scroller);
                            } else {
                                buildFilteredList();
                                Panel[] children;

                                // As in the category branch, one panel fewer when excludedValue is
                                // set.
                                if (excludedValue == -1) {
                                    children = new Panel[sortedIndices.length];
                                } else {
                                    children = new Panel[sortedIndices.length - 1];
                                }

                                // Unlike the category branch, this loop writes one panel per
                                // sortedIndices entry at the same position and sets no
                                // excludedPosition.
                                for (int i = 0; i < sortedIndices.length; i++) {
                                    byte lvl = sortedIndices[i];
                                    children[i] = new Panel(3, 1);
                                    children[i].setCell(1, 0,
                                            new TextItem(Catalog.teamNames[lvl], "font-general"));
                                    if (SkinRegistry.dockedMenuSkin != null) {
                                        children[i].setCell(0, 0,
                                                new FrameView(SkinRegistry.dockedMenuSkin, lvl));
                                    }
                                    if (SkinRegistry.popupSkin != null) {
                                        children[i].setCell(2, 0,
                                                new FrameView(SkinRegistry.popupSkin,
                                                        Catalog.teamBytes[lvl]));
                                    }
                                    children[i].fixColumnToContent(0);
                                    children[i].fixColumnToContent(2);
                                    children[i].fixRowToContent(0);
                                    children[i].setFixedSize(true);
                                }
                                selector = new OptionSelector(children);
                                selector.setFixedSize(true);
                                selector.setPadding(new DividerItem(
                                        SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0));
                                scroller = new ScrollPane2(selector);
                                scroller.setFixedSize(true);
                                scroller.setScrollSource(
                                        SkinRegistry.loader.get("scroll-bar-skin.is"), 0, -1);
                                selectorCache[categoryIndex] = selector;
                                scrollerCache[categoryIndex] = scroller;
                                listForm.setCell(0, 2, scroller);
                            }
                        }
                    } finally {
                        watcher.requestStop();
                    }
                    break;
            }

            // Clears the block raised by the handler that ended the previous step, so input is
            // accepted again for the step just prepared.
            active = true;
            inputBlocked = false;
            loopDone = false;
            do {
                // The modal input runs on this loop's thread with active cleared around it; its
                // cleaned text is copied into textField, and the third soft key is reset to match.
                if (textPending) {
                    active = false;
                    inputField.show();
                    String input = readInputText();
                    softKeys.setKeys(1, 6,
                            (input != null) ? 5 : -1);
                    textField.setText(input);
                    active = true;
                    textPending = false;
                }
                GameView.flushRepaint();
                // About ten repaints a second while waiting for input handlers to set loopDone.
                Platform.sleep(99L);
            } while (!loopDone);

            // A step change leaves result at 0 and goes round again to prepare the new state; any
            // non-zero result ends the screen.
            if (result != 0) {
                break;
            }
        } while (true);

        if (!hasPreset) {
            // Fades to black after the list step finishes (result 2) and to white after a cancel.
            new FadeTransition(result == 2 ? 0x000000 : 0xFFFFFF, 250).fadeOut();
        }
        state = 1;
        active = false;
    }

    public final void onHide() {
        // Music is stopped or started only while runLoop has marked the screen active.
        if (active) {
            Platform.stopMusic();
        }
    }

    public final void onShow() {
        if (active) {
            Platform.playMusic("theme-a.mid", true);
        }
    }

    public final void paint(Graphics gc) {
        backdrop.paint(gc);
        int cw = GameView.width;
        // Forms get the full width and the height above the soft-key bar.
        int ch = GameView.height - softKeys.getKeyHeight();

        switch (state) {
            case 2:
                optionsForm.setSize(cw, ch);
                optionsForm.paint(gc);
                break;

            case 3:
                pickerForm.setSize(cw, ch);
                // Row 1 holds the hint; fixing it to its content leaves the remaining height to
                // the scrolling row 2.
                pickerForm.fixRowToContent(1);
                pickerForm.paint(gc);
                break;

            case 4:
                listForm.setSize(cw, ch);
                listForm.fixRowToContent(1);
                listForm.paint(gc);
                break;
        }

        if (busy) {
            Overlay.paint(gc);
        } else {
            softKeys.paint(gc);
        }
    }

    public final void handleKey(int key) {
        // Blocked between a step ending and runLoop preparing the next one, so a second key cannot
        // act on a stale state.
        if (inputBlocked) {
            return;
        }

        switch (state) {
            case 2:
                if (editing) {
                    switch (key) {
                        // Code 5 ends the edit and keeps the typed text; the cleaned form of that
                        // text is written back, or null when cleaning leaves nothing.
                        case 5:
                            editing = false;
                            textField.setEditing(false);
                            String input = readInputText();
                            softKeys.setKeys(1, 6,
                                    (input != null) ? 5 : -1);
                            textField.setText(input);
                            break;

                        // Code 6 puts back savedText from before the edit, then cleans it the same
                        // way as code 5.
                        case 6:
                            textField.setText(savedText);
                            editing = false;
                            textField.setEditing(false);
                            input = readInputText();
                            softKeys.setKeys(1, 6,
                                    (input != null) ? 5 : -1);
                            textField.setText(input);
                            break;

                        default:
                            textField.handleKey(key);
                            break;
                    }
                    return;
                }

                switch (key) {
                    // Moves to the picture step only when the cleaned name is non-empty; otherwise
                    // the key does nothing.
                    case 7:
                    case 8192:
                        selectedText = readInputText();
                        if (selectedText != null) {
                            state = 3;
                            inputBlocked = true;
                            loopDone = true;
                        }
                        break;

                    case 6:
                        result = 1;
                        loopDone = true;
                        break;

                    // Any other key starts editing. A landscape screen (width greater than height)
                    // uses the modal form through runLoop; a portrait screen edits in place with
                    // soft keys 1, 2 and 3.
                    default:
                        if (GameView.width > GameView.height) {
                            textPending = true;
                        } else {
                            softKeys.setKeys(1, 2, 3);
                            savedText = textField.getText();
                            editing = true;
                            textField.setEditing(true);
                        }
                        break;
                }
                break;

            case 3:
                switch (key) {
                    case 5:
                    case 7:
                    case 8192:
                        state = 4;
                        inputBlocked = true;
                        loopDone = true;
                        // The picker's position is the category; for example, picking the third
                        // picture sets categoryIndex to 2.
                        categoryIndex = imageSelector.getSelectedOrder();
                        break;

                    // Codes 6 and 4096 return to the name step, keeping the typed name.
                    case 6:
                    case 4096:
                        state = 2;
                        inputBlocked = true;
                        loopDone = true;
                        break;

                    case 12288:
                        imageSelector.movePrevious(false);
                        imageScroll.scrollToCenter(imageSelector.getSelectedOffset());
                        break;

                    case 16384:
                        imageSelector.moveNext(false);
                        imageScroll.scrollToCenter(imageSelector.getSelectedOffset());
                        break;
                }
                break;

            case 4:
                switch (key) {
                    case 5:
                    case 7: {
                        result = 2;
                        state = 5;
                        inputBlocked = true;
                        loopDone = true;
                        // Maps the selector position back to sortedIndices across the skipped
                        // team. For example, with sortedIndices [4,7,9,2] and team 9 excluded at
                        // position 2, the selector shows [4,7,2]; picking position 2 gives selPos
                        // 3 and selectedValue 2.
                        int selPos = selector.getSelectedOrder();
                        if (excludedPosition != -1 && selPos >= excludedPosition) {
                            selPos++;
                        }
                        selectedValue = sortedIndices[selPos];
                        break;
                    }

                    case 6:
                    case 4096:
                        // Back from the list returns to the picture picker in the full flow; with
                        // a preset it finishes with result 2 and selectedValue -1.
                        if (!hasPreset) {
                            state = 3;
                            inputBlocked = true;
                            loopDone = true;
                        } else {
                            result = 2;
                            state = 5;
                            inputBlocked = true;
                            loopDone = true;
                            selectedValue = -1;
                        }
                        break;

                    case 12288:
                        selector.movePrevious(false);
                        scroller.scrollToCenter(selector.getSelectedOffset());
                        break;

                    case 16384:
                        selector.moveNext(false);
                        scroller.scrollToCenter(selector.getSelectedOffset());
                        break;
                }
                break;
        }
    }

    public final void keyReleased(int code) {
        if (inputBlocked) return;
        // Key releases matter only to the text field during in-place editing.
        if (state == 2 && editing) {
            textField.releaseKey(code);
        }
    }

    public final void handlePointer(int x, int y) {
        if (inputBlocked) return;
        // A tap on the soft-key bar is handled exactly like the matching key code.
        if (softKeys.hitsKey(x, y)) {
            handleKey(softKeys.keyAt(x, y));
            return;
        }

        switch (state) {
            case 2:
                // Any other tap on the name step opens the modal text form on the next pass of
                // runLoop's inner loop.
                textPending = true;
                break;

            case 3: {
                int skBtn = softKeys.keyAt(x, y);
                if (skBtn != 0) {
                    handleKey(skBtn);
                    return;
                }

                // When the list scrolls, a tap in the right eighth of the screen pages the
                // selection: for example, with a width of 240, any x above 210 counts, and the top
                // half moves to the previous item while the bottom half moves to the next.
                if (imageScroll.needsVerticalScroll()) {
                    if (x > GameView.width * 7 / 8) {
                        handleKey((y < GameView.halfHeight) ? 12288 : 16384);
                        return;
                    }
                }

                // Pointer target: view-new-game level images
                int childTop = pickerForm.getRowY(2);
                int childH = pickerForm.getRowHeight(2);
                // A tap selects an item only inside the scrolling row's band and only when that
                // item's top edge, after the scroll offset, also lies strictly inside the band, so
                // partly hidden items above the band are not picked.
                if (y > childTop && y < childTop + childH) {
                    int rawIdx = imageSelector.indexAt(x, y);
                    if (rawIdx >= 0) {
                        int itemOffset = imageSelector.itemOffset(rawIdx);
                        int scrollOff = imageSelector.getOffsetY();
                        int yPos = childTop + itemOffset + scrollOff;
                        if (yPos > childTop && yPos < childTop + childH) {
                            imageSelector.select(rawIdx);
                        }
                    }
                }
                break;
            }

            case 4: {
                int skBtn = softKeys.keyAt(x, y);
                if (skBtn != 0) {
                    handleKey(skBtn);
                    return;
                }

                // Same right-edge paging rule as the picture step, applied to the list scroller.
                if (scroller.needsVerticalScroll()) {
                    if (x > GameView.width * 7 / 8) {
                        handleKey((y < GameView.halfHeight) ? 12288 : 16384);
                        return;
                    }
                }

                // Pointer target: level selector
                int childTop = listForm.getRowY(2);
                int childH = listForm.getRowHeight(2);
                // Same hit test as the picture step, against row 2 of the list form.
                if (y > childTop && y < childTop + childH) {
                    int rawIdx = selector.indexAt(x, y);
                    if (rawIdx >= 0) {
                        int itemOffset = selector.itemOffset(rawIdx);
                        int scrollOff = selector.getOffsetY();
                        int yPos = childTop + itemOffset + scrollOff;
                        if (yPos > childTop && yPos < childTop + childH) {
                            selector.select(rawIdx);
                        }
                    }
                }
                break;
            }
        }
    }

    private void buildSortedList() {
        // Copies the category's team indices and sorts them by lower-cased team name, so the order
        // ignores case.
        int count = Catalog.tableData[categoryIndex].length;
        sortedIndices = new byte[count];
        String[] nameKeys = new String[count];
        for (int i = 0; i < count; i++) {
            sortedIndices[i] = Catalog.tableData[categoryIndex][i];
            nameKeys[i] = Catalog.teamNames[sortedIndices[i]].toLowerCase();
        }
        // Selection sort: each pass finds the smallest remaining name and swaps it into position
        // k, moving indices and names together so the two arrays stay parallel. For example, names
        // [delta, alpha, charlie] become [alpha, charlie, delta] after two passes.
        for (int k = 0; k < count - 1; k++) {
            int minPos = k;
            String minVal = nameKeys[k];
            for (int m = k + 1; m < count; m++) {
                String cand = nameKeys[m];
                if (cand.compareTo(minVal) < 0) {
                    minPos = m;
                    minVal = cand;
                }
            }
            // Equal names are never swapped, because only strictly smaller names replace the
            // minimum.
            if (minPos > k) {
                byte tmpB = sortedIndices[k];
                String tmpS = nameKeys[k];
                sortedIndices[k] = sortedIndices[minPos];
                nameKeys[k] = nameKeys[minPos];
                sortedIndices[minPos] = tmpB;
                nameKeys[minPos] = tmpS;
            }
        }
    }

    private void buildFilteredList() {
        // Two passes: the first counts teams whose teamBytes entry differs from filterValue to
        // size the arrays, and the second fills them in team order.
        int count = 0;
        int levels = Catalog.teamBytes.length;
        for (int i = 0; i < levels; i++) {
            if (filterValue != Catalog.teamBytes[i]) {
                count++;
            }
        }
        sortedIndices = new byte[count];
        String[] nameKeys = new String[count];
        int idx = 0;
        for (int i = 0; i < levels; i++) {
            if (filterValue != Catalog.teamBytes[i]) {
                // Team positions are stored as bytes, so positions above 127 would wrap to
                // negative values.
                sortedIndices[idx] = (byte) i;
                nameKeys[idx] = Catalog.teamNames[sortedIndices[idx]].toLowerCase();
                idx++;
            }
        }
        // Same case-insensitive selection sort as buildSortedList.
        for (int k = 0; k < count - 1; k++) {
            int minPos = k;
            String minVal = nameKeys[k];
            for (int m = k + 1; m < count; m++) {
                String cand = nameKeys[m];
                if (cand.compareTo(minVal) < 0) {
                    minPos = m;
                    minVal = cand;
                }
            }
            if (minPos > k) {
                byte tmpB = sortedIndices[k];
                String tmpS = nameKeys[k];
                sortedIndices[k] = sortedIndices[minPos];
                nameKeys[k] = nameKeys[minPos];
                sortedIndices[minPos] = tmpB;
                nameKeys[minPos] = tmpS;
            }
        }
    }

    private void buildSelector() {
        // Row 2 of the picker form holds one picture per game, cut from the frames of a single
        // sprite sheet.
        pickerForm = new Panel(1, 3);
        optionsForm.fixRowToContent(0);
        pickerForm.setFixedSize(true);
        pickerForm.setBorder(new DividerItem(4, 10, 0));
        pickerForm.resetContentOffset(0, 0);
        pickerForm.setCell(0, 0, screenSkin);
        pickerForm.fixRowToContent(0);

        TextItem halp = new TextItem(Strings.pickHint, "font-general");
        halp.setFixedSize(true);
        pickerForm.setCell(0, 1, halp);

        // Create image selector
        Frame[] imgFrames = new Frame[Catalog.rawGameLength];
        SpriteSheet srcStrip = new SpriteSheet("view-new-game.is");
        // Every picture takes the size of frame 0, so a larger frame would be clipped.
        int fw = srcStrip.getFrameWidth(0);
        int fh = srcStrip.getFrameHeight(0);

        // Frame i of the sheet is drawn into its own mutable image, so selector position i matches
        // frame i and later becomes categoryIndex.
        for (int i = 0; i < Catalog.rawGameLength; i++) {
            Image frameImg = Image.createImage(fw, fh);
            imgFrames[i] = new Frame(frameImg);
            srcStrip.paintFrame(frameImg.getGraphics(), i, 0, 0, -16777196, 0);
        }

        imageSelector = new OptionSelector(imgFrames);
        imageSelector.setPadding(new DividerItem(
                SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0));
        imageScroll = new ScrollPane2(imageSelector);
        imageScroll.setFixedSize(true);
        imageScroll.setScrollSource(
                SkinRegistry.loader.get("scroll-bar-skin.is"), 0, -1);
        pickerForm.setCell(0, 2, imageScroll);
    }

    private String readInputText() {
        // Reads from the modal form while textPending is set, otherwise from the inline field, so
        // runLoop must call this before it clears textPending.
        String raw = textPending ? inputField.getText() : textField.getText();
        if (raw != null) {
            Fonts.select("font-big");
            // The name is upper-cased, run through Fonts.filter with the big font selected, then
            // trimmed.
            String cleaned = Fonts.filter(raw.toUpperCase()).trim();
            // A name that is empty after cleaning is treated as absent: it returns null, so the
            // name step cannot move on and the third soft key is hidden.
            if (cleaned.length() == 0) {
                cleaned = null;
            }
            return cleaned;
        }
        return null;
    }
}
