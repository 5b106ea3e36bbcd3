/*
 * Checks that the weekly skill update in ArrowTable changes player skills while keeping each of
 * the nine values read by skills() between 1 and 100. ModelFixture is started once for the class
 * so that the texts and league data are loaded, and it is stopped afterwards.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ArrowTableTest
{
	@BeforeClass
	public static void league() throws Exception
	{
		ModelFixture.start();
	}

	@AfterClass
	public static void done()
	{
		ModelFixture.stop();
	}

	private static int[] skills(Car car)
	{
		return new int[] {car.getStrength(), car.getDefenseRating(), car.getVitality(), car.getIntellect(),
				car.getWisdom(), car.getGold(), car.getMorale(), car.getMaxMp(), car.getMaxHp()};
	}

	@Test
	public void trainingChangesSkillsWithinOneToHundred()
	{
		new TrackSet("TRAIN", 0, Catalog.tableData[0][0]);
		Car[] players = TrackSet.getTracks();
		int[][] before = new int[players.length][];
		for (int i = 0; i < players.length; i++)
		{
			before[i] = skills(players[i]);
			// Levels cycle through 0 to 3 across the players, so several levels are used in one
			// run.
			ArrowTable.setLevel(players[i].getId(), i % 4);
		}
		// These two values sit at the top and bottom of the allowed range, so the bounds checks
		// are tested at both edges.
		players[0].setMorale(100);
		players[1].setStrength(1);
		boolean changed = false;
		for (int week = 0; week < 30; week++)
		{
			ArrowTable.mutate(null, false);
			for (int i = 0; i < players.length; i++)
			{
				int[] now = skills(players[i]);
				for (int k = 0; k < now.length; k++)
				{
					assertTrue(now[k] >= 1 && now[k] <= 100);
					changed |= now[k] != before[i][k];
				}
			}
		}
		assertTrue(changed);
	}
}
