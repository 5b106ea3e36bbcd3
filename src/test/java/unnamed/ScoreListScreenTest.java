/*
 * Checks ScoreListScreen's rows for one player of the user's team and one player of another team.
 * Each player gets a saved value, the screen is built from TrackSet's saved states, and its
 * private rows field is read through ScreenRig.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ScoreListScreenTest
{
	@Test
	public void listsTheInjuredPlayersAndMarksTheOwnOnes() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		int team = career.getMode();
		int other = Catalog.tableData[0][1];
		int own = TrackSet.getTrackId(0);
		int stranger = Catalog.buildTeam(other).getUnits()[0].getId();
		// The user's player is saved with 3, and the stranger with a negative value.
		career.setSavedValue(own, 3, team);
		career.setSavedValue(stranger, -2, other);
		Panel[] rows = (Panel[]) ScreenRig.get(new ScoreListScreen(career, TrackSet.getSavedStates()), "rows");
		assertEquals(2, rows.length);
		assertEquals(Catalog.teamNames[team], ScreenRig.text(rows[0].getCell(0, 0)));
		assertEquals(Catalog.getPlayerName(own), ScreenRig.text(rows[0].getCell(1, 0)));
		assertEquals("3", ScreenRig.text(rows[0].getCell(2, 0)));
		// Only the user's own row gets a background, while the stranger's row keeps it null.
		assertNotNull(ScreenRig.get(rows[0], "background"));
		assertEquals(Catalog.getPlayerName(stranger), ScreenRig.text(rows[1].getCell(1, 0)));
		// The stranger's saved -2 is shown as "0".
		assertEquals("0", ScreenRig.text(rows[1].getCell(2, 0)));
		assertNull(ScreenRig.get(rows[1], "background"));
	}
}
