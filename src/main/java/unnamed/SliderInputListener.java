/*
 * Handles input for a three-row menu on an OptionsScreen: a preset picker and two bars that show
 * one shared balance value and its inverse. keyPressed moves the preset index within 0..2, or
 * shifts the balance by 10 in opposite directions on rows 1 and 2. It then clamps the balance to
 * 0..100 and rebuilds every row's label, bars and arrows through updateLabels.
 */
package unnamed;

final class SliderInputListener implements InputListener {
    private final OptionsScreen screen;

    SliderInputListener(OptionsScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void refresh() {
        this.updateLabels();
    }

    @Override
    public final void focusChanged(int state) {
    }

    @Override
    public final void keyPressed(int code) {
        boolean update = false;
        // Each case acts only on codes 4096 and 8192; any other code leaves update false.
        switch (OptionsScreen.getSliderMenu(this.screen).getSelectedIndex()) {
            case 0:
                if (code == 4096) {
                    // The preset index stays within 0..2 because it only moves when not already at
                    // an end.
                    if (OptionsScreen.getPresetIndex(this.screen) > 0) {
                        OptionsScreen.previousPreset(this.screen);
                        update = true;
                    }
                } else if (code == 8192) {
                    if (OptionsScreen.getPresetIndex(this.screen) < 2) {
                        OptionsScreen.nextPreset(this.screen);
                        update = true;
                    }
                }
                break;
            case 1:
                if (code == 4096) {
                    // Balance steps are not clamped here; the shared check below keeps both rows
                    // in 0..100.
                    OptionsScreen.subtractBalance(this.screen, 10);
                    update = true;
                } else if (code == 8192) {
                    OptionsScreen.addBalance(this.screen, 10);
                    update = true;
                }
                break;
            case 2:
                // This row shows the inverse of the shared value.
                if (code == 4096) {
                    OptionsScreen.addBalance(this.screen, 10);
                    update = true;
                } else if (code == 8192) {
                    OptionsScreen.subtractBalance(this.screen, 10);
                    update = true;
                }
                break;
            default:
                break;
        }
        if (update) {
            // Keep the value within 0 and 100.
            if (OptionsScreen.getBalance(this.screen) < 0) {
                OptionsScreen.setBalance(this.screen, 0);
            }
            if (OptionsScreen.getBalance(this.screen) > 100) {
                OptionsScreen.setBalance(this.screen, 100);
            }
            this.updateLabels();
        }
    }

    /**
     * Sets up the text, bars and the arrows shown beside each row.
     */
    private void updateLabels() {
        // Preset labels are texts[268 + index], so 268 to 270.
        OptionsScreen.getPresetPanel(this.screen).setCell(1, 1, new TextItem(
                GameText.texts[268 + OptionsScreen.getPresetIndex(this.screen)],
                "font-general"));
        OptionsScreen.getPresetPanel(this.screen).setCell(0, 1, OptionsScreen.getPresetIndex(this.screen) == 0 ? null
                : OptionsScreen.getLeftArrow(this.screen));
        OptionsScreen.getPresetPanel(this.screen).setCell(2, 1, OptionsScreen.getPresetIndex(this.screen) == 2 ? null
                : OptionsScreen.getRightArrow(this.screen));
        OptionsScreen.getBalanceBar(this.screen).setValue(OptionsScreen.getBalance(this.screen));
        // The second bar always shows the complement, so a balance of 30 draws 70.
        OptionsScreen.getInverseBalanceBar(this.screen).setValue(100 - OptionsScreen.getBalance(this.screen));
        OptionsScreen.getFirstBalancePanel(this.screen).setCell(0, 1, OptionsScreen.getBalance(this.screen) == 0 ? null
                : OptionsScreen.getLeftArrow(this.screen));
        OptionsScreen.getFirstBalancePanel(this.screen).setCell(2, 1, OptionsScreen.getBalance(this.screen) == 100 ? null
                : OptionsScreen.getRightArrow(this.screen));
        // Arrows on the inverse row are mirrored: its left key raises the balance, so the left
        // arrow hides at 100 and the right at 0.
        OptionsScreen.getSecondBalancePanel(this.screen).setCell(0, 1, OptionsScreen.getBalance(this.screen) == 100 ? null
                : OptionsScreen.getLeftArrow(this.screen));
        OptionsScreen.getSecondBalancePanel(this.screen).setCell(2, 1, OptionsScreen.getBalance(this.screen) == 0 ? null
                : OptionsScreen.getRightArrow(this.screen));
    }
}
