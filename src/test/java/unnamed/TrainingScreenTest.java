/*
 * Opens TrainingScreen, moves the first plan entry's level one step on (wrapping 3 to 0) by
 * repeated key presses in the dialog, and checks ArrowTable stores it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrainingScreenTest
{
	@Test
	public void planModeWritesTheChosenLevel() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		int[][] plan = ArrowTable.takeEntries();
		// For example, a current level of 3 gives (3+1)%4 = 0, so no presses are made.
		int level = (plan[0][1] + 1) % 4;
		Thread screen = ScreenRig.show(new TrainingScreen(career, null));
		int depth = ScreenRig.depth();
		ScreenRig.press(5);
		ScreenRig.awaitDepth(depth + 1);
		for (int i = 0; i < level; i++)
		{
			ScreenRig.press(16384);
		}
		ScreenRig.answer(depth, 5);
		ScreenRig.press(7);
		ScreenRig.end(screen);
		assertEquals(level, ArrowTable.takeEntries()[0][1]);
	}
}
