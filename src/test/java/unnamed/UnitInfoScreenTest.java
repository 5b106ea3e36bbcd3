/*
 * Drives UnitInfoScreen on a new career: hire() opens another team's first player, presses key 6
 * and answers key 5 to two dialogs. The balance is set to the player's price plus a margin, so a
 * margin of 0 lets the hire through and -1 leaves the money one short. The outcome is read from
 * TrackSet's tracks and Catalog's team rosters, and the last test toggles an own player's transfer
 * flag the same way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UnitInfoScreenTest
{
	/**
	 * Linear scan; true if the id appears anywhere in the roster.
	 */
	private static boolean holds(int[] roster, int id)
	{
		for (int i = 0; i < roster.length; i++)
		{
			if (roster[i] == id)
			{
				return true;
			}
		}
		return false;
	}

	/** Opens the card of the other team's first player, asks to hire him and answers yes. */
	private static Car hire(TrackSet career, int team, int other, int money) throws Exception
	{
		Squad squad = Catalog.buildTeam(other);
		Car player = squad.getUnits()[0];
		// The margin decides the outcome: 0 pays the price exactly, and -1 is one short.
		SaveData.balance = player.computePower(career) + money;
		Thread screen = ScreenRig.show(new UnitInfoScreen(player, false, true, squad, team, career));
		int depth = ScreenRig.depth();
		ScreenRig.press(6);
		ScreenRig.answer(depth, 5);
		// Both answers wait for a dialog above the card and for it to close again.
		ScreenRig.answer(depth, 5);
		ScreenRig.end(screen);
		return player;
	}

	@Test
	public void hiringMovesThePlayerToTheOwnTeam() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		int team = career.getMode();
		int other = Catalog.tableData[0][1];
		int count = TrackSet.getTrackCount();
		Car player = hire(career, team, other, 0);
		assertNotNull(TrackSet.findTrack(player.getId()));
		// The hired player adds exactly one track.
		assertEquals(count + 1, TrackSet.getTrackCount());
		assertEquals(true, holds(Catalog.teamIndexesCopy[team], player.getId()));
		assertEquals(false, holds(Catalog.teamIndexesCopy[other], player.getId()));
	}

	@Test
	public void hiringIsRefusedWhenMoneyIsShort() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		int team = career.getMode();
		int other = Catalog.tableData[0][1];
		Car player = hire(career, team, other, -1);
		// A refused hire adds no track and leaves the player in his old roster.
		assertNull(TrackSet.findTrack(player.getId()));
		assertEquals(true, holds(Catalog.teamIndexesCopy[other], player.getId()));
	}

	@Test
	public void ownPlayerCardTogglesTheTransferList() throws Exception
	{
		TrackSet career = ScreenRig.career(0, 0);
		Car player = TrackSet.getTracks()[0];
		boolean listed = player.isFlagged();
		Thread screen = ScreenRig.show(new UnitInfoScreen(player, true, true, career.getProfileStore(), career.getMode(), career));
		int depth = ScreenRig.depth();
		ScreenRig.press(6);
		ScreenRig.answer(depth, 5);
		// Key 7 closes the card so that end() can see the screen's thread finish.
		ScreenRig.press(7);
		ScreenRig.end(screen);
		assertEquals(!listed, player.isFlagged());
	}
}
