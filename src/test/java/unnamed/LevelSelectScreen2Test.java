/*
 * Records six results within one division of championship 2. Checks that LevelSelectScreen2 shows
 * exactly those five teams in rank order, with the leader's win count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectScreen2Test
{
	@Test
	public void listsTheOwnDivisionInTableOrder() throws Exception
	{
		// Championship 2 starts with one table of 30 teams, shown as divisions of five.
		TrackSet career = ScreenRig.career(2, 7);
		// The five entries of tableDataCopy[2] starting at index 5 form the division under test.
		byte[] division = new byte[5];
		System.arraycopy(Catalog.tableDataCopy[2], 5, division, 0, 5);
		SlotEntry table = career.slotEntry(0, 0);
		// Wins first, then points scored, then fewer points conceded.
		table.record(division[2], 70, 60);
		table.record(division[2], 70, 65);
		table.record(division[4], 90, 80);
		table.record(division[1], 70, 60);
		table.record(division[0], 60, 70);
		table.record(division[3], 60, 90);
		LevelSelectScreen2 screen = new LevelSelectScreen2(career, career.getPrimarySlot());
		Panel rows = (Panel) ScreenRig.get(screen, "scorePanel");
		assertEquals(5, rows.getRows());
		// division[2] has two wins. division[4] and division[1] have one win each and are split by
		// 90 against 70 points scored. division[0] and division[3] have no wins and scored 60
		// each, so they are split by conceding 70 against 90.
		int[] order = {division[2], division[4], division[1], division[0], division[3]};
		for (int row = 0; row < 5; row++)
		{
			assertEquals(Catalog.teamNames[order[row]], ScreenRig.text(rows.getCell(0, row)));
		}
		// The leader's second column shows its two wins.
		assertEquals("2", ScreenRig.text(rows.getCell(1, 0)));
	}
}
