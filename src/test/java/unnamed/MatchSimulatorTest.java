/*
 * Plays whole matches and single turns of MatchSimulator between two teams of championship 2, then
 * checks the box score, the lineups and the AI's choices. Some tests set private fields and call a
 * private method by reflection to force a situation before a single playTurn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MatchSimulatorTest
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

	@Test
	public void boxScoreAddsUpToTheScore()
	{
		TrackSet career = new TrackSet("MATCH", 2, Catalog.tableData[2][0]);
		Squad home = Catalog.buildTeam(Catalog.tableData[2][1]);
		Squad away = Catalog.buildTeam(Catalog.tableData[2][2]);
		// The second match shows that the per-match counters start again from zero.
		for (int m = 0; m < 2; m++)
		{
			MatchSimulator match = new MatchSimulator(null, home, away, 2, career);
			match.setUp();
			match.playToEnd();
			home.reviveUnits();
			away.reviveUnits();
		}
		// Unequal totals show that the match did not end level.
		assertTrue(home.getSpent() != away.getSpent());
		Squad[] sides = {home, away};
		for (int s = 0; s < 2; s++)
		{
			Squad squad = sides[s];
			assertTrue(squad.getSpent() > 0);
			assertEquals(squad.getSpent(), squad.getSpeed() + squad.getTwoPointPoints() + squad.getDunkPoints() + squad.getThreePointPoints());
			int points = 0;
			for (int i = 0; i < squad.getUnits().length; i++)
			{
				Car player = squad.getUnitAt(i);
				// getFirstStat counts free-throw, two-point and three-point points but not dunks,
				// so getDunkPoints is added separately when the players are summed below.
				assertEquals(player.getFirstStat(), player.getFreeThrowPoints() + player.getTwoPointPoints()
						+ player.getThreePointPoints());
				assertTrue(player.getFreeThrowPoints() <= player.getFreeThrowAttempts());
				// Each made shot scores at most its value, so points cannot exceed value times
				// attempts; for example, 3 two-point attempts allow at most 6 points.
				assertTrue(player.getTwoPointPoints() <= 2 * player.getTwoPointAttempts());
				assertTrue(player.getThreePointPoints() <= 3 * player.getThreePointAttempts());
				points += player.getFirstStat() + player.getDunkPoints();
			}
			assertEquals(squad.getSpent(), points);
		}
	}

	@Test
	public void substitutionsNeverPutOnePlayerInTwoSlots()
	{
		TrackSet career = new TrackSet("SUBS", 2, Catalog.tableData[2][0]);
		// A hundred fresh matches give the random substitution paths many chances to produce a
		// duplicate.
		for (int m = 0; m < 100; m++)
		{
			Squad home = Catalog.buildTeam(Catalog.tableData[2][1]);
			MatchSimulator match = new MatchSimulator(null, home, Catalog.buildTeam(Catalog.tableData[2][2]), 2, career);
			match.setUp();
			match.playToEnd();
			// The final lineup holds player indices, and any repeated index would mean one player
			// filling two slots.
			int[] lineup = home.getActiveIndices();
			for (int i = 0; i < lineup.length; i++)
			{
				for (int j = i + 1; j < lineup.length; j++)
				{
					assertTrue(lineup[i] != lineup[j]);
				}
			}
		}
	}

	private static void set(MatchSimulator match, String name, int value) throws Exception
	{
		Field field = MatchSimulator.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(match, value);
	}

	private static MatchSimulator match(Squad home, Squad away, TrackSet career)
	{
		MatchSimulator match = new MatchSimulator(null, home, away, 2, career);
		match.setUp();
		return match;
	}

	@Test
	public void aLightFoulLateInAQuarterGivesFreeThrows() throws Exception
	{
		Squad home = Catalog.buildTeam(Catalog.tableData[2][1]);
		Squad away = Catalog.buildTeam(Catalog.tableData[2][2]);
		MatchSimulator match = match(home, away, new TrackSet("FOUL", 2, Catalog.tableData[2][0]));
		set(match, "energy", 100);
		// performAction(0, 0, 2) is invoked directly with energy at 100. After one turn, the hit
		// counts of both squads together must be exactly 1.
		Method foul = MatchSimulator.class.getDeclaredMethod("performAction", int.class, int.class, int.class);
		foul.setAccessible(true);
		foul.invoke(match, 0, 0, 2);
		match.playTurn();
		assertEquals(1, home.getHits() + away.getHits());
	}

	@Test
	public void aTeamWellBehindAtTheEndGoesForThrees() throws Exception
	{
		Squad home = Catalog.buildTeam(Catalog.tableData[2][1]);
		Squad away = Catalog.buildTeam(Catalog.tableData[2][2]);
		TrackSet career = new TrackSet("THREES", 2, Catalog.tableData[2][0]);
		int threes = 0;
		for (int m = 0; m < 100; m++)
		{
			MatchSimulator match = match(home, away, career);
			set(match, "nextActiveSide", 0);
			set(match, "stage", 1);
			set(match, "energy", 10);
			// Each fresh match is forced to nextActiveSide 0, stage 1 and energy 10, and the away
			// squad then gets three three-pointers before the single turn.
			for (int i = 0; i < 3; i++)
			{
				away.addThreePointer();
			}
			match.playTurn();
			threes += home.getCount();
		}
		// home.getCount() is summed over 100 trials and must exceed 60, so the choice is checked
		// as a strong tendency rather than as a certainty.
		assertTrue(threes > 60);
	}

	@Test
	public void aTeamAheadEarlyCallsNoTimeOut() throws Exception
	{
		Squad home = Catalog.buildTeam(Catalog.tableData[2][1]);
		Squad away = Catalog.buildTeam(Catalog.tableData[2][2]);
		MatchSimulator match = match(home, away, new TrackSet("TIMEOUT", 2, Catalog.tableData[2][0]));
		set(match, "energy", 400);
		for (int i = 0; i < 2; i++)
		{
			home.addThreePointer();
		}
		int timeOuts = home.getTime();
		// With home two three-pointers ahead and energy at 400, one AI update for side 0 must
		// leave the time-out count from getTime unchanged.
		new TrainingAi(match, 0).update();
		assertEquals(timeOuts, home.getTime());
	}

	@Test
	public void aSquadWithNoPlayerLeftStillNamesABestPlayer()
	{
		Squad squad = Catalog.buildTeam(Catalog.tableData[2][1]);
		for (int i = 0; i < squad.getUnits().length; i++)
		{
			// Every player is given status 3, and pickBestUnit must still return 0.
			squad.getUnitAt(i).setStatus(3);
		}
		assertEquals(0, squad.pickBestUnit(new TrackSet("BEST", 2, Catalog.tableData[2][0])));
	}
}
