package unnamed;

final class ActionInputListener implements InputListener {
    private final OptionsScreen screen;

    ActionInputListener(OptionsScreen screen) {
        this.screen = screen;
    }

    public final void refresh() {
    }

    public final void focusChanged(int state) {
    }

    public final void keyPressed(int code) {
        if (code == 5) {
            // Input is disabled while an action runs so the same press cannot start it twice; it
            // is switched back on afterwards.
            OptionsScreen.getActionMenu(this.screen).setInputEnabled(false);
            switch (OptionsScreen.getActionMenu(this.screen).getSelectedIndex()) {
                case 0:
                    OptionsScreen.runFirstAction(this.screen);
                    break;
                case 1:
                    OptionsScreen.runSecondAction(this.screen);
                    break;
                default:
                    break;
            }
            OptionsScreen.getActionMenu(this.screen).setInputEnabled(true);
        }
    }
}
