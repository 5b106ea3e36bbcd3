/*
 * Feeds key codes directly to a three-item ChoiceScreen whose ids are 10, 20 and 30, then checks
 * which id it reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norderio.framework.seed.v2r4.Emulator;

/**
 * Keys go straight to keyPressed, as GameView passes them; show() is not needed for the result.
 */
public class ChoiceScreenTest
{
	@BeforeClass
	public static void emulator()
	{
		Emulator.start();
		SkinRegistry.chooseSkinFiles();
	}

	private static ChoiceScreen menu()
	{
		return new ChoiceScreen(new String[] {"A", "B", "C"}, new int[] {10, 20, 30}, "font-general", 33, 0);
	}

	@Test
	public void reportsTheChosenId()
	{
		ChoiceScreen menu = menu();
		// 16384 moves the selection from the first item to the second, so confirming with 5
		// reports id 20.
		menu.keyPressed(16384);
		menu.keyPressed(5);
		assertEquals(20, menu.getSelectedId());
	}

	@Test
	public void cancelGivesMinusOneUnlessCancelIsOff()
	{
		ChoiceScreen menu = menu();
		menu.keyPressed(6);
		assertEquals(-1, menu.getSelectedId());
		menu = menu();
		// With cancel switched off, key 6 yields the first item's id, 10, instead of -1.
		menu.setCancelable(false);
		menu.keyPressed(6);
		assertEquals(10, menu.getSelectedId());
	}
}
