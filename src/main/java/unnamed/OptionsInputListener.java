/*
 * Handles key, focus and refresh events for a three-row options menu, reading and writing the
 * OptionsScreen's mode, level, choice and second level through its static accessors. keyPressed
 * changes one value according to the selected row and key code, then calls updateLabels only if
 * something changed. updateLabels rebuilds the text, bar and arrow cells of each row panel from
 * the current values, and updateMode sets the menu's centre key. Row 1 depends on the mode: a
 * stepped level in mode 0 and an entry picked with a Chooser in mode 1.
 */
package unnamed;

final class OptionsInputListener implements InputListener {
    private final OptionsScreen screen;

    OptionsInputListener(OptionsScreen screen) {
        this.screen = screen;
    }

    /**
     * Rebuilds all row cells from the current values without changing any of them.
     */
    @Override
    public final void refresh() {
        this.updateLabels();
    }

    /**
     * Passes the focus state to updateMode, which uses it to set or clear the menu's centre key.
     */
    @Override
    public final void focusChanged(int state) {
        this.updateMode(state);
    }

    @Override
    public final void keyPressed(int code) {
        // Set by any branch that changed a value, so labels are rebuilt at most once per key and
        // not at all for keys that change nothing.
        boolean refresh = false;
        switch (OptionsScreen.getModeMenu(this.screen).getSelectedIndex()) {
            case 0:
                // Row 0 switches between the two modes: 4096 goes to mode 0 and 8192 to mode 1,
                // each only from the other mode.
                if (code == 4096) {
                    if (OptionsScreen.getMode(this.screen) == 1) {
                        OptionsScreen.setMode(this.screen, 0);
                        refresh = true;
                    }
                } else if (code == 8192) {
                    if (OptionsScreen.getMode(this.screen) == 0) {
                        OptionsScreen.setMode(this.screen, 1);
                        refresh = true;
                    }
                }
                break;
            case 1:
                if (OptionsScreen.getMode(this.screen) == 0) {
                    if (code == 4096) {
                        // The level moves in steps of 25 and is clamped to 25..100, so its left
                        // arrow is hidden at 25.
                        if (OptionsScreen.subtractLevel(this.screen, 25) < 25) {
                            OptionsScreen.setLevel(this.screen, 25);
                        }
                        refresh = true;
                    } else if (code == 8192) {
                        // Clamps an overshoot: a level of 90 plus 25 gives 115, which is reset to
                        // 100.
                        if (OptionsScreen.addLevel(this.screen, 25) > 100) {
                            OptionsScreen.setLevel(this.screen, 100);
                        }
                        refresh = true;
                    }
                } else {
                    if (code == 5) {
                        // In mode 1 the row has no steps; key 5 opens a Chooser preset to the
                        // current choice.
                        Chooser dialog = new Chooser(OptionsScreen.getChoice(this.screen));
                        dialog.show();
                        int index;
                        // Because of short-circuit evaluation, index is assigned only when the
                        // dialog was not cancelled. Picking the same entry again changes nothing
                        // and skips the relabel.
                        if (!dialog.isCancelled()
                                && (index = dialog.getSelection()) != OptionsScreen.getChoice(this.screen)) {
                            OptionsScreen.setChoice(this.screen, index);
                            refresh = true;
                        }
                    }
                }
                break;
            case 2:
                if (code == 4096) {
                    // The second level moves in steps of 10 within 0..100, so from 5 a decrease
                    // gives -5, which is reset to 0.
                    if (OptionsScreen.subtractSecondLevel(this.screen, 10) < 0) {
                        OptionsScreen.setSecondLevel(this.screen, 0);
                    }
                    refresh = true;
                } else if (code == 8192) {
                    if (OptionsScreen.addSecondLevel(this.screen, 10) > 100) {
                        OptionsScreen.setSecondLevel(this.screen, 100);
                    }
                    refresh = true;
                }
                break;
            default:
                break;
        }
        if (refresh) {
            this.updateLabels();
        }
    }

    /**
     * Sets up the text, bars and the arrows shown beside each row.
     */
    private void updateLabels() {
        // The mode label is texts[274 + mode], so 274 for mode 0 and 275 for mode 1. The arrow
        // pointing toward the current mode is hidden.
        OptionsScreen.getModePanel(this.screen).setCell(1, 1, new TextItem(
                GameText.texts[274 + OptionsScreen.getMode(this.screen)],
                "font-general"));
        OptionsScreen.getModePanel(this.screen).setCell(0, 1, OptionsScreen.getMode(this.screen) == 0 ? null
                : OptionsScreen.getLeftArrow(this.screen));
        OptionsScreen.getModePanel(this.screen).setCell(2, 1, OptionsScreen.getMode(this.screen) == 1 ? null
                : OptionsScreen.getRightArrow(this.screen));
        // The second row shows a slider in mode 0 and a chosen entry in mode 1.
        if (OptionsScreen.getMode(this.screen) == 0) {
            OptionsScreen.getLevelPanel(this.screen).setCell(1, 0, new TextItem(Strings.LEVEL_LABEL,
                    "font-general"));
            OptionsScreen.getLevelPanel(this.screen).setCell(1, 1, OptionsScreen.getLevelBar(this.screen));
            OptionsScreen.getLevelBar(this.screen).setValue(OptionsScreen.getLevel(this.screen));
            OptionsScreen.getLevelPanel(this.screen).setCell(0, 1, OptionsScreen.getLevel(this.screen) == 25 ? null
                    : OptionsScreen.getLeftArrow(this.screen));
            OptionsScreen.getLevelPanel(this.screen).setCell(2, 1, OptionsScreen.getLevel(this.screen) == 100 ? null
                    : OptionsScreen.getRightArrow(this.screen));
            // Mode is 0 in this branch, so updateMode always clears the centre key to -1 here.
            this.updateMode(OptionsScreen.getModeMenu(this.screen).getSelectedIndex());
        } else {
            OptionsScreen.getLevelPanel(this.screen).setCell(1, 0, new TextItem(Strings.CHOICE_LABEL,
                    "font-general"));
            // Mode 1 shows the picked entry as texts[277 + choice]. Both arrows are removed
            // because this row changes through the Chooser, not by stepping.
            OptionsScreen.getLevelPanel(this.screen).setCell(1, 1, new TextItem(
                    GameText.texts[277
                            + OptionsScreen.getChoice(this.screen)], "font-general"));
            OptionsScreen.getLevelPanel(this.screen).setCell(0, 1, (Widget) null);
            OptionsScreen.getLevelPanel(this.screen).setCell(2, 1, (Widget) null);
            // Here the selected menu index stands in for the focus state, so the centre key
            // becomes 6 only while row 1 is selected.
            this.updateMode(OptionsScreen.getModeMenu(this.screen).getSelectedIndex());
        }
        // The second level row is refreshed in both modes.
        OptionsScreen.getSecondLevelBar(this.screen).setValue(OptionsScreen.getSecondLevel(this.screen));
        OptionsScreen.getSecondLevelPanel(this.screen).setCell(0, 1, OptionsScreen.getSecondLevel(this.screen) == 0 ? null
                : OptionsScreen.getLeftArrow(this.screen));
        OptionsScreen.getSecondLevelPanel(this.screen).setCell(2, 1, OptionsScreen.getSecondLevel(this.screen) == 100 ? null
                : OptionsScreen.getRightArrow(this.screen));
    }

    /**
     * Marks row 6 of the menu only while it has focus state 1 in mode 1.
     * 
     * @param state
     *            the current state.
     */
    private void updateMode(int state) {
        OptionsScreen.getModeMenu(this.screen).setCenterKey(state == 1 && OptionsScreen.getMode(this.screen) == 1 ? 6
                : -1);
    }
}
