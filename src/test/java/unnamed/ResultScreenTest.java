/*
 * Checks the match preview in ResultScreen after TrainingAi has applied training to a team. The
 * preview must show one row per starter slot, holding the slot's label and the player's name, and
 * must report result 1 after key 8192.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultScreenTest
{
	@Test
	public void previewListsTheStartersAndGoesOnWithRight() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		Squad squad = Catalog.buildTeam(Catalog.tableData[0][1]);
		new TrainingAi(squad, 0).applyTraining(career);
		ResultScreen preview = new ResultScreen(squad, 0, career);
		// The page panel is reached as the scroll pane's parent, and its cell (0, 1) holds the
		// starters table.
		Panel page = (Panel) ScreenRig.get(ScreenRig.get(preview, "scrollPane"), "parent");
		Panel starters = (Panel) page.getCell(0, 1);
		int[] slots = squad.getSlots();
		assertEquals(slots.length, starters.getRows());
		for (int i = 0; i < slots.length; i++)
		{
			assertEquals(squad.getUnitAt(slots[i]).getName(), ScreenRig.text(starters.getCell(1, i)));
			// Slot labels are consecutive texts starting at index 153, one label per slot.
			assertEquals(GameText.texts[153 + i], ScreenRig.text(starters.getCell(0, i)));
		}
		Thread screen = ScreenRig.show(preview);
		ScreenRig.press(8192);
		ScreenRig.end(screen);
		assertEquals(1, preview.getResult());
	}
}
