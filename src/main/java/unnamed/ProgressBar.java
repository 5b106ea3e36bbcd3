/*
 * Draws a horizontal bar whose filled part is proportional to value divided by maximum, painted as
 * a gradient from fillStart to fillEnd and framed by a borderColor outline with a black inner
 * outline. The drawn size is the explicit bar size, else the explicit height with the widget's
 * width, else the widget's own size. onLayout pins the bar to the current width, after which the
 * preferred sizes come from the stored fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {

    private int borderColor;
    private int fillStart;
    private int fillEnd;
    private boolean sizeSet;
    private boolean heightSet;
    private int barWidth;
    private int barHeight;
    private int maxValue;
    private int value;

    public ProgressBar(int borderColor, int fillStart) {
        // The end colour is derived from fillStart through GraphicsUtil.blendColor.
        this(borderColor, fillStart, GraphicsUtil.blendColor(fillStart, 0, 75, 100));
    }

    public ProgressBar(int borderColor, int fillStart, int fillEnd) {
        this.borderColor = borderColor;
        this.fillStart = fillStart;
        this.fillEnd = fillEnd;
    }

    public final void setBarSize(int width, int height) {
        this.barWidth = width;
        this.barHeight = height;
        this.sizeSet = true;
    }

    public final void setMaximum(int maximum) {
        this.maxValue = Math.max(maximum, 0);
    }

    public final void setValue(int value) {
        // Clamped to 0..maxValue against the maximum at call time, so setMaximum should come
        // first; a later, smaller maximum is still respected by the min in paintContent.
        this.value = Math.max(Math.min(value, this.maxValue), 0);
    }

    public final void setHeight(int height) {
        this.barHeight = height;
        this.heightSet = true;
    }

    public final int getPreferredWidth() {
        return this.sizeSet ? this.barWidth : getWidth();
    }

    public final int getPreferredHeight() {
        return this.sizeSet || this.heightSet ? this.barHeight : this.getHeight();
    }

    public final void onLayout() {
        int height = this.heightSet ? this.barHeight : this.getHeight();
        // This marks sizeSet, so the preferred size stays at these values until the next layout.
        this.setBarSize(this.getWidth(), height);
    }

    protected final void invalidateContent() {
    }

    protected final void paintContent(Graphics graphics, int x, int y) {
        int width = this.getPreferredWidth();
        int height = this.getPreferredHeight();
        // A zero maximum gives no fill instead of dividing by zero; e.g. value 30, maximum 60,
        // width 100 gives 30*100/60 = 50 pixels.
        int fillWidth = this.maxValue == 0 ? 0 : Math.min(this.value, this.maxValue) * width / this.maxValue;
        GraphicsUtil.fillGradient(graphics, x, y, fillWidth, height, this.fillStart, this.fillEnd, 1);
        graphics.setColor(this.borderColor);
        // drawRect spans width+1 pixels, hence the -1 and -3 to stay inside the bar.
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(0);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
    }
}
