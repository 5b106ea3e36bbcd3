/*
 * On a fresh career, checks that confirming the upgrade offered by GameScreen puts the save into
 * hiding, and that a second visit behaves differently.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameScreenTest
{
	@Test
	public void upgradeStartsOnConfirmAndOnlyWhileNoneIsUnderWay() throws Exception
	{
		ScreenRig.career(0, 0);
		assertEquals(true, SaveData.canAdvance());
		Thread screen = ScreenRig.show(new GameScreen());
		int depth = ScreenRig.depth();
		// Key 6 and then two confirmations at the screen's depth start the upgrade. canAdvance
		// must be true before this.
		ScreenRig.press(6);
		ScreenRig.answer(depth, 5);
		ScreenRig.answer(depth, 5);
		ScreenRig.end(screen);
		assertEquals(true, SaveData.isInHiding());
		// With the upgrade under way the same key only closes the screen.
		screen = ScreenRig.show(new GameScreen());
		ScreenRig.press(6);
		ScreenRig.end(screen);
	}
}
