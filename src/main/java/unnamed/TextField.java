/*
 * A single-line text input that passes key presses and releases to a multi-tap editor and shows
 * the editor's text, upper-cased and filtered for its font, in a skinned scroll pane. While
 * editing is enabled, paint adds a blinking caret at the editor's cursor, or an underline under
 * the character still being composed.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.MultiTapTextField;
import javax.microedition.lcdui.Graphics;

public final class TextField extends Widget {
   private ScrollPane panel;
   private TextItem label;
   private MultiTapTextField editor;
   private String fontName;
   private String lastText;
   private int blinkTicks;
   private boolean cursorEnabled;

   public TextField(int kind, String fontName) {
      this.fontName = fontName;
      this.label = new TextItem("", fontName);
      this.panel = new ScrollPane(this.label);
      this.editor = new MultiTapTextField(2, 10, 7);
      this.panel.setBorder(new DividerItem(SkinRegistry.loader.get("input-box-skin.is"), 0, null, 0));
   }

   public final void setText(String text) {
      this.editor.setText(text);
   }

   public final void setEditing(boolean cursorEnabled) {
      this.cursorEnabled = cursorEnabled;
   }

   public final String getText() {
      String text;
      if((text = this.editor.getText()) != null) {
         // The field's font is selected before filtering, as it is before the width measurements
         // in paint.
         Fonts.select(this.fontName);
         return Fonts.filter(text.toUpperCase());
      } else {
         return "";
      }
   }

   public final void handleKey(int value) {
      this.editor.handleKey(value);
   }

   public final void releaseKey(int value) {
      this.editor.releaseKey(value);
   }

   public final int getPreferredWidth() {
      return this.panel.getPreferredWidth();
   }

   public final int getPreferredHeight() {
      return this.panel.getPreferredHeight();
   }

   public final void onLayout() {
   }

   protected final void invalidateContent() {
   }

   protected final void paintContent(Graphics g, int x, int y) {
      String text = this.getText();
      // The label is reset only when the shown text changes.
      if(this.lastText == null || text.compareTo(this.lastText) != 0) {
         this.lastText = text;
         this.label.setText(text);
      }

      // The pane takes this widget's size flags and width on every paint.
      this.panel.setAutoSize(this.isAutoSize());
      this.panel.setFixedSize(this.isFixedSize());
      this.panel.setWidth(this.getWidth());
      this.panel.paintAt(g, x, y);
      // blinkTicks counts paints; the caret shows in 3 of every 5.
      if(this.cursorEnabled && this.blinkTicks++ % 5 < 3) {
         Fonts.select(this.fontName);
         int cursor = this.editor.getCursor();
         int top = y + this.panel.getContentTop();
         // The text is centred in the pane, so the caret sits at half the pane width, minus half
         // the text width, plus the width of the text before the cursor; e.g. pane 100, text 40
         // and prefix 10 give x + 40.
         int caretX = x + (this.panel.getPreferredWidth() / 2 - Fonts.stringWidth(text) / 2 + Fonts.stringWidth(text.substring(0, cursor)));
         g.setColor(16755370);
         if(this.editor.isMultiTapActive()) {
            // underline the character that is still being composed
            int charWidth = Fonts.charWidth(text.charAt(cursor - 1));
            g.fillRect(caretX - charWidth, top + Fonts.lineHeight(), charWidth, 1);
         } else {
            g.fillRect(caretX, top, 1, Fonts.lineHeight());
         }
      }

   }
}
