/*
 * Holds a working copy of six profile settings, and the menus and rows that edit them. open copies
 * values from the profile store and shows the two-entry options menu. It writes all six back only
 * if that menu ends with an id other than -1. The package-level static accessors let listener
 * classes read and step the working values and reach the menus, panels, arrows and gauges.
 * runFirstAction and runSecondAction open the two sub-menus, which are built once in the
 * constructor, and the same two arrow views sit in all six rows.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.GameView;

public final class OptionsScreen {
    /**
     * Source of the Squad profile that open reads and writes.
     */
    private TrackSet app;

    private int selectedIndex;
    /**
     * Set to 20 or 70 on open and stepped by 10; saved back as a two-state armor value.
     */
    private int tempo;
    private int sfxLevel;
    private int vibrateLevel;
    private int volume;
    private int pitch;

    private ChoiceScreen optionsMenu;
    private ChoiceScreen rowMenu;
    private ChoiceScreen secondRowMenu;

    private Panel rowA;
    private Panel rowB;
    private ProgressBar gaugeOne;
    private Panel rowC;
    private ProgressBar gaugeTwo;
    private Panel rowD;
    private Panel rowE;
    private ProgressBar gaugeThree;
    private Panel rowF;
    private ProgressBar gaugeFour;

    private SpriteSheet arrowImage;
    private FrameView leftArrow;
    private FrameView rightArrow;

    private boolean hasSelection;

    public OptionsScreen(final TrackSet app) {
        this.app = app;

        arrowImage = SkinRegistry.loader.get("direction-arrows.is");

        // Frames 5 and 4 of one sheet; these two views are shared by all six rows.
        leftArrow = new FrameView(arrowImage, 5);
        rightArrow = new FrameView(arrowImage, 4);

        // Two text entries with ids 0 and 1, and cancelling turned off.
        optionsMenu = new ChoiceScreen(new String[]{
                Strings.OPTIONS_FIRST_PAGE,
                Strings.OPTIONS_SECOND_PAGE},
                new int[]{
                        0,
                        1}, "font-big", 33, 1);
        optionsMenu.setCenterKey(6);
        optionsMenu.setCancelable(false);

        // Rows A, B and D have a label on top, then the left arrow, a placeholder text and the
        // right arrow.
        rowA = new Panel(3, 2);
        rowA.setCell(1, 0, new TextItem(Strings.ROW_A_LABEL, "font-general"));
        rowA.setCell(0, 1, leftArrow);
        rowA.setCell(1, 1, new TextItem(" ", "font-general"));
        rowA.setCell(2, 1, rightArrow);
        rowA.fixColumnToContent(0);
        rowA.fixColumnToContent(2);
        rowA.fixRowToContent(0);
        rowA.fixRowToContent(1);
        rowA.setFixedSize(true);

        rowB = new Panel(3, 2);
        rowB.setCell(1, 0, new TextItem(" ", "font-general"));
        rowB.setCell(0, 1, leftArrow);
        rowB.setCell(1, 1, new TextItem(" ", "font-general"));
        rowB.setCell(2, 1, rightArrow);
        rowB.fixColumnToContent(0);
        rowB.fixColumnToContent(2);
        rowB.fixRowToContent(0);
        rowB.fixRowToContent(1);
        rowB.setFixedSize(true);

        // Each gauge runs from 0 to 100 and is half the screen wide and 8 pixels high.
        gaugeOne = new ProgressBar(0x5C50FF, 0xFFFF00, 0xFF5400);
        gaugeOne.setMaximum(100);
        gaugeOne.setBarSize(GameView.halfWidth, 8);

        rowC = new Panel(3, 2);
        rowC.setCell(0, 1, leftArrow);
        rowC.setCell(2, 1, rightArrow);
        rowC.fixColumnToContent(0);
        rowC.fixColumnToContent(2);
        rowC.setLayoutMode(9);
        rowC.setFixedSize(true);
        gaugeTwo = new ProgressBar(0x5C50FF, 0xFFFF00, 0xFF5400);
        gaugeTwo.setMaximum(100);
        gaugeTwo.setBarSize(GameView.halfWidth, 8);
        rowC.setCell(1, 0, new TextItem(Strings.ROW_C_LABEL, "font-general"));
        rowC.setCell(1, 1, gaugeTwo);
        rowC.fixRowToContent(0);
        rowC.fixRowToContent(1);

        // Rows A to C as entries 0 to 2, opened through runFirstAction.
        secondRowMenu = new ChoiceScreen(new Widget[]{rowA, rowB, rowC}, new int[]{0, 1, 2}, 1);
        secondRowMenu.setCenterKey(-1);
        secondRowMenu.setCancelable(false);

        rowD = new Panel(3, 2);
        rowD.setCell(1, 0, new TextItem(Strings.ROW_D_LABEL, "font-general"));
        rowD.setCell(0, 1, leftArrow);
        rowD.setCell(1, 1, new TextItem(" ", "font-general"));
        rowD.setCell(2, 1, rightArrow);
        rowD.fixColumnToContent(0);
        rowD.fixColumnToContent(2);
        rowD.fixRowToContent(0);
        rowD.fixRowToContent(1);
        rowD.setFixedSize(true);

        rowE = new Panel(3, 2);
        rowE.setCell(0, 1, leftArrow);
        rowE.setCell(2, 1, rightArrow);
        rowE.fixColumnToContent(0);
        rowE.fixColumnToContent(2);
        rowE.setLayoutMode(9);
        rowE.setFixedSize(true);
        gaugeThree = new ProgressBar(0x5C50FF, 0xFFFF00, 0xFF5400);
        gaugeThree.setMaximum(100);
        gaugeThree.setBarSize(GameView.halfWidth, 8);
        rowE.setCell(1, 0, new TextItem(Strings.ROW_E_LABEL, "font-general"));
        rowE.setCell(1, 1, gaugeThree);
        rowE.fixRowToContent(0);
        rowE.fixRowToContent(1);

        rowF = new Panel(3, 2);
        rowF.setCell(0, 1, leftArrow);
        rowF.setCell(2, 1, rightArrow);
        rowF.fixColumnToContent(0);
        rowF.fixColumnToContent(2);
        rowF.setLayoutMode(9);
        rowF.setFixedSize(true);
        gaugeFour = new ProgressBar(0x5C50FF, 0xFFFF00, 0xFF5400);
        gaugeFour.setMaximum(100);
        gaugeFour.setBarSize(GameView.halfWidth, 8);
        rowF.setCell(1, 0, new TextItem(Strings.ROW_F_LABEL, "font-general"));
        rowF.setCell(1, 1, gaugeFour);
        rowF.fixRowToContent(0);
        rowF.fixRowToContent(1);

        // Rows D to F as entries 0 to 2, opened through runSecondAction.
        rowMenu = new ChoiceScreen(new Widget[]{rowD, rowE, rowF}, new int[]{0, 1, 2}, 1);
        rowMenu.setCenterKey(-1);
        rowMenu.setCancelable(false);
    }

    /**
     * Loads the working values, shows the options menu with an ActionInputListener, and saves
     * afterwards if a choice was made.
     */
    public final void open() {
        final Squad settings = app.getProfileStore();
        selectedIndex = settings.getStance();
        // Armor 1 maps to 20; any other value maps to 70.
        tempo = (settings.getArmor() == 1) ? 20 : 70;
        sfxLevel = settings.getShield();
        vibrateLevel = settings.getXp();
        volume = settings.getMorale();
        pitch = settings.getRank();

        optionsMenu.setListener(new ActionInputListener(this));
        optionsMenu.show();
        hasSelection = (optionsMenu.getSelectedId() != -1);

        if (hasSelection) {
            Squad settings1 = app.getProfileStore();
            settings1.setStance(selectedIndex);
            // Reverses the load mapping by threshold: one step of 10 down from 70 gives 60 and
            // still saves armor 0, while 40 saves armor 1.
            settings1.setArmor((tempo > 50) ? 0 : 1);
            settings1.setShield(sfxLevel);
            settings1.setXp(vibrateLevel);
            settings1.setMorale(volume);
            settings1.setRank(pitch);
        }
    }

    static int getPresetIndex(OptionsScreen option) {
        return option.selectedIndex;
    }

    /**
     * Post-decrement and post-increment, so the returned index is the one before the step.
     */
    static int previousPreset(OptionsScreen option) {
        return option.selectedIndex--;
    }

    static int nextPreset(OptionsScreen option) {
        return option.selectedIndex++;
    }

    /**
     * val is not read; each call moves tempo by exactly 10 and returns the new value, with no
     * bounds kept here.
     */
    static int subtractBalance(OptionsScreen option, int val) {
        return option.tempo -= 10;
    }

    static int addBalance(OptionsScreen option, int val) {
        return option.tempo += 10;
    }

    static int getBalance(OptionsScreen option) {
        return option.tempo;
    }

    static int setBalance(OptionsScreen option, int val) {
        // The setters return the value just stored.
        return option.tempo = val;
    }

    static ChoiceScreen getActionMenu(OptionsScreen option) {
        return option.optionsMenu;
    }

    /**
     * Shows rows A to C with an OptionsInputListener bound to this screen.
     */
    static void runFirstAction(OptionsScreen option) {
        option.secondRowMenu.setListener(new OptionsInputListener(option));
        option.secondRowMenu.show();
    }

    /**
     * Shows rows D to F with a SliderInputListener bound to this screen.
     */
    static void runSecondAction(OptionsScreen option) {
        option.rowMenu.setListener(new SliderInputListener(option));
        option.rowMenu.show();
    }

    static ChoiceScreen getModeMenu(OptionsScreen option) {
        return option.secondRowMenu;
    }

    static int getMode(OptionsScreen option) {
        return option.sfxLevel;
    }

    static int setMode(OptionsScreen option, int val) {
        return option.sfxLevel = val;
    }

    static int subtractLevel(OptionsScreen option, int val) {
        // Level moves in steps of 25 and second level in steps of 10; in these four methods val is
        // not read either.
        return option.volume -= 25;
    }

    static int setLevel(OptionsScreen option, int val) {
        return option.volume = val;
    }

    static int addLevel(OptionsScreen option, int val) {
        return option.volume += 25;
    }

    static int getChoice(OptionsScreen option) {
        return option.vibrateLevel;
    }

    static int setChoice(OptionsScreen option, int val) {
        return option.vibrateLevel = val;
    }

    static int subtractSecondLevel(OptionsScreen option, int val) {
        return option.pitch -= 10;
    }

    static int setSecondLevel(OptionsScreen option, int val) {
        return option.pitch = val;
    }

    static int addSecondLevel(OptionsScreen option, int val) {
        return option.pitch += 10;
    }

    /**
     * Getters map to fields by code, not by name: getModePanel returns rowA, getLevelPanel returns
     * rowB and getLevelBar returns gaugeOne.
     */
    static Panel getModePanel(OptionsScreen option0) {
        return option0.rowA;
    }

    static FrameView getLeftArrow(OptionsScreen option0) {
        return option0.leftArrow;
    }

    static FrameView getRightArrow(OptionsScreen option0) {
        return option0.rightArrow;
    }

    static Panel getLevelPanel(OptionsScreen option0) {
        return option0.rowB;
    }

    static ProgressBar getLevelBar(OptionsScreen option0) {
        return option0.gaugeOne;
    }

    static int getLevel(OptionsScreen option0) {
        return option0.volume;
    }

    static int getSecondLevel(OptionsScreen option0) {
        return option0.pitch;
    }

    /**
     * Second level is gaugeTwo in rowC.
     */
    static ProgressBar getSecondLevelBar(OptionsScreen option0) {
        return option0.gaugeTwo;
    }

    static Panel getSecondLevelPanel(OptionsScreen option0) {
        return option0.rowC;
    }

    static ChoiceScreen getSliderMenu(OptionsScreen option0) {
        return option0.rowMenu;
    }

    /**
     * The balance bars are gaugeThree and gaugeFour, placed in rowE and rowF; the preset panel is
     * rowD.
     */
    static ProgressBar getBalanceBar(OptionsScreen option0) {
        return option0.gaugeThree;
    }

    static ProgressBar getInverseBalanceBar(OptionsScreen option0) {
        return option0.gaugeFour;
    }

    static Panel getPresetPanel(OptionsScreen option0) {
        return option0.rowD;
    }

    static Panel getFirstBalancePanel(OptionsScreen option0) {
        return option0.rowE;
    }

    static Panel getSecondBalancePanel(OptionsScreen option0) {
        return option0.rowF;
    }
}
