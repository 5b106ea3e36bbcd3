/*
 * Stateless colour and clip helpers for MIDP Graphics: blendColor interpolates between two RGB
 * colours, fillGradient paints horizontal bands with it, and setClipIntersect narrows the current
 * clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

    /**
     * Blends each 8-bit channel linearly with truncating integer division and drops alpha; steps
     * must be nonzero. Going from black to 0xFF0000 at step 1 of 2 gives 255*1/2 = 127, so the
     * result is 0x7F0000.
     */
    public static final int blendColor(int colorA, int colorB,
            int step, int steps) {

        final int rA = colorA >> 16 & 0x00ff;
        final int gA = colorA >> 8  & 0x00ff;
        final int bA = colorA >> 0  & 0x00ff;
        final int rB = colorB >> 16 & 0x00ff;
        final int gB = colorB >> 8  & 0x00ff;
        final int bB = colorB >> 0  & 0x00ff;

        return ((rA + (rB - rA) * step / steps) << 16)
                | ((gA + (gB - gA) * step / steps) << 8)
                | ((bA + (bB - bA) * step / steps) << 0);
    }

    public static final void fillGradient(Graphics g,
            int x, int y, int width, int height,
            int colorA, int colorB, int resolution) {

        int i = 0;
        // Full bands stop before the last band, and the remaining rows get colorB. With height 10
        // and resolution 4, bands start at rows 0 and 4, and rows 8 and 9 are filled with colorB.
        for (int n = height - resolution; i < n; i += resolution) {
            g.setColor(blendColor(colorA, colorB, i, height));
            g.fillRect(x, y + i, width, resolution);
        }

        if (i < height) {
            g.setColor(colorB);
            g.fillRect(x, y + i, width, height - i);
        }
    }

    public static final void setClipIntersect(Graphics g,
            int clipX, int clipY, int clipWidth, int clipHeight) {

        final int prevX = g.getClipX();
        final int prevY = g.getClipY();
        final int prevW = g.getClipWidth();
        final int prevH = g.getClipHeight();

        int subX = Math.max(clipX, prevX);
        int subY = Math.max(clipY, prevY);
        // Rectangles that do not overlap give a zero or negative width or height.
        int subWidth = Math.min(clipX + clipWidth, prevX + prevW) - subX;
        int subHeight = Math.min(clipY + clipHeight, prevY + prevH) - subY;

        g.setClip(subX, subY, subWidth, subHeight);
    }
}
