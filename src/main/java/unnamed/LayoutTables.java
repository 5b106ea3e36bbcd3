/*
 * Static tables indexed by a variant number 0 to 3, plus chooseStep, which picks a step value from
 * an item count, a context code and a flag.
 */
package unnamed;

public final class LayoutTables {

    /**
     * Each variant holds rows of five ints; the last variant has a single row, so any row index
     * above 0 fails for it.
     */
    public static final int[][][] layouts = new int[][][] {
        {
            {8, 1, 1, 2, -1},
            {4, 1, 1, 2, -1},
            {4, 0, 1, 1, -1},
            {2, 0, 1, 1, -1},
            {1, 0, 1, 1, -1}
        },
        {
            {4, 1, 1, 4, -1},
            {4, 1, 1, 2, -1},
            {4, 0, 1, 1, -1},
            {2, 0, 1, 1, -1},
            {1, 0, 1, 1, -1}
        },
        {
            {1, 1, 1, 8, -1},
            {8, 0, 7, 1, 4},
            {4, 0, 7, 1, 4},
            {2, 0, 7, 1, 4},
            {1, 0, 7, 1, 4}
        },
        {
            {2, 1, 1, 8, -1}
        }
    };

    public static final boolean[] flags = new boolean[] {
        false, false, false, false
    };

    public static final int[] periodCounts = new int[] { 4, 4, 4, 4 };

    public static final int[] periodMinutes = new int[] { 10, 10, 12, 12 };

    public static final int[] overtimeMinutes = new int[] { 5, 5, 5, 5 };

    public static final int[] offsets = new int[] { 0, 0, 10, 10 };

    public static final int[] foulLimits = new int[] { 5, 5, 6, 6 };

    public static final int[] hardFoulLimits = new int[] { 2, 2, 2, 2 };

    /**
     * Returns 3 whenever itemCount is at least 2, whatever the flag. With fewer items and flag
     * false, ctx 4 gives 2, ctx 2 gives 3 and any other ctx gives defaultStep; with fewer items
     * and flag true the result stays 1. For example, (1, 2, false, 5) returns 3 and (1, 7, false,
     * 5) returns 5.
     */
    public static int chooseStep(int itemCount, int ctx, boolean flag, int defaultStep) {
        int step = 1;
        if (itemCount < 2 && !flag) {
            if (ctx == 4) {
                step = 2;
            } else if (ctx == 2) {
                step = 3;
            } else {
                step = defaultStep;
            }
        } else if (itemCount >= 2) {
            step = 3;
        }
        return step;
    }
}
