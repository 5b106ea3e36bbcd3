package unnamed;

import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * The career hub that a new or loaded career runs in: a menu of every career job over the
 * background, showing the team and the date, until the manager goes back to the front menu. The
 * menu ids are the cases of choose, which runs one job and returns false to leave.
 */
public final class Activity extends Screen
{
	private TrackSet career;
	private boolean isNew;
	private BackgroundView background = new BackgroundView();
	private ChoiceScreen menu;
	/**
	 * The team, league and club submenus of the menu ids 15 to 17.
	 */
	private ChoiceScreen[] groups;

	/**
	 * The owner is the screen below, which paints on as this one's backdrop.
	 */
	public Activity(TrackSet career, boolean isNew, Screen owner)
	{
		this.career = career;
		this.isNew = isNew;
		pickLineup();
		menu = menu(new String[] {GameText.text327, GameText.text320, GameText.text322, GameText.text324,
				GameText.text353, GameText.text355}, new int[] {0, 15, 16, 17, 13, 14}, new String[] {
				GameText.text328, GameText.text321, GameText.text323, GameText.text325, GameText.text354,
				GameText.text356});
		groups = new ChoiceScreen[] {
				menu(new String[] {GameText.text329, GameText.text337, GameText.text339, GameText.text351},
						new int[] {1, 5, 6, 12}, new String[] {GameText.text330, GameText.text338,
						GameText.text340, GameText.text352}),
				menu(new String[] {GameText.text331, GameText.text333, GameText.text335, GameText.text341,
						GameText.text343}, new int[] {2, 3, 4, 7, 8}, new String[] {GameText.text332,
						GameText.text334, GameText.text336, GameText.text342, GameText.text344}),
				menu(new String[] {GameText.text345, GameText.text347, GameText.text349},
						new int[] {9, 10, 11}, new String[] {GameText.text346, GameText.text348, GameText.text350})
		};
	}

	/**
	 * A squad without a full lineup of available players (every new or loaded career, a squad
	 * rebuilt by a hire or a sale, a starter injured) gets one picked for it, so that the lineup
	 * screen and the match see five starters.
	 */
	private void pickLineup()
	{
		Squad squad = career.getProfileStore();
		int[] lineup = squad.getSlots();
		for (int i = 0; i < lineup.length; i++)
		{
			if (lineup[i] == -1 || TrackSet.hasEntry(squad.getUnitAt(lineup[i]).getId()))
			{
				new TrainingAi(squad, 0).applyTraining(career);
				break;
			}
		}
	}

	/**
	 * A docked menu short enough for the screen, with a description of each entry.
	 */
	private static ChoiceScreen menu(String[] labels, int[] ids, String[] descriptions)
	{
		ChoiceScreen menu = new ChoiceScreen(labels, ids, "font-general", 33, 0);
		menu.setChoices(descriptions);
		return menu;
	}

	/**
	 * A new career opens with the lineup screen; then the menu runs its jobs until one leaves.
	 */
	protected final void runLoop()
	{
		active = true;
		Platform.playMusic("theme-b.mid", true);
		if (isNew)
		{
			new StarterSelectScreen(career, false, true).show();
		}
		do
		{
			menu.show();
		}
		while (choose(menu.getSelectedId()));
		active = false;
	}

	/**
	 * Runs the job of one menu id. Back (14), a cancel (-1) or any unknown id returns false, which
	 * leaves the career.
	 */
	final boolean choose(int id)
	{
		int slot = career.getPrimarySlot();
		switch (id)
		{
			case 0: // Continue until something happens
				while (!nextDay())
				{
				}
				break;
			case 1:
				pickLineup();
				new StarterSelectScreen(career, false, true).show();
				break;
			case 2:
				new LevelSelectScreen2(career, slot).show();
				break;
			case 3:
				if (career.slotBoard(slot).getCount() == 0)
				{
					TextView.showWithLabel(null, GameText.text326);
				}
				else
				{
					new LevelSelectScreen(career.slotBoard(slot), career.getMode(), career).show();
				}
				break;
			case 4:
				new CalendarScreen(career, slot, Formatter.getCurrent()).show();
				break;
			case 5:
				new TrainingScreen(career, null).show();
				break;
			case 6:
				showPlayers(career.getMode());
				break;
			case 7: // Teams of the own championships
				scout(new NameEntryScreen(career.getLevels()[0], career.getMode()));
				break;
			case 8: // Teams of the other countries
				scout(new NameEntryScreen(Catalog.teamBytes[career.getMode()]));
				break;
			case 9: // Sponsors offer less the more match days of the season are played
				int played = 0;
				while (played < career.slotTotal(slot) && career.slotRank(played, slot) < Formatter.getCurrent())
				{
					played++;
				}
				new ChallengeScreen(career.getProfileStore(), played, career.slotTotal(slot)).show();
				break;
			case 10:
				new GameScreen().show();
				break;
			case 11:
				new SettingsScreen().show();
				break;
			case 12:
				if (TrackSet.getSavedStates() == null)
				{
					TextView.showWithLabel(null, GameText.text359);
				}
				else
				{
					new ScoreListScreen(career, TrackSet.getSavedStates()).show();
				}
				break;
			case 13:
				career.writeState();
				TextView.showWithLabel(null, GameText.text358);
				break;
			case 15:
			case 16:
			case 17: // A submenu; cancelling it goes back to the menu
				groups[id - 15].show();
				return groups[id - 15].getSelectedId() == -1 || choose(groups[id - 15].getSelectedId());
			default:
				return false;
		}
		return true;
	}

	/**
	 * The season's end once no match of the team lies ahead (before any day passes, since a
	 * finished competition has no more days to play). Otherwise one day of the career, unless the
	 * team still has a match today: the day's other matches and, each week, the finance report and
	 * the training results. Then the team's match day, if it is today. Returns whether anything
	 * was shown.
	 */
	final boolean nextDay()
	{
		if (career.getBestRow() < Formatter.getCurrent())
		{
			endSeason();
			return true;
		}
		boolean shown = false;
		if (career.getBestRow() != Formatter.getCurrent())
		{
			shown = passDay();
		}
		if (career.getBestRow() == Formatter.getCurrent())
		{
			playMatch();
			shown = true;
		}
		return shown;
	}

	private boolean passDay()
	{
		int week = SaveData.seedB;
		career.tick();
		if (week == SaveData.seedB)
		{
			return false;
		}
		new SettingsScreen().show();
		// The week's signings are charged in this turn and shown in its report; the next week starts with none
		SaveData.hireCost = 0;
		new TrainingScreen(career, ArrowTable.mutate(career, false)).show();
		return true;
	}

	/**
	 * The team's match day: both lineups, then the match, watched live or simulated, and its box
	 * score (both inside advance). The day then ends, so the next match is picked from tomorrow on;
	 * the end of a stage shows its standings. The career is saved afterwards.
	 */
	private void playMatch()
	{
		int slot = career.getPrimarySlot();
		pickLineup();
		Squad home = career.getProfileStore();
		Squad away = Catalog.buildTeam(career.getBestValue());
		if (career.getBestCol() != career.getMode())
		{
			away = home;
			home = Catalog.buildTeam(career.getBestCol());
		}
		new TrainingAi(home == career.getProfileStore() ? away : home, 0).applyTraining(career);
		// Left goes back from the second sheet to the first
		for (int page = 0; page < 2; )
		{
			ResultScreen sheet = new ResultScreen(page == 0 ? home : away, page, career);
			sheet.show();
			page = sheet.getResult() == 1 ? page + 1 : 0;
		}
		career.advance(TextView.showPage(GameText.text357));
		career.applyMove(slot);
		passDay();
		if (career.completeSlot(slot) == 1)
		{
			new LevelSelectScreen(career.slotBoard(slot), career.getMode(), career).show();
		}
		career.writeState();
	}

	/**
	 * Shows each competition's rounds and champion, then starts the next season, which is saved
	 * as a new career record. A competition that recorded no round (the team had a bye in its
	 * group's last round) has nothing to show.
	 */
	private void endSeason()
	{
		for (int i = 0; i < career.getLevels().length; i++)
		{
			if (career.slotBoard(i).getCount() != 0)
			{
				new LevelSelectScreen(career.slotBoard(i), career.getMode(), career).show();
			}
		}
		TextView.showWithLabel(null, GameText.text360);
		career.reloadLevels();
	}

	/**
	 * Scouting: the team picked in picker, its roster sheet, then its players' cards.
	 */
	private void scout(NameEntryScreen picker)
	{
		picker.show();
		if (picker.getResult() == 2 && picker.getSelectedValue() != -1)
		{
			new StarterSelectScreen2(picker.getSelectedValue()).show();
			showPlayers(picker.getSelectedValue());
		}
	}

	/**
	 * The cards of a team's players, picked from its roster until backed out. An own player can be
	 * put on or taken off the transfer list; any other player can be hired.
	 */
	private void showPlayers(int team)
	{
		for (LevelMenuScreen roster = new LevelMenuScreen(team); ; roster = new LevelMenuScreen(team))
		{
			roster.show();
			if (roster.getResult() == -1)
			{
				return;
			}
			Squad squad = team == career.getMode() ? career.getProfileStore() : Catalog.buildTeam(team);
			Car[] units = squad.getUnits();
			for (int i = 0; i < units.length; i++)
			{
				if (units[i].getId() == roster.getResult())
				{
					new UnitInfoScreen(units[i], team == career.getMode(), true, squad, career.getMode(), career).show();
				}
			}
		}
	}

	public final void onHide()
	{
		if (active)
		{
			Platform.stopMusic();
		}
	}

	public final void onShow()
	{
		if (active)
		{
			Platform.playMusic("theme-b.mid", true);
		}
	}

	public final void paint(Graphics g)
	{
		background.paint(g);
		Fonts.select("font-general");
		Fonts.drawString(g, GameView.halfWidth, 2, -16777199,
				Catalog.teamNames[career.getMode()] + "~" + Formatter.formatCurrent());
	}
}
