/*
 * Exercises SaveData's weekly finances and hiring against the league that ModelFixture starts once
 * for the class. Each test first calls sellerSquad, which makes a career for the first team in
 * championship 1's list and takes the second team as the seller. The tests then drive SaveData's
 * static methods and read its static fields (balance, netChange, incomeA, incomeB, hireCost,
 * level). Those fields carry over from one test to the next, so a test that hires sets balance
 * itself first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaveDataTest
{
	/**
	 * Set by sellerSquad, so every test calls that helper before using it or seller.
	 */
	private TrackSet career;
	private int seller;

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

	private Squad sellerSquad()
	{
		// Position 0 of championship 1's list becomes the user's team, and position 1 becomes the
		// seller, so the two always differ.
		career = new TrackSet("MONEY", 1, Catalog.tableData[1][0]);
		seller = Catalog.tableData[1][1];
		return Catalog.buildTeam(seller);
	}

	@Test
	public void weeklyTurnBooksTheNetChange()
	{
		sellerSquad();
		int before = SaveData.balance;
		SaveData.runTurn(career.getMode(), null, career);
		assertTrue(SaveData.totalUpkeep > 0);
		assertTrue(SaveData.netChange != 0);
		// One turn moves the balance by exactly netChange, so nothing else is booked outside that
		// figure.
		assertEquals(before + SaveData.netChange, SaveData.balance);
	}

	@Test
	public void homeGateTakingsAreTheNextWeeksTicketIncome()
	{
		sellerSquad();
		// The reward booked here shows up as incomeA on the next turn only. A second turn reads 0
		// again, so incomeA is not carried over.
		SaveData.addRaidReward(new Slot(1, career.getMode(), career), career.getMode(), seller);
		SaveData.runTurn(career.getMode(), null, career);
		assertTrue(SaveData.incomeA != 0);
		SaveData.runTurn(career.getMode(), null, career);
		assertEquals(0, SaveData.incomeA);
	}

	@Test
	public void hiringMovesThePlayerBetweenRosters()
	{
		Squad squad = sellerSquad();
		Car player = squad.getUnitAt(0);
		int sellerSize = Catalog.teamIndexesCopy[seller].length;
		int ownSize = Catalog.teamIndexesCopy[career.getMode()].length;
		// Enough money that the price cannot be why the hire fails, so the roster checks below
		// test the move itself.
		SaveData.balance = 1000000;
		SaveData.hire(squad, player, career.getMode(), career);
		assertEquals(sellerSize - 1, Catalog.teamIndexesCopy[seller].length);
		assertEquals(ownSize + 1, Catalog.teamIndexesCopy[career.getMode()].length);
		// The hired id is appended, so it lands at the old length of the user's roster.
		assertEquals(player.getId(), Catalog.teamIndexesCopy[career.getMode()][ownSize]);
		assertEquals(player, TrackSet.findTrack(player.getId()));
		assertEquals(career.getMode(), player.getTeamId());
		// The price charged is the player's computePower for this career.
		assertEquals(player.computePower(career), SaveData.hireCost);
	}

	@Test
	public void refusedHiresLeaveBothRosters()
	{
		Squad squad = sellerSquad();
		int[] sellerRoster = (int[]) Catalog.teamIndexesCopy[seller].clone();
		int[] ownRoster = (int[]) Catalog.teamIndexesCopy[career.getMode()].clone();
		int tracks = TrackSet.getTrackCount();
		SaveData.balance = 0;
		// The first attempt has a zero balance.
		SaveData.hire(squad, squad.getUnitAt(0), career.getMode(), career);
		Car[] ten = new Car[10];
		System.arraycopy(squad.getUnits(), 0, ten, 0, 10);
		// The second attempt has money but a squad cut to ten units, and the assertions below
		// require it to change nothing too.
		squad.setUnits(ten);
		SaveData.balance = 1000000;
		SaveData.hire(squad, squad.getUnitAt(0), career.getMode(), career);
		assertArrayEquals(sellerRoster, Catalog.teamIndexesCopy[seller]);
		assertArrayEquals(ownRoster, Catalog.teamIndexesCopy[career.getMode()]);
		assertEquals(tracks, TrackSet.getTrackCount());
		// After a refused hire, hireCost reads 0.
		assertEquals(0, SaveData.hireCost);
	}

	@Test
	public void finishedArenaWorksRaiseTheLevelAndBringIncomeBack()
	{
		sellerSquad();
		int level = SaveData.level;
		// tryHide must succeed for the level to advance.
		assertTrue(SaveData.tryHide());
		// Running levelDuration turns is exactly enough to raise the level by one and end the
		// hiding.
		for (int week = SaveData.levelDuration; week > 0; week--)
		{
			SaveData.runTurn(career.getMode(), null, career);
		}
		assertEquals(level + 1, SaveData.level);
		assertFalse(SaveData.isInHiding());
		// One more turn after hiding ends brings incomeB back above zero.
		SaveData.runTurn(career.getMode(), null, career);
		assertTrue(SaveData.incomeB > 0);
	}
}
