/*
 * Opens each report screen on a fresh career and reads its built panels through ScreenRig,
 * comparing the cell texts with the model data the panels are built from.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The read-only career pages: weekly finances, another team's roster, competition history.
 */
public class CareerReportsTest
{
	@Test
	public void financesShowTheBalanceInFull() throws Exception
	{
		ScreenRig.career(0, 0);
		// The page is expected to show the balance times 1000, so a balance of 12 reads "12000" in
		// the cell at column 0, row 23.
		SaveData.balance = 12;
		Panel list = (Panel) ScreenRig.get(new SettingsScreen(), "settingsList");
		assertEquals("12000", ScreenRig.text(list.getCell(0, 23)));
	}

	@Test
	public void rosterListsEveryPlayerOfTheTeam() throws Exception
	{
		ScreenRig.career(0, 0);
		int team = Catalog.tableData[0][1];
		Car[] players = Catalog.buildTeam(team).getUnits();
		Panel[] rows = (Panel[]) ScreenRig.get(new StarterSelectScreen2(team), "rowPanels");
		assertEquals(players.length, rows.length);
		assertEquals(players[0].getName(), ScreenRig.text(rows[0].getCell(1, 0)));
	}

	@Test
	public void historyShowsAStoredTable() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		SlotEntry table = career.slotEntry(0, 0);
		// One result, 80 to 70, is recorded for the table's first team. The history page is then
		// expected to list that team first, with 1 in its second column.
		table.record(table.getId(0), 80, 70);
		// The history holds only this table, so the page's row count must equal the table's size.
		SlotBoard history = new SlotBoard(null);
		history.addShape(table);
		Panel rows = (Panel) ScreenRig.get(new LevelSelectScreen(history, career.getMode(), career), "levelTable");
		assertEquals(table.size, rows.getRows());
		assertEquals(Catalog.teamNames[table.getId(0)], ScreenRig.text(rows.getCell(0, 0)));
		assertEquals("1", ScreenRig.text(rows.getCell(1, 0)));
	}
}
