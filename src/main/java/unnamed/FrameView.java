/*
 * Makes a Frame from one indexed frame image of a SpriteSheet.
 */
package unnamed;

public final class FrameView extends Frame {

    public FrameView(SpriteSheet image, int index) {

        super(image.getFrameImage(index));
    }
}
