/*
 * Native text entry that blocks: show puts an LCDUI TextBox on the midlet's Display and polls
 * every 100 ms until a command on the box fires, after which getText reads what was typed.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.AppLink;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Platform;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputForm implements CommandListener {

    private TextBox textBox;
    private Command okCommand;
    /**
     * volatile so that the write made in commandAction, which the platform calls, is seen by the
     * polling loop in show.
     */
    private volatile boolean done;

    public TextInputForm(String title, int maxLength, int inputMode) {
        this.textBox = new TextBox(title, "", 10, TextField.ANY);
        this.okCommand = new Command(Strings.okLabel, Command.OK, 0);

        this.textBox.addCommand(this.okCommand);
        this.textBox.setCommandListener(this);
    }

    public final void show() {
        Display.getDisplay(AppLink.midlet).setCurrent(this.textBox);
        this.done = false;
        do {
            Platform.sleep(100L);
        } while (!this.done);
    }

    public final String getText() {
        return this.textBox.getString();
    }

    public final void commandAction(Command cmd, Displayable disp) {
        // Switches the display back to the game view before releasing the loop in show.
        GameView.show();
        this.done = true;
    }
}
