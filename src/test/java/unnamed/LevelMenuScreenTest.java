/*
 * Checks that LevelMenuScreen lists a team's roster ordered by name. Moving down once with 16384
 * and confirming with 5 must return the player whose name sorts second under String's natural,
 * case-sensitive order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelMenuScreenTest
{
	@Test
	public void picksAPlayerOfTheRosterSortedByName() throws Exception
	{
		ScreenRig.career(0, 0);
		int team = Catalog.tableData[0][1];
		Car[] roster = Catalog.buildTeam(team).getUnits();
		String[] names = new String[roster.length];
		for (int i = 0; i < roster.length; i++)
		{
			names[i] = roster[i].getName();
		}
		java.util.Arrays.sort(names);
		LevelMenuScreen menu = new LevelMenuScreen(team);
		Thread screen = ScreenRig.show(menu);
		ScreenRig.press(16384);
		ScreenRig.press(5);
		ScreenRig.end(screen);
		assertEquals(names[1], Catalog.getPlayerName(menu.getResult()));
	}
}
