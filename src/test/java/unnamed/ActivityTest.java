package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.norderio.framework.seed.v2r4.AppLink;
import com.norderio.framework.seed.v2r4.Emulator;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Screen;

/**
 * The career hub and the front menu's saves, driven through the real screens: a second thread
 * presses the keys that answer each screen the job opens.
 */
public class ActivityTest
{
	/** What SplashScreen does before its menu: the display, the catalog, the skins and the texts. */
	@BeforeClass
	public static void boot() throws Exception
	{
		Emulator.start();
		if (AppLink.midlet == null)
		{
			AppLink.midlet = new AppLink();
			GameView.show();
		}
		GameTextLoader.load();
		Catalog.loadEntries();
		SkinRegistry.chooseSkinFiles();
	}

	private static Object field(String name) throws Exception
	{
		Field field = GameView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** The screen on top, or null while there is none or the hourglass blocks input. */
	private static Screen top() throws Exception
	{
		Method blocked = GameView.class.getDeclaredMethod("isInputBlocked");
		blocked.setAccessible(true);
		int depth = ((Integer) field("layerCount")).intValue();
		return depth == 0 || ((Boolean) blocked.invoke(null)).booleanValue() ? null : ((Screen[]) field("layers"))[depth - 1];
	}

	/**
	 * Runs job while another thread presses keys, as GameView passes them on: one key again and
	 * again, or several keys once each in turn. A key goes to the screen on top once it has stayed
	 * there for a while; one that the screen throws on, still being built, is pressed again.
	 */
	private static void pressing(Runnable job, final int... keys) throws Exception
	{
		final boolean[] done = new boolean[1];
		Thread presser = new Thread(() -> {
			Screen seen = null;
			long since = 0;
			for (int i = 0; !done[0] && i < keys.length; )
			{
				try
				{
					Thread.sleep(50);
					Screen top = top();
					if (top != seen)
					{
						seen = top;
						since = System.currentTimeMillis();
					}
					else if (top != null && System.currentTimeMillis() - since > 600)
					{
						since = System.currentTimeMillis();
						top.keyPressed(keys[i]);
						i += keys.length == 1 ? 0 : 1;
					}
				}
				catch (Exception e)
				{
				}
			}
		});
		presser.start();
		try
		{
			job.run();
		}
		finally
		{
			done[0] = true;
			presser.join();
		}
	}

	private static TrackSet career(String name)
	{
		return new TrackSet(name, 0, Catalog.tableData[0][0]);
	}

	/** Games the team has played in its group of the primary competition. */
	private static int played(TrackSet career)
	{
		int slot = career.getPrimarySlot();
		SlotEntry table = career.slotEntry(career.slotValue(slot), slot);
		int i = table.indexOf(career.getMode());
		return table.getWins(i) + table.getLosses(i);
	}

	/** A save of the career called name, other than the store otherThan. */
	private static SaveRecord save(String name, String otherThan)
	{
		SaveRecord[] saves = SaveRecord.listSaves();
		for (int i = 0; saves != null && i < saves.length; i++)
		{
			if (saves[i].getName().equals(name) && !saves[i].getStoreName().equals(otherThan))
			{
				return saves[i];
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void continueReachesTheFirstMatchDayAndRecordsItsResult() throws Exception
	{
		TrackSet career = career("FIRST");
		Activity hub = new Activity(career, true, null);
		int matchDay = career.getBestRow();
		assertEquals(0, played(career));
		pressing(() -> {
			while (Formatter.getCurrent() <= matchDay)
			{
				assertTrue(hub.choose(0));
			}
		}, 7);
		assertEquals(1, played(career));
		assertTrue(career.getBestRow() > matchDay);
	}

	/** Players who lose every match, so that the team goes out at the first stage that drops teams. */
	private static void weaken(Car[] players)
	{
		for (int i = 0; i < players.length; i++)
		{
			players[i].setMaxHp(1);
			players[i].setMaxMp(1);
			players[i].setShooting(1);
			players[i].setAccuracy(1);
			players[i].setSpeed(1);
			players[i].setStrength(1);
			players[i].setIntellect(1);
			players[i].setWisdom(1);
			players[i].setVitality(1);
			players[i].setPower(1);
			players[i].setDefenseRating(1);
			players[i].setHandling(1);
			players[i].setCourage(1);
			players[i].setSkill(1);
			players[i].setMorale(1);
			players[i].setGold(1);
			players[i].setPace(1);
		}
	}

	@Test(timeout = 600000)
	public void aTeamOutEarlyStartsItsNextSeasonInTheNextYear() throws Exception
	{
		TrackSet career = career("SEASON");
		Activity hub = new Activity(career, false, null);
		weaken(TrackSet.getTracks());
		String first = save("SEASON", null).getStoreName();
		int year = career.slotRank(0, 0) / 10000;
		int lastDay = career.slotRank(career.slotTotal(0) - 1, 0);
		int[] lastMatch = new int[1];
		pressing(() -> {
			while (save("SEASON", first) == null)
			{
				lastMatch[0] = career.getBestRow();
				hub.choose(0);
			}
		}, 7);
		assertTrue(lastMatch[0] < lastDay);
		assertTrue(Formatter.getCurrent() > lastDay);
		assertEquals(year + 1, career.slotRank(0, 0) / 10000);
		assertEquals(0, played(career));
		assertTrue(career.getBestRow() > Formatter.getCurrent());
	}

	@Test(timeout = 60000)
	public void aSavedCareerLoadsAsItWasSaved() throws Exception
	{
		TrackSet career = career("SAVED");
		Activity hub = new Activity(career, false, null);
		// The match day saves by itself; the day after it is saved from the menu
		pressing(() -> {
			while (played(career) == 0)
			{
				hub.choose(0);
			}
			career.tick();
			hub.choose(13);
		}, 7);
		int day = Formatter.getCurrent();
		career.tick();
		TrackSet loaded = new TrackSet(save("SAVED", null));
		assertEquals(day, Formatter.getCurrent());
		assertEquals("SAVED", loaded.getName());
		assertEquals(career.getMode(), loaded.getMode());
		assertEquals(1, played(loaded));
	}

	/** The newest save of the career called name, as the front menu lists it first. */
	private static TrackSet load(String name)
	{
		SaveRecord[] saves = SaveRecord.listSaves();
		SaveRecord newest = null;
		for (int i = 0; i < saves.length; i++)
		{
			if (saves[i].getName().equals(name) && (newest == null || saves[i].getStoreName().compareTo(newest.getStoreName()) > 0))
			{
				newest = saves[i];
			}
		}
		return new TrackSet(newest);
	}

	/** What the hub reads next: the team's next match, the date, and each competition's stage, dates, groups and history. */
	private static String state(TrackSet career)
	{
		String state = career.getBestRow() + " " + career.getBestCol() + " " + career.getBestValue() + " "
				+ career.getPrimarySlot() + " " + Formatter.getCurrent();
		for (int i = 0; i < career.getLevels().length; i++)
		{
			state += " | " + career.slotLevelId(i) + " " + career.slotMoves(i) + " " + career.slotRank(0, i) + " "
					+ career.slotRank(career.slotTotal(i) - 1, i);
			for (int g = 0; g < career.slotCapacity(i); g++)
			{
				state += " " + career.slotEntry(g, i).getId(0) + "/" + career.slotEntry(g, i).getWins(0);
			}
			SlotBoard history = career.slotBoard(i);
			state += " " + history.getCount() + " " + history.getChampion();
			for (int h = 0; h < history.getCount(); h++)
			{
				state += " " + history.getIds(h)[0];
			}
		}
		return state;
	}

	/** Saves and loads the career as the hub and the front menu do; the loaded one plays on. */
	private static TrackSet reload(TrackSet career)
	{
		career.writeState();
		String live = state(career);
		TrackSet loaded = load(career.getName());
		assertEquals(live, state(loaded));
		return loaded;
	}

	@Test(timeout = 180000)
	public void aLoadedCareerGoesOnAsTheSavedOne() throws Exception
	{
		TrackSet career = career("RELOAD");
		weaken(TrackSet.getTracks());
		playNextMatch(career, new Activity(career, false, null));
		// Mid-season
		TrackSet loaded = reload(career);
		Activity hub = new Activity(loaded, false, null);
		playNextMatch(loaded, hub);
		pressing(() -> {
			while (loaded.getBestRow() >= Formatter.getCurrent())
			{
				hub.choose(0);
			}
		}, 7);
		// Right after the season's last match: the loaded career closes the season
		TrackSet ended = reload(loaded);
		Activity next = new Activity(ended, false, null);
		pressing(() -> assertTrue(next.choose(0)), 7);
		assertTrue(ended.getBestRow() > Formatter.getCurrent());
		// Early in the next season
		playNextMatch(ended, next);
		TrackSet again = reload(ended);
		playNextMatch(again, new Activity(again, false, null));
	}

	@Test(timeout = 60000)
	public void theFrontMenuDeletesTheSelectedSave() throws Exception
	{
		career("DELETE");
		String store = SaveRecord.listSaves()[0].getStoreName();
		// Menu, down twice to Delete, confirm, close the message; menu, up to Exit, confirm
		pressing(() -> new MainScreen().show(), 6, 16384, 16384, 7, 7, 6, 12288, 7);
		SaveRecord[] saves = SaveRecord.listSaves();
		for (int i = 0; saves != null && i < saves.length; i++)
		{
			assertFalse(saves[i].getStoreName().equals(store));
		}
	}

	@Test(timeout = 60000)
	public void aTappedSaveIsTheOneTheBarDescribes() throws Exception
	{
		career("TAPPED");
		career("NEWEST");
		MainScreen front = new MainScreen();
		Thread shown = ScreenRig.show(front);
		front.paint(Image.createImage(GameView.width, GameView.height).getGraphics());
		Panel root = (Panel) ScreenRig.get(front, "rootPanel_b");
		OptionSelector list = (OptionSelector) ScreenRig.get(front, "saveSelector");
		front.pointerPressed(GameView.width / 2, root.getRowY(1) + list.itemOffset(1));
		String shownText = (String) ScreenRig.get(ScreenRig.get(front, "infoBar_b"), "scrollText");
		// Menu, up to Exit, confirm
		pressing(() -> {
			try
			{
				shown.join(20000);
			}
			catch (InterruptedException e)
			{
			}
		}, 6, 12288, 7);
		ScreenRig.end(shown);
		// Saves of one minute come in any order, but the two rows are of careers of other names
		String tapped = (String) ScreenRig.call(front, "describeSave", new Class[] {int.class}, new Object[] {1});
		assertEquals(tapped.replace('~', (char) 0x00b7), shownText);
	}

	@Test(timeout = 60000)
	public void everyViewerOfTheMenuOpensAndGoesBackToIt() throws Exception
	{
		Activity hub = new Activity(career("VIEWS"), false, null);
		// Lineup, standings, history, calendar, training, players, scouting at home and abroad,
		// sponsors, arena, finances, injuries, each with the key that leaves it
		int[] keys = {7, 7, 7, 6, 7, 6, 6, 6, 7, 7, 7, 7};
		for (int id = 1; id <= 12; id++)
		{
			final int job = id;
			pressing(() -> assertTrue(hub.choose(job)), keys[id - 1]);
		}
	}

	/** Scouting: first team, its roster sheet, first player, hire, yes, the message; back from the roster. */
	private static void signFirstScouted(Activity hub) throws Exception
	{
		pressing(() -> assertTrue(hub.choose(7)), 7, 7, 7, 6, 7, 7, 6);
	}

	@Test(timeout = 60000)
	public void scoutingHiresThePlayerPickedOnAnotherTeamsRoster() throws Exception
	{
		Activity hub = new Activity(career("HIRE"), false, null);
		int players = TrackSet.getTrackCount();
		signFirstScouted(hub);
		assertEquals(players + 1, TrackSet.getTrackCount());
	}

	/** The week's income less its costs other than signings, as the weekly report shows them. */
	private static int earnedLessSignings()
	{
		return SaveData.incomeA + SaveData.incomeB + SaveData.bonusC + SaveData.bonusD + SaveData.totalGain
				- SaveData.totalUpkeep - SaveData.fineA - SaveData.fineB;
	}

	/** Continues through the next weekly turn and its report; returns the balance's change. */
	private static int nextTurn(Activity hub) throws Exception
	{
		int week = SaveData.seedB;
		int balance = SaveData.balance;
		pressing(() -> {
			while (SaveData.seedB == week)
			{
				assertTrue(hub.choose(0));
			}
		}, 7);
		return SaveData.balance - balance;
	}

	@Test(timeout = 120000)
	public void aSigningIsPaidForInTheNextWeeklyTurnOnly() throws Exception
	{
		Activity hub = new Activity(career("PAY"), false, null);
		signFirstScouted(hub);
		int price = SaveData.hireCost;
		assertTrue(price > 0);
		int change = nextTurn(hub);
		assertEquals(earnedLessSignings() - price, change);
		change = nextTurn(hub);
		assertEquals(earnedLessSignings(), change);
	}

	/** Continues to the team's next match day, answering every screen with key 7, through its box score. */
	private static void playNextMatch(TrackSet career, Activity hub) throws Exception
	{
		int before = played(career);
		pressing(() -> {
			while (played(career) == before)
			{
				assertTrue(hub.choose(0));
			}
		}, 7);
	}

	@Test(timeout = 120000)
	public void aMatchDayAfterAnInjuryAHireOrASalePlaysToItsBoxScore() throws Exception
	{
		TrackSet career = career("ROSTER");
		Activity hub = new Activity(career, false, null);
		Squad squad = career.getProfileStore();
		career.setSavedValue(squad.getUnitAt(squad.getSlots()[0]).getId(), 60, career.getMode());
		playNextMatch(career, hub);
		int players = TrackSet.getTrackCount();
		signFirstScouted(hub);
		Car hired = TrackSet.getTracks()[players];
		playNextMatch(career, hub);
		// The player on the sale list goes once a buyer's offer comes and is taken
		Car sold = TrackSet.getTracks()[0];
		sold.toggleFlag();
		pressing(() -> {
			while (TrackSet.getTrackCount() == players + 1)
			{
				SaveData.runTurn(career.getMode(), sold, career);
			}
		}, 7);
		playNextMatch(career, hub);
		assertEquals(hired, TrackSet.findTrack(hired.getId()));
		assertEquals(null, TrackSet.findTrack(sold.getId()));
	}

	@Test
	public void anUnknownMenuSymbolLeavesTheCareer()
	{
		assertFalse(new Activity(career("LEAVE"), false, null).choose(99));
	}
}
