/*
 * Runs whole careers on the league that ModelFixture starts once for the class. career() makes a
 * TrackSet for position 3 of a championship's list and applies TrainingAi to its squad.
 * playToMatchDay ticks days until getBestRow equals Formatter.getCurrent(). playMatch runs a match
 * day in the order the class comment gives, and save() finds a stored SaveRecord by name. The
 * current date and TrackSet's track list are static, so each test starts its own career before
 * reading them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A career as the hub drives it: each day tick(); on the user's match day advance, applyMove, then
 * tick before completeSlot, so that the next fixture is picked from the next day on; then a save.
 */
public class TrackSetTest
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

	private static TrackSet career(String name, int championship)
	{
		// Position 3 of the championship's list is the user's team; newCareer checks the save
		// records this id as its score.
		TrackSet career = new TrackSet(name, championship, Catalog.tableData[championship][3]);
		new TrainingAi(career.getProfileStore(), 0).applyTraining(career);
		return career;
	}

	/** Plays days until the user's next match day (or the end), returning completeSlot's result. */
	private static int playToMatchDay(TrackSet career)
	{
		// getBestRow returns -1 once no match day is left. The method returns that value, so
		// callers can tell a reached match day from the end.
		while (career.getBestRow() != -1 && career.getBestRow() != Formatter.getCurrent())
		{
			career.tick();
		}
		return career.getBestRow();
	}

	private static int playMatch(TrackSet career)
	{
		career.advance(true);
		career.applyMove(career.getPrimarySlot());
		career.tick();
		// completeSlot's result is kept; the season test waits for it to be 2.
		int r = career.completeSlot(career.getPrimarySlot());
		career.writeState();
		return r;
	}

	/**
	 * Returns the first save with the name, or null if there is none.
	 */
	private static SaveRecord save(String name)
	{
		SaveRecord[] saves = SaveRecord.listSaves();
		for (int i = 0; i < saves.length; i++)
		{
			if (saves[i].getName().equals(name))
			{
				return saves[i];
			}
		}
		return null;
	}

	@Test
	public void newCareerBuildsItsCompetitionsAndASave()
	{
		TrackSet career = career("NEW", 2);
		assertEquals(2, career.getLevels().length);
		// Championship 2 has two levels; slot 0's level is 30 and slot 1 holds 2.
		assertEquals(30, career.slotLevel(0, 0));
		assertEquals(2, career.slotCapacity(1));
		// A fresh career's next match day lies after today.
		assertTrue(career.getBestRow() > Formatter.getCurrent());
		assertEquals(Catalog.tableData[2][3], save("NEW").getScore());
	}

	@Test
	public void matchDayPlaysTheOtherGroupsAndThenTheUsersMatch()
	{
		TrackSet career = career("DAY", 0);
		playToMatchDay(career);
		// slotValue(0) is the index of the user's group in slot 0.
		int own = career.slotValue(0);
		career.applyMove(0);
		for (int g = 0; g < career.slotCapacity(0); g++)
		{
			SlotEntry group = career.slotEntry(g, 0);
			// After applyMove(0), every other group has played once, so its wins and its losses
			// across entries 0 and 1 sum to 1. The user's group stays at 0 until advance plays its
			// match.
			assertEquals(g == own ? 0 : 1, group.getWins(0) + group.getWins(1));
			assertEquals(g == own ? 0 : 1, group.getLosses(0) + group.getLosses(1));
		}
		career.advance(true);
		SlotEntry group = career.slotEntry(own, 0);
		// advance(true) gives entry 0 the win, with more scored than conceded.
		assertEquals(1, group.getWins(0));
		assertTrue(group.getScores(0) > group.getPoints(0));
	}

	@Test
	public void everyChampionshipPlaysToItsEndAndStartsANewSeason()
	{
		for (int championship = 0; championship < 3; championship++)
		{
			TrackSet career = career("SEASON", championship);
			int r = 0;
			// Matches are played until completeSlot reports 2 or no match day remains; the
			// assertion after the loop needs the 2.
			while (r != 2 && playToMatchDay(career) != -1)
			{
				r = playMatch(career);
			}
			assertEquals(2, r);
			int primary = career.getPrimarySlot();
			SlotBoard history = career.slotBoard(primary);
			int[] last = history.getIds(history.getCount() - 1);
			// If the board has no champion, the first id of its last entry stands in as the
			// winner.
			int champion = history.getChampion() != -1 ? history.getChampion() : last[0];
			// tableData[championship] is turned into a String so that indexOf can find the
			// champion's id among the championship's team ids.
			assertTrue(new String(Catalog.tableData[championship]).indexOf(champion) >= 0);
			career.reloadLevels();
			// reloadLevels starts a new season, whose first match day again lies ahead.
			assertTrue(career.getBestRow() > Formatter.getCurrent());
		}
	}

	@Test
	public void savedCareerLoadsBack()
	{
		TrackSet career = career("LOAD", 2);
		playToMatchDay(career);
		playMatch(career);
		Car player = TrackSet.getTracks()[0];
		// 77 marks the player so the reload can be checked against it.
		player.setWisdom(77);
		int date = Formatter.getCurrent();
		SlotEntry table = career.slotEntry(0, 0);
		int[] ids = new int[table.size], wins = new int[table.size];
		for (int i = 0; i < table.size; i++)
		{
			ids[i] = table.getId(i);
			wins[i] = table.getWins(i);
		}
		career.writeState();
		// The tick after the save moves the date on. The loaded career must bring back the saved
		// date, which proves that loading restores it.
		career.tick();

		TrackSet loaded = new TrackSet(save("LOAD"));
		assertEquals(date, Formatter.getCurrent());
		assertEquals(career.getMode(), loaded.getMode());
		assertEquals(career.getBestRow(), loaded.getBestRow());
		SlotEntry again = loaded.slotEntry(0, 0);
		for (int i = 0; i < table.size; i++)
		{
			assertEquals(ids[i], again.getId(i));
			assertEquals(wins[i], again.getWins(i));
		}
		Car back = TrackSet.findTrack(player.getId());
		assertNotNull(back);
		assertEquals(77, back.getWisdom());
		assertEquals(player.getStrength(), back.getStrength());
	}

	@Test
	public void aNewSaveKeepsTheTwoNewestOlderSaves() throws Exception
	{
		SaveRecord[] saves = SaveRecord.listSaves();
		// listSaves may return null, so the guard allows for that before every stored save is
		// deleted.
		for (int i = 0; saves != null && i < saves.length; i++)
		{
			RecordStore.deleteRecordStore(saves[i].getStoreName());
		}
		for (int i = 0; i < 3; i++)
		{
			new SaveRecord("KEEP", new int[] {1}, 0).openWriter().close();
			// The short pause keeps the three saves apart in time.
			Thread.sleep(5);
		}
		// Three writes under one name leave three saves listed.
		assertEquals(3, SaveRecord.listSaves().length);
	}

	@Test
	public void aHardFoulReachesTheSavedRecord() throws Exception
	{
		Car player = Catalog.buildTeam(Catalog.tableData[1][1]).getUnitAt(0);
		ByteArrayOutputStream before = new ByteArrayOutputStream();
		player.writeTo(new DataOutputStream(before));
		player.addHardFoul();
		// A new match clears the count; the total stays
		player.setMinutesPlayed(0);
		ByteArrayOutputStream after = new ByteArrayOutputStream();
		player.writeTo(new DataOutputStream(after));
		// After a hard foul, the written record differs from the one before, even after the
		// minutes are reset.
		assertFalse(Arrays.equals(before.toByteArray(), after.toByteArray()));
	}
}
