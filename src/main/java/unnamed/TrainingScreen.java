/*
 * Shows a scrollable table with one row per track, giving each track's name, a level icon and
 * three stat columns, and runs the screen's own loop until the user leaves. When choices is null,
 * it shows each track's averaged stats and lets the user pick a level per track through a dialog,
 * stored in ArrowTable. When choices is given, it shows those numbers as signed changes on green
 * or red backgrounds, and the select key just closes the screen. Key and pointer handlers only set
 * flags or move the selection. runLoop acts on the flags between redraws and switches state so
 * paint draws either the menu or the overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrainingScreen extends com.norderio.framework.seed.v2r4.Screen
{
    /**
     * 1 when idle, 2 while the loop runs normally and the soft keys are drawn, 3 while a message
     * or dialog is open and the overlay is drawn instead.
     */
    private int state;
    private BackgroundView background;
    private SoftKeyBar menu;
    private Overlay overlay;
    
    private Panel mainPanel, titleRow;
    private Panel[] rows;
    private ScrollPane2 scrollBar;
    private OptionSelector list;

    /**
     * Set by handleKey and read and cleared by runLoop.
     */
    private boolean pendingMessage, pendingEdit, finished;

    private TrackSet roster;
    /**
     * choices holds three change values per row. assignments holds, for each row, a track index
     * and a level taken from ArrowTable, in the same order as rows.
     */
    private int[][] choices, assignments;
    private SpriteSheet skinSource;
    private Color negativeColor, positiveColor;

    /**
     * Left and right insets of the selector skin, used by paint to line the header row up with the
     * list rows.
     */
    private int selectorLeft, selectorRight;

    public TrainingScreen(TrackSet roster, int[][] choices)
    {
        this.roster = roster;
        this.choices = choices;

        this.background = new BackgroundView();
        this.menu = new SoftKeyBar();
        this.overlay = new Overlay();
        this.skinSource = new SpriteSheet("view-training.is");
        this.negativeColor = Color.createAlphaColor(0xDD2222, 0x80);
        this.positiveColor = Color.createAlphaColor(0x22DD22, 0x80);
        
        // Key value 6 in the middle soft key position is the help key in handleKey; results mode
        // passes -1 there instead.
        if (this.choices == null)
            this.menu.setKeys(10, 6, 2);
        else
            this.menu.setKeys(10, -1, 2);
        this.menu.setCenterMode(false);

        // Each entry's track index picks the row's track and its level picks the icon frame, so
        // the table needs at least getTrackCount entries.
        this.assignments = ArrowTable.takeEntries();
        // Three rows: the caption, the column header and the scrolling list.
        this.mainPanel = new Panel(1, 3);
        {
            this.mainPanel.setFixedSize(true);
            this.mainPanel.setBorder(new DividerItem(4, 4, 0));
            this.mainPanel.resetContentOffset(0, 0);
            this.mainPanel.setCell(0, 0, new Caption(Strings.trainingTitle));
            this.mainPanel.setCellValue(0, 0, 33);
            this.mainPanel.fixRowToContent(0);
            // Every icon and number column gets the width of the first skin frame, so the headers
            // and rows line up.
            int iconSize = this.skinSource.getFrameWidth(0);
            this.titleRow = new Panel(5, 1);
            {
                this.titleRow.setBorder(new DividerItem(0, 0, 5));
                this.titleRow.setCell(0, 0, new TextItem(Strings.headerName, "font-general"));
                this.titleRow.setCell(1, 0, new TextItem(Strings.headerLevel, "font-general"));
                this.titleRow.setCell(2, 0, new TextItem(Strings.headerVelocity, "font-general"));
                this.titleRow.setCell(3, 0, new TextItem(Strings.headerDistance, "font-general"));
                this.titleRow.setCell(4, 0, new TextItem(Strings.headerPotential, "font-general"));
                this.titleRow.setCellValue(0, 0, 33);
                this.titleRow.fixColumnWidth(1, iconSize);
                this.titleRow.fixColumnWidth(2, iconSize);
                this.titleRow.fixColumnWidth(3, iconSize);
                this.titleRow.fixColumnWidth(4, iconSize);
                Panel rowPanel = new Panel(1, 1);
                {
                    rowPanel.setBackground(Color.createColor(0x3030E0));
                    // The header strip is 6/5 of the header height; for example, a 20 pixel header
                    // gets a 24 pixel strip.
                    rowPanel.setRowHeight(0, this.titleRow.getHeight() * 6 / 5);
                    rowPanel.setCell(0, 0, this.titleRow);
                    rowPanel.setCellValue(0, 0, 33);
                    rowPanel.setBorder(new DividerItem(2));
                    rowPanel.setFixedSize(true);
                }
                this.mainPanel.setCell(0, 1, rowPanel);
            }
            this.mainPanel.fixRowToContent(1);
            this.mainPanel.setCellValue(0, 1, 33);

            int count = TrackSet.getTrackCount();
            this.rows = new Panel[count];

            for (int index = 0; index < count; ++index)
            {
                Panel row = (this.rows[index] = new Panel(5, 1));
                row.setBorder(new DividerItem(0, 0, 5));
                String name = "";
                String vstr = ""; 
                String dstr = "";  
                String pstr = ""; 
                // Row order follows assignments rather than track order, so the same index is
                // later used for both rows and assignments.
                int seriesIndex = this.assignments[index][0]; 
                int value = this.assignments[index][1];   
                int velocity = 0; 
                int distance = 0; 
                int potential = 0;
                name = TrackSet.findTrack(seriesIndex).getName();
                if (this.choices == null)
                {

                    Car unit = TrackSet.findTrack(seriesIndex);
                    // Each column is the integer average of three stats; for example, 10, 10 and
                    // 11 give 10.
                    velocity = (unit.getStrength() + unit.getDefenseRating() + unit.getVitality()) / 3;
                    vstr = new StringBuffer().append(vstr).append(velocity).toString();
                    distance = (unit.getIntellect() + unit.getWisdom() + unit.getGold()) / 3;
                    dstr = new StringBuffer().append(dstr).append(distance).toString();
                    potential = (unit.getMorale() + unit.getMaxMp() + unit.getMaxHp()) / 3;
                    pstr = new StringBuffer().append(pstr).append(potential).toString();
                }
                else
                {
                    // In results mode, a positive value gets a "+" prefix and the positive color.
                    // A negative value keeps its own minus sign and gets the negative color. Zero
                    // shows "0" with no background.
                    velocity = this.choices[index][0];
                    distance = this.choices[index][1];
                    potential = this.choices[index][2];
                    if (velocity > 0)
                    {
                        row.setCellBackground(2, 0, this.positiveColor);
                        vstr = new StringBuffer().append(vstr).append("+").toString();
                    }
                    else if (velocity < 0)
                        row.setCellBackground(2, 0, this.negativeColor);
                    vstr = new StringBuffer().append(vstr).append(velocity).toString();

                    if (distance > 0)
                    {
                        row.setCellBackground(3, 0, this.positiveColor);
                        dstr = new StringBuffer().append(dstr).append("+").toString();
                    }
                    else if (distance < 0)
                        row.setCellBackground(3, 0, this.negativeColor);
                    dstr = new StringBuffer().append(dstr).append(distance).toString();

                    if (potential > 0)
                    {
                        row.setCellBackground(4, 0, this.positiveColor);
                        pstr = new StringBuffer().append(pstr).append("+").toString();
                    }
                    else if (potential < 0)
                        row.setCellBackground(4, 0, this.negativeColor);
                    pstr = new StringBuffer().append(pstr).append(potential).toString();
                }
                row.setCell(0, 0, new TextItem(name, "font-general"));
                row.setCellValue(0, 0, 33);
                // Category 2 always shows frame 4
                if (TrackSet.findTrack(seriesIndex).getStatus() == 2)
                    value = 4;
                row.setCell(1, 0, new FrameView(this.skinSource, value));
                row.setCell(2, 0, new TextItem(vstr, "font-general"));
                row.setCell(3, 0, new TextItem(dstr, "font-general"));
                row.setCell(4, 0, new TextItem(pstr, "font-general"));
                row.getCell(0, 0).setFixedSize(true);
                row.fixColumnWidth(1, iconSize);
                row.fixColumnWidth(2, iconSize);
                row.fixColumnWidth(3, iconSize);
                row.fixColumnWidth(4, iconSize);
                row.setFixedSize(true);
                row.setLayoutMode(9);
            }

            // Only the selector skin's insets are kept as fields; the same style also becomes the
            // list padding.
            DividerItem style = new DividerItem(SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0);
            this.selectorLeft = style.getLeft();
            this.selectorRight = style.getRight();

            this.list = new OptionSelector(this.rows);
            {
                this.list.setFixedSize(true);
                this.list.setAlignment(12);
                this.list.setPadding(style);
                this.scrollBar = new ScrollPane2(this.list);
                {
                    this.scrollBar.setFixedSize(true);
                    this.scrollBar.setScrollSource(SkinRegistry.loader.get("scroll-bar-skin.is"),
                        0, -1);
                }
            } this.mainPanel.setCell(0, 2, this.scrollBar);
        }

        // Construction ends in the idle state; runLoop switches to state 2.
        this.state = 1;
    }

    /**
     * Loops with a 99 ms sleep per frame until finished is set. finished is checked after the
     * refresh, so the last frame is drawn before leaving, and state then returns to 1.
     */
    protected final void runLoop()
    {
        this.state = 2;
        super.active = true;
        this.finished = false;

        for (;;)
        {
            if (this.pendingMessage)
            {
                // State 3 is set around the message so paint shows the overlay instead of the soft
                // keys; the flag is cleared afterwards.
                this.state = 3;
                TextView.showWithText(null, this.choices == null ? Strings.trainingHelp : Strings.resultsHelp);
                this.pendingMessage = false;
                this.state = 2;
            }
            
            if (this.pendingEdit)
            {
                // The selected position indexes both rows and assignments.
                int index = this.list.getSelectedOrder();
                int choice = -1;
                ChoiceScreen dialog;

                this.state = 3;

                // Tracks with status 2 are offered only the first level. Other tracks get four
                // levels plus automatic assignment, as dialog ids 0 to 4.
                if (TrackSet.findTrack(assignments[index][0]).getStatus() != 2)
                {
                    dialog = new ChoiceScreen(new String[] { Strings.levelOne,
                        Strings.levelTwo, Strings.levelThree, Strings.levelFour, Strings.autoAssign },
                        new int[] { 0, 1, 2, 3, 4 }, "font-big", 36, 1);
                }
                else
                {
                    dialog = new ChoiceScreen(new String[] { Strings.levelOne },
                        new int[] { 0 }, "font-big", 36, 1);
                }
                dialog.setTextVisible(false);
                dialog.show();

                this.state = 3;
                        
                // Ids 0 to 3 become the chosen level. Id 4 leaves choice at -1, so after every row
                // has been refreshed, the single-row update below is skipped.
                switch (dialog.getSelectedId())
                {
                    case 0: choice = 0; break;
                    case 1: choice = 1; break;
                    case 2: choice = 2; break;
                    case 3: choice = 3; break;
                    // Option 4 reclassifies the roster and refreshes every row
                    case 4:
                        ArrowTable.classify(this.roster);
                        this.assignments = ArrowTable.takeEntries();
                        for (int idx = 0, length = this.rows.length; idx < length; ++idx)
                        {
                            this.rows[idx].setCell(1, 0, new FrameView(this.skinSource, TrackSet.findTrack(this.assignments[idx][0]).getStatus() == 2 ? 4 : this.assignments[idx][1]));
                        }
                        break;
                }

                if (choice != -1)
                {                    
                    int unit = this.assignments[index][0];
                    this.assignments[index][1] = choice;
                    // The chosen level is stored in both assignments and ArrowTable before a
                    // status 2 track's icon is switched to frame 4, so only the displayed frame
                    // changes.
                    ArrowTable.setLevel(unit, choice);
                    if (TrackSet.findTrack(unit).getStatus() == 2)
                        choice = 4;
                    this.rows[index].setCell(1, 0, new FrameView(this.skinSource, choice));
                }

                this.pendingEdit = false;
                this.state = 2;
            }
            
            com.norderio.framework.seed.v2r4.GameView.refresh();
            com.norderio.framework.seed.v2r4.Platform.sleep(99L);

            if (this.finished)
                break;
        }

        this.state = 1;
    }

    public final void onHide()
    {
        // Acts only while the active flag is set, which runLoop turns on.
        if (this.active)
            com.norderio.framework.seed.v2r4.Platform.stopMusic();
    }

    public final void onShow()
    {
        // Starts the looping theme again only while the screen is active.
        if (this.active)
            com.norderio.framework.seed.v2r4.Platform.playMusic("theme-b.mid", true);
    }

    /**
     * Layout is recomputed on every paint. The header row is shifted by the selector's left inset
     * minus 2 and narrowed by both insets, so its columns match the list rows. The panel takes the
     * full view minus the soft key bar's height.
     */
    public final void paint(Graphics surface)
    {
        this.titleRow.setOffsetX(this.selectorLeft - 2);
        this.titleRow.setWidth(this.scrollBar.getWidth() - this.selectorLeft - this.selectorRight);
        this.titleRow.onLayout();
        this.mainPanel.setSize(
            com.norderio.framework.seed.v2r4.GameView.width, com.norderio.framework.seed.v2r4.GameView.height - this.menu.getKeyHeight());
        this.background.paint(surface);
        this.mainPanel.paint(surface);
        if (this.state == 2)
            this.menu.paint(surface);
        else if (this.state == 3)
            Overlay.paint(surface);
    }

    /**
     * 6 asks for help, 12288 and 16384 move the selection back or forward and keep it centred in
     * the scroll pane, and 7 closes the screen. 5 edits the selected row in edit mode or closes
     * the screen in results mode. Other keys are ignored.
     */
    public final void handleKey(int key)
    {
        switch (key)
        {
            case 6:
                this.pendingMessage = true;
                break;

            case 12288:
                this.list.movePrevious(false);
                this.scrollBar.scrollToCenter(this.list.getSelectedOffset());
                break;

            case 16384:
                this.list.moveNext(false);
                this.scrollBar.scrollToCenter(this.list.getSelectedOffset());
                break;

            case 7:
                this.finished = true;
                break;

            case 5:
                if (this.choices == null)
                    this.pendingEdit = true;
                else
                    this.finished = true;
                break;
        }
    }

    public final void handlePointer(int x, int y)
    {
        // A hit on a soft key is passed on as that key's code; 0 means no soft key was hit.
        int selection = this.menu.keyAt(x, y);
        if (selection != 0)
            this.handleKey(selection);
        else 
        {
            // When the list can scroll, a touch in the rightmost eighth of the view scrolls: the
            // upper half goes back and the lower half forward. On a 240 wide view, that means any
            // x above 210.
            if (this.scrollBar.needsVerticalScroll()
                    && x > com.norderio.framework.seed.v2r4.GameView.width * 7 / 8)
                this.handleKey(y < com.norderio.framework.seed.v2r4.GameView.halfHeight ? 12288 : 16384);
            else 
            {
                int offset = this.mainPanel.getRowY(2);
                int height = this.mainPanel.getRowHeight(2);
                // Otherwise, a touch inside the list row selects the item under it. This happens
                // only if that item's top, after the list's scroll offset, lies strictly inside
                // the visible band, so partly hidden items above the band are not picked.
                if (y > offset && y < offset + height)
                {
                    int index = this.list.indexAt(x, y);
                    if (index >= 0)
                        if (this.list.itemOffset(index) + offset + this.list.getOffsetY() > offset
                            && this.list.itemOffset(index) + offset + this.list.getOffsetY() < offset + height)
                            this.list.select(index);
                }
            }
        }
    }
}
