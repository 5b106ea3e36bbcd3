/*
 * Keeps up to 25 SpriteSheets loaded by name, so repeated requests share one instance, and counts
 * the requests made for each slot.
 */
package unnamed;

public final class ImageCache {

    private String[] names_b = new String[TOTAL_IMAGES_K];

    private int[] counts_b = new int[TOTAL_IMAGES_K];

    private SpriteSheet[] images_b = new SpriteSheet[TOTAL_IMAGES_K];

    public ImageCache() {
        this(TOTAL_IMAGES_K);
    }

    private ImageCache(int capacity) {
    }

    /**
     * A name already held returns its sheet and bumps its count; otherwise the sheet is loaded
     * into the first empty slot. When all 25 slots are used it throws, and any failure is passed
     * on unchanged through rethrow.
     */
    public final SpriteSheet get(String name) {
        try {
            for (int i = 0; i < images_b.length; ++i) {
                if (names_b[i] != null && names_b[i].equals(name)) {
                    ++counts_b[i];
                    return images_b[i];
                }
            }

            int firstEmpty = -1;
            for (int i = 0; i < images_b.length; ++i) {
                if (images_b[i] == null) {
                    firstEmpty = i;
                    break;
                }
            }

            if (firstEmpty < 0) {
                throw new Exception("Images holder is full.");
            }

            images_b[firstEmpty] = new SpriteSheet(name);
            names_b[firstEmpty] = name;
            counts_b[firstEmpty] = 1;
            return images_b[firstEmpty];
        } catch (Throwable thrown) {
            throw ImageCache.<RuntimeException>rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is not checked at run time, so checked exceptions leave without a throws
        // clause.
        throw (T) thrown;
    }

    private static final int TOTAL_IMAGES_K = 25;
}
