package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the background strip, repeating its frames forth and back (mirrored on the way back)
 * until the screen is covered. Falls back to a black fill when the strip is missing or too small.
 */

public final class BackgroundView {

    private SpriteSheet backdrop;

    public BackgroundView() {
        try {
            this.backdrop = SkinRegistry.loader.get("background.is");
        } catch (Exception e) {
            this.backdrop = null;
        }
    }

    public final void paint(Graphics g) {
        if (backdrop != null) {
            int imageCount = backdrop.getFrameCount();
            int totalExtent = backdrop.getFrameWidth(0);
            int appWidth = com.norderio.framework.seed.v2r4.GameView.width;
            int appHeight = com.norderio.framework.seed.v2r4.GameView.height;

            // One frame covers the width, so frames are drawn top to bottom and the walk bounces
            // at each end of the strip, e.g. with 3 frames the order is 0,1,2,2,1,0,0,1. Frames on
            // the way back get transform 1.
            if (totalExtent >= appWidth) {
                // Frames stacked down the screen
                int yPos = 0;
                int index = 0;
                int dir = 1;
                while (yPos < appHeight) {
                    backdrop.paintFrame(g, index, 0, yPos, 0xFF000014, dir > 0 ? 0 : 1);
                    // Advancing by each frame's own height lets frames of different heights tile
                    // without gaps.
                    yPos += backdrop.getFrameHeight(index);
                    index += dir;
                    if (index == imageCount) {
                        index--;
                        dir = -1;
                    } else if (index < 0) {
                        index++;
                        dir = 1;
                    }
                }
                return;
            }
            // Reached only when a frame is narrower than the screen but at least as wide as its
            // height. The same bounce runs left to right with transforms 6 and 5.
            if (totalExtent >= appHeight) {
                // Rotated frames laid across the screen
                int xPos = 0;
                int index = 0;
                int dir = 1;
                while (xPos < appWidth) {
                    backdrop.paintFrame(g, index, xPos, 0, 0xFF000014, dir > 0 ? 6 : 5);
                    xPos += backdrop.getFrameHeight(index);
                    index += dir;
                    if (index == imageCount) {
                        index--;
                        dir = -1;
                    } else if (index < 0) {
                        index++;
                        dir = 1;
                    }
                }
                return;
            }
        }
        // Fallback when the strip did not load or is too small for either layout.
        g.setColor(0);
        g.fillRect(0, 0, com.norderio.framework.seed.v2r4.GameView.width, com.norderio.framework.seed.v2r4.GameView.height);
    }

    /**
     * Both arguments other than the index are ignored. Indices above the vertical centre give
     * 12288 and the rest give 16384, which are the same codes ChoiceScreen.handleKey uses to
     * move up and down.
     */
    public static int tileFlags(int index, boolean tall) {
        if (index < com.norderio.framework.seed.v2r4.GameView.halfHeight) {
            return 12288;
        }
        return 16384;
    }
}
