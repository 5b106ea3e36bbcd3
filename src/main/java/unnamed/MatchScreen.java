/*
 * Runs one match screen on top of a MatchSimulator. The constructor builds a nested Panel layout:
 * a header with team names and scores, a block with the clock, round cells, a timer bar and two
 * counter rows, and a ten-row scrolling event log. runLoop shows the tactics screen first. Then,
 * once per frame, it handles the skip prompt or the in-game menu, or advances the simulator one
 * turn and refreshes every label, before repainting and sleeping for tempo milliseconds. handleKey
 * moves between the state codes on input, while onEvent and onSimpleEvent turn event codes into
 * log entries and state changes. The state field is shared by all of these, and the playing step
 * and handleKey both lock on this.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MatchScreen extends com.norderio.framework.seed.v2r4.Screen {

	/**
	 * State codes kept in state. The constructor sets 1, which none of these match, until runLoop
	 * begins. STATE_MENU means a modal screen is on top, so paint draws the overlay and handleKey
	 * has no branch for it and ignores keys.
	 */
	private static final int STATE_INITIAL_PAUSE = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_ENDED = 4;
	private static final int STATE_MENU = 5;

	private int state;

	private BackgroundView background;
	private SoftKeyBar menu;
	private Overlay overlay;

	private Panel rootPanel;
	private ScrollPane eventScroll;

	private Panel[] scorePanels;
	private Panel roundPanel;
	private Panel foulsPanel;
	private Panel timeoutsPanel;
	private Panel timePanel;
	private Panel eventList;

	private ProgressBar timerBar;

	private Color[] colors;
	private Squad[] teams;
	private TrackSet session;
	private MatchSimulator clock;

	/**
	 * Index into teams of the side whose group size equals the session mode: 0 if the first
	 * opponent matches, otherwise 1. The menu's time check and the lineup prompt in onEvent use
	 * this side.
	 */
	private int homeIndex;
	/**
	 * Set by key 6 while paused and consumed by runLoop, which builds and shows the in-game menu
	 * on the next frame.
	 */
	private boolean menuRequested;
	private boolean menuDone;
	private boolean finished;
	private boolean started;
	/**
	 * Cleared while the lineup dialog is up, so onHide and onShow leave the music and the state
	 * alone during that dialog.
	 */
	private boolean visible;
	/**
	 * Set by event 31; refreshRounds then highlights the extra-round cell at index roundCount
	 * instead of a regular round.
	 */
	private boolean reversed;
	private boolean overtime;
	private int startHour;
	private int roundCount;
	private int matchIndex;
	/**
	 * Key 7 sets paused. runLoop then asks the skip prompt once (confirmed stops it asking again),
	 * and on yes pendingEvent becomes 26 so the playing step runs the simulator to the end.
	 */
	private boolean paused;
	private int pendingEvent;
	/**
	 * Milliseconds slept per frame, read from the session at start and written back at the end;
	 * handleKey keeps it between 50 and 500.
	 */
	private int tempo;
	private com.norderio.framework.seed.v2r4.ElapsedTimer frameTimer;
	private boolean confirmed;
	private SpriteSheet skin = null;

	public MatchScreen(Squad opponent0, Squad opponent1, int matchIndex, TrackSet session) {
		super();

		this.session = session;
		this.matchIndex = matchIndex;
		this.teams = new Squad[] { opponent0, opponent1 };
		this.clock = new MatchSimulator(this, opponent0, opponent1, this.matchIndex, this.session);
		// For example, if opponent1's group size equals the mode and opponent0's does not,
		// homeIndex is 1.
		this.homeIndex = this.session.getMode() == opponent0.getGroupSize() ? 0 : 1;

		this.background = new BackgroundView();
		this.menu = new SoftKeyBar();
		this.overlay = new Overlay();

		// Palette by index: 0 for team 0 cells, 1 for team 1 cells, 2 for inactive round cells and
		// neutral log entries, 3 for the highlighted round.
		this.colors =
			new Color[] {
				Color.createColor(6729429),
				Color.createColor(9395928),
				Color.createColor(6316128),
				Color.createColor(13672448) };

		skin = new SpriteSheet("view-match.is");

		rootPanel = new Panel(1, 3);
		rootPanel.setBorder(new DividerItem(4, 2, 0));
		rootPanel.setFixedSize(true);
		rootPanel.resetContentOffset(0, 0);

		Panel headerRow = new Panel(2, 2);
		Panel scoreLeft = new Panel(2, 1);
		Panel scoreRight = new Panel(2, 1);

		headerRow.setCell(0, 0, new TextItem(teams[0].getName(), "font-general"));
		headerRow.setCell(1, 0, new TextItem(teams[1].getName(), "font-general"));
		headerRow.setCellValue(0, 0, 33);
		headerRow.setCellValue(1, 0, 34);

		scorePanels = new Panel[] { new Panel(1, 1), new Panel(1, 1)};

		com.norderio.framework.seed.v2r4.Fonts.select("font-big-numbers");
		// Width of three digits plus a space in the score font, used as a fixed column width so a
		// score of up to three digits does not resize the header.
		int i = com.norderio.framework.seed.v2r4.Fonts.stringWidth("000 ");
		
		scorePanels[0].fixColumnWidth(0,i);
		scorePanels[0].setCell(0,0,new TextItem("0","font-big-numbers"));
		scorePanels[0].setBorder(new DividerItem(SkinRegistry.loader.get("scoreboard-skin.is"), 0, null, 0));
		scorePanels[0].setCellBackground(0, 0, colors[0]);
		scorePanels[0].setFixedSize(true);
		scoreLeft.setCell(1, 0, scorePanels[0]);

		scorePanels[1].fixColumnWidth(0,i);
		scorePanels[1].setCell(0,0,new TextItem("0","font-big-numbers"));
		scorePanels[1].setBorder(new DividerItem(SkinRegistry.loader.get("scoreboard-skin.is"), 0, null, 0));
		scorePanels[1].setCellBackground(0, 0, colors[1]);
		scorePanels[1].setFixedSize(true);
		scoreRight.setCell(0, 0, scorePanels[1]);

		// Each score panel gets a frame chosen by that team's group size, left of the score for
		// team 0 and right of it for team 1, mirroring the header. If dockedMenuSkin is null, that
		// cell stays empty.
		if (SkinRegistry.dockedMenuSkin != null) {
			scoreLeft.setCell(0, 0,
					new FrameView(SkinRegistry.dockedMenuSkin, teams[0].getGroupSize()));
		}

		if (SkinRegistry.dockedMenuSkin != null) {
			scoreRight.setCell( 
					1,
					0,
					new FrameView( SkinRegistry.dockedMenuSkin,
					teams[1].getGroupSize()));
		}

		scoreLeft.fixColumnToContent(1);
		scoreRight.fixColumnToContent(0);

		scoreLeft.setCellValue(0, 0, 33);
		scoreRight.setCellValue(1, 0, 34);
		scoreLeft.setFixedSize(true);
		scoreRight.setFixedSize(true);

		headerRow.setCell(0, 1, scoreLeft);
		headerRow.setCell(1, 1, scoreRight);
		headerRow.fixRowToContent(1);
		headerRow.setFixedSize(true);
		headerRow.setBorder(new DividerItem(4, 2, 2));
		rootPanel.setCell(0, 0, headerRow);
		rootPanel.fixRowToContent(0);

		// Both values come from tables indexed by matchIndex. A startHour of 10, say, gives the
		// label " 10:00 " and a bar maximum of 600, which the playing step later sets from the
		// simulator's remaining seconds.
		startHour = LayoutTables.periodMinutes[matchIndex];
		roundCount = LayoutTables.periodCounts[matchIndex];

		timePanel = new Panel(2, 1);
		timePanel.setCell(0, 0, new TextItem(" " + startHour + ":00 ", "font-big"));
		timePanel.setCellBackground(0, 0, Color.createColor(47104));
		timePanel.fixColumnToContent(0);

		Panel roundsBlock = new Panel(1, 2);
		// One cell per regular round, then the overtime label at index roundCount and the
		// overtime-round label at roundCount + 1; only the first round starts highlighted.
		roundPanel = new Panel(roundCount + 2, 1);
		roundPanel.setBorder(new DividerItem(0, 0, 2));

		for (i = 0; i < roundCount; i++) {
			roundPanel.setCell(i, 0, new TextItem("" + (i + 1), "font-big"));
			roundPanel.setCellBackground(i, 0, colors[i == 0 ? 3 : 2]);
		}

		roundPanel.setCell(roundCount, 0, new TextItem(Texts.overtimeLabel, "font-big"));
		roundPanel.setCellBackground(roundCount, 0, colors[2]);
		roundPanel.setCell(roundCount + 1, 0, new TextItem(Texts.overtimeRoundLabel, "font-big"));
		roundPanel.setCellBackground(roundCount + 1, 0, colors[2]);
		roundPanel.setFixedSize(true);

		timerBar = new ProgressBar(47104, 65280);
		timerBar.setMaximum(startHour * 60);
		timerBar.setValue(startHour * 60);
		timerBar.setHeight(8);

		roundsBlock.setCell(0, 0, roundPanel);
		roundsBlock.setCell(0, 1, timerBar);
		roundsBlock.fixRowToContent(0);
		roundsBlock.setBorder(new DividerItem(0, 2, 0));
		roundsBlock.setFixedSize(true);

		timePanel.setCell(1, 0, roundsBlock);
		timePanel.setBorder(new DividerItem(0, 0, 2));
		timePanel.fixRowToContent(0);
		timePanel.setFixedSize(true);

		foulsPanel = new Panel(3, 1);
		foulsPanel.setCell(1, 0, new TextItem(Texts.foulsLabel, "font-general"));
		foulsPanel.fixRowToContent(0);

		foulsPanel.setCell(0, 0, new TextItem(" 0 ", "font-general"));
		foulsPanel.setCellBackground(0, 0, colors[0]);
		foulsPanel.setCell(2, 0, new TextItem(" 0 ", "font-general"));
		foulsPanel.setCellBackground(2, 0, colors[1]);
		foulsPanel.setBorder(new DividerItem(0, 0, 10));
		foulsPanel.setFixedSize(true);

		timeoutsPanel = new Panel(3, 1);
		timeoutsPanel.setCell(1, 0, new TextItem(Texts.timeLabel, "font-general"));
		timeoutsPanel.fixRowToContent(0);
		timeoutsPanel.setCell(0, 0, new TextItem(" " + teams[0].getTime() + " ", "font-general"));
		timeoutsPanel.setCellBackground(0, 0, colors[0]);
		timeoutsPanel.setCell(2, 0, new TextItem(" " + teams[1].getTime() + " ", "font-general"));
		timeoutsPanel.setCellBackground(2, 0, colors[1]);
		timeoutsPanel.setBorder(new DividerItem(0, 0, 10));
		timeoutsPanel.setFixedSize(true);

		// Both label columns take the wider of the two labels, so the counters of the fouls and
		// time rows line up.
		int d = Math.max(foulsPanel.getCell(1, 0).getPreferredWidth(), timeoutsPanel.getCell(1, 0).getPreferredWidth());
		foulsPanel.fixColumnWidth(1, d);
		timeoutsPanel.fixColumnWidth(1, d);


		Panel opponents = new Panel(1, 3);

		opponents.setCell(0, 0, timePanel);
		opponents.setCell(0, 1, foulsPanel);
		opponents.setCell(0, 2, timeoutsPanel);
		opponents.fixRowToContent(0);
		opponents.fixRowToContent(1);
		opponents.fixRowToContent(2);
		opponents.setFixedSize(true);
		opponents.setBorder(new DividerItem(0, 2, 0));

		ScrollPane leftScroll = new ScrollPane(opponents);

		leftScroll.setFixedSize(true);
		leftScroll.setBorder(new DividerItem(SkinRegistry.loader.get("generic-box-skin.is"), 0, null, 0));
		rootPanel.setCell(0, 1, leftScroll);
		rootPanel.fixRowToContent(1);
		

		// Ten fixed rows; addEvent always inserts at row 0 and pushes older entries down.
		eventList = new Panel(1, 10);
		eventList.setBorder(new DividerItem(2, 1, 0));
		eventList.setLayoutMode(9);
		eventList.setFixedSize(true);
		eventList.setAlignment(12);

		eventScroll = new ScrollPane(eventList);
		eventScroll.setAlignment(12);
		eventScroll.setSkin(SkinRegistry.loader.get("scroll-bar-skin.is"), 0);
		eventScroll.setFixedSize(true);
		eventScroll.setBorder(new DividerItem(SkinRegistry.loader
				.get("generic-box-skin.is"), 0, null, 0));
		rootPanel.setCell(0, 2, eventScroll);

		menu.setCenterMode(false);

		frameTimer = new com.norderio.framework.seed.v2r4.ElapsedTimer();
		state = 1;
		started = false;
	}

	/**
	 * Resets the per-match flags, prepares the simulator and opens tactics before the loop. The
	 * loop ends only after a frame in which finished has become true, either from a key in the
	 * ended state or from onEvent while skipping.
	 */
	protected final void runLoop() {
		
		reversed = false;
		paused = false;
		confirmed = false;
		overtime = false;
		tempo = session.getTempo();
		clock.setUp();
		setState(STATE_INITIAL_PAUSE);
		visible = true;
		finished = false;
		// STATE_MENU is held while the tactics screen is shown so render draws the overlay instead
		// of the soft keys.
		state = STATE_MENU;
		showTactics();
		state = STATE_INITIAL_PAUSE;



		while (true) {
			frameTimer.restart();

			// The prompt is asked once per pause request. A no answer clears paused and restores
			// the state that was saved before the prompt.
			if (paused && !confirmed) {
				boolean flag;
				int temp = state;
				state = STATE_MENU;

				flag = TextView.showPage(Texts.skipPrompt);

				if (flag) {
					confirmed = true;
					pendingEvent = 26;
					setState(STATE_PLAYING);
				} else {
					paused = false;
					state = temp;
				}
			}

			// The menu repeats until an option closes it, with state held at STATE_MENU while it
			// is open. Afterwards the screen always returns to the initial pause.
			if (menuRequested) {

				ChoiceScreen menu = null;
				// The first option (id 0) is offered only while the home side has time left or
				// during overtime. Its label reads start before the match has started, the
				// overtime option in overtime, and next turn otherwise.
				if (teams[homeIndex].getTime() > 0 || overtime) {
					menu = new ChoiceScreen(new String[] {
							!started ? Texts.startOption : overtime ? Texts.overtimeOption : Texts.nextTurnOption,
							Texts.lineupOption, Texts.moreOption }, new int[] { 0, 1, 2 }, "font-big", 33, 0);
				} else {
					menu = new ChoiceScreen(new String[] {Texts.lineupOption, Texts.moreOption }, new int[] { 1, 2 }, "font-big", 33, 0);
				}

				menu.setTextVisible(false);

				menuDone = false;
				int option;
				do {
					state = STATE_MENU;
					menu.show();
					option = menu.getSelectedId();

					switch (option) {
					// No break here: after the lineup dialog closes, control falls into the back
					// case and the menu is closed too.
					case 1: // Dialog
						showLineup();
					case -1: // Back
						menuDone = true;
						break;

					// Outside overtime, a turn needs a positive count in the profile store; with
					// none, a message is shown and the menu stays open. In overtime the turn is
					// always granted and overtime is cleared.
					case 0: // New turn!
						if (!overtime) {
							if (session.getProfileStore().getTime() > 0) {
								useTimeout();
							} else {
								state = STATE_MENU;
								TextView.showWithLabel(null,
										Texts.noTicketsMessage);
								state = STATE_INITIAL_PAUSE;
							}
						} else {
							useTimeout();
							overtime = false;
						}
						menuDone = true;
						break;

					case 2:
						TextView.showWithText(null,
								Texts.moreMessage);
						break;

					}
					refreshTimeouts();
					visible = true;
				} while (!menuDone);
				menuRequested = false;
				state = STATE_INITIAL_PAUSE;
				visible = true;
			} else if (state == STATE_PLAYING) {
				synchronized (this) {

					// State is checked again inside the lock because handleKey, which locks on the
					// same object, may have changed it after the outer check.
					if (state == STATE_PLAYING) {
						if (!paused)
							clock.playTurn();
						else {
							// After a confirmed skip, both sides get mode 0 and the simulator
							// plays to the end in one step instead of playing a single turn.
							if (pendingEvent == 26) {
								clock.sides[0].setMode(0);
								clock.sides[1].setMode(0);
								clock.playToEnd();
							}
						}
					}

					scorePanels[0].setCell(0, 0, new TextItem("" + teams[0].getSpent(), "font-big-numbers"));
					scorePanels[1].setCell(0, 0, new TextItem("" + teams[1].getSpent(), "font-big-numbers"));

					foulsPanel.setCell(0, 0, new TextItem("" + teams[0].getRounds(), "font-general"));
					foulsPanel.setCell(2, 0, new TextItem("" + teams[1].getRounds(), "font-general"));
					refreshTimeouts();

					// The remaining seconds are split into a two-digit clock. For example, 125
					// gives "2" and "5", padded to "02:05". A negative value such as -3 gives 0
					// and -3, each clamped to 0, so the clock shows "00:00".
					String minutes = "" + Math.max(clock.getEnergy() / 60, 0);
					String seconds = "" + Math.max(clock.getEnergy() % 60, 0);

					minutes = minutes.length() == 1 ? "0" + minutes : minutes;
					seconds = seconds.length() == 1 ? "0" + seconds : seconds;

					timePanel.setCell(0, 0, new TextItem(" " + minutes + ":" + seconds + " ", "font-big"));
					timerBar.setValue(clock.getEnergy());
				}
			}

			com.norderio.framework.seed.v2r4.GameView.flushRepaint();

			// The timer was restarted at the top of the frame. A larger tempo therefore means
			// fewer simulator turns per second.
			frameTimer.sleepFor(tempo);

			if (finished)
				break;
		}

		session.setTempo(tempo);
		
	}

	/**
	 * Stops the music and drops back to the initial pause when the screen is hidden, but only
	 * while visible, so the lineup dialog does not trigger it. Any exception from setState is
	 * swallowed.
	 */
	public final void onHide() {
		if (visible) {
			com.norderio.framework.seed.v2r4.Platform.stopMusic();

			try {

				setState(STATE_INITIAL_PAUSE);
			} catch (Exception e) {
			}
		}
	}

	public final void onShow() {
		if (visible)
			com.norderio.framework.seed.v2r4.Platform.playMusic("theme-b.mid", true);
	}

	public final void paint(Graphics g) {
		// Background
		background.paint(g);

		// Resized on every paint to the full view minus the soft-key height, so the layout follows
		// any change in view size.
		rootPanel.setSize(com.norderio.framework.seed.v2r4.GameView.width,
				com.norderio.framework.seed.v2r4.GameView.height - menu.getKeyHeight());
		rootPanel.paint(g);
		// Soft keys, or the overlay while a menu is open
		if (state != STATE_MENU)
			menu.paint(g);
		else

			Overlay.paint(g);
	}

	/**
	 * Synchronized with the playing step in runLoop. Keys 6, 5 and 7 open the menu, start play or
	 * request a skip while paused; during play, 6 and 7 change tempo and 5 pauses; in the ended
	 * state, 5 or 7 finishes.
	 */
	public final synchronized void handleKey(int key) {
		if (state == STATE_INITIAL_PAUSE) {
			switch (key) {
			case 6:
				menuRequested = true;
				break;
			case 5:

				setState(STATE_PLAYING);
				break;
			case 7:
				paused = true;
				break;
			case 16384:
				eventScroll.scrollNext(10);
				break;
			case 12288:
				eventScroll.scrollPrev(10);
				break;
			}
		} else if (state == STATE_PLAYING) {
			if (key == 6) {
				// Tempo rises or falls in steps of 100 and is clamped. For example, 450 + 100
				// becomes 500, and 120 - 100 = 20 becomes 50. The soft keys are then rebuilt so a
				// limit hides its option.
				if ((tempo += 100) > 500)
					tempo = 500;

				updateMenuOptions();

			} else if (key == 5) {
				setState(STATE_INITIAL_PAUSE);
			} else if (key == 7) {
				if ((tempo -= 100) < 50)
					tempo = 50;

				updateMenuOptions();

			}
		} else if (state == STATE_ENDED) {
			if (key == 7 || key == 5)
				finished = true;
		}
	}

	public final void handlePointer(int x, int y) {
		// A touch on the soft-key bar maps to that key's code; anywhere else, the row position is
		// turned into a key code by tileFlags.
		int key = menu.hitsKey(x, y) ? menu.keyAt(x, y) : BackgroundView
				.tileFlags(y, false);

		handleKey(key);
	}

	/**
	 * Stores the new state, sets the soft keys for it, and always recolours the round cells at the
	 * end. Entering play marks the match as started and clears overtime.
	 */
	private void setState(int state) {
		this.state = state;

		switch (state) {
		case STATE_INITIAL_PAUSE:
			menu.setKeys(0, 7, 8);
			break;

		case STATE_PLAYING:
			if (!started) {
				started = true;
			}

			overtime = false;
			updateMenuOptions();
			refreshRounds();
			break;

		case STATE_ENDED:
			menu.setKeys(-1, -1, 5);
			menu.setCenterMode(true);
			break;
		}

		refreshRounds();
	}

	private void updateMenuOptions() {
		// The left option (12) is offered only below the 500 cap and the right option (13) only
		// above the 50 floor; at a limit, -1 is passed in its place.
		menu.setKeys((tempo < 500) ? 12 : -1, 9, (tempo > 50) ? 13
				: -1);
	}

	/**
	 * visible is false while the dialog is open, so onHide and onShow do nothing during it. The
	 * earlier value is restored afterwards rather than set to true.
	 */
	private void showLineup() {
		boolean temp = visible;
		StarterSelectScreen dialog = new StarterSelectScreen(session, true, true);
		visible = false;
		dialog.show();
		visible = temp;
	}

	private void showTactics() {
		OptionsScreen tactics = new OptionsScreen(session);
		tactics.open();
	}

	/**
	 * Takes one unit from the profile store's time only outside overtime and once the match has
	 * started, then opens the tactics screen in both cases.
	 */
	private void useTimeout() {
		if (!overtime) {
			if (started)
				session.getProfileStore().setTime(
						session.getProfileStore().getTime() - 1);
		}
		showTactics();
	}

	private void addEvent(String text, int team, int event) {
		// Shift the existing entries down one row
		for (int i = 10; --i > 0;) {
			Widget temp = eventList.getCell(0,
					i - 1);
			eventList.setCell(0, i - 1, (Widget) null);
			eventList.setCell(0, i, temp);
		}

		Panel eventInfo = new Panel(2, 1);

		TextItem textItem = new TextItem(text, "font-general");

		// Border colours use the same values as colors[0], colors[1] and colors[2]: team 0, team
		// 1, and anything else, including the -1 that onSimpleEvent passes.
		int borderColorDark = (team == 0) ? 6729429
				: ((team == 1) ? 9395928 : 6316128);

		textItem.setFixedSize(true);
		textItem.setAlignment(33);
		eventInfo.setLayoutMode(9);
		eventInfo.setFixedSize(true);
		eventInfo.setBackground(team >= 0 ? colors[team] : colors[2]);
		eventInfo
				.setBorder(new DividerItem(2, 0, 4, borderColorDark, borderColorDark));
		eventInfo.setCell(0, 0, textItem);

		// Frame of the event's icon in the match sprite sheet
		int icon = -1;
		// Maps an event code to a frame in view-match.is; events not listed keep -1 and get no
		// icon cell.
		switch (event) {
		case 1:
			icon = 4;
			break;
		case 3:
			icon = 5;
			break;
		case 4:
		case 5:
		case 6:
			icon = 6;
			break;
		case 10:
			icon = 2;
			break;
		case 11:
			icon = 1;
			break;
		case 12:
			icon = 0;
			break;
		case 13:
			icon = 3;
			break;
		case 14:
			icon = 7;
			break;
		}

		if(icon >= 0)
			eventInfo.setCell(1, 0, new FrameView(skin,icon));
		
		eventInfo.fixColumnToContent(1);
		eventList.setCell(0, 0, eventInfo);
		eventList.onLayout();

	}

	private void refreshTimeouts() {
		timeoutsPanel.setCell(0, 0, new TextItem(" " + teams[0].getTime() + " ", "font-general"));
		timeoutsPanel.setCell(2, 0, new TextItem(" " + teams[1].getTime() + " ", "font-general"));
	}

	/**
	 * The current regular round is roundCount minus the simulator's stage. For example, with 4
	 * rounds and stage 3, round is 1: cell 0 goes grey and cell 1 is highlighted. The
	 * overtime-round cell is highlighted only while overtime is set, and in the ended state every
	 * cell is grey.
	 */
	private void refreshRounds() {
		if (state != STATE_ENDED) {
			roundPanel.setCellBackground(roundCount + 1, 0, colors[overtime ? 3 : 2]);

			int round = roundCount - clock.getStage();
			if (!reversed) {
				if (round > 0) {
					roundPanel.setCellBackground(round - 1, 0, colors[2]);
				}
				roundPanel.setCellBackground(round, 0, colors[3]);
			} 
			else {
				// Once reversed, play sits on the extra-round cell at index roundCount. The last
				// regular cell goes grey only when the countdown reaches roundCount.
				if (round == roundCount) {
					roundPanel.setCellBackground(roundCount - 1, 0, colors[2]);
				}
				roundPanel.setCellBackground(roundCount, 0, colors[3]);
			}
		} else {
			for (int i = roundPanel.getColumns(); --i >= 0;) {
				roundPanel.setCellBackground(i, 0, colors[2]);
			}
		}
	}

	/**
	 * While skipping, a pending 26 only marks the loop finished and a pending 25 returns to the
	 * pause; no log entry is written. Otherwise the acting unit is found through the player's
	 * active indices. Each event's text is GameText.texts[event + 231], placed before the unit
	 * name in the first group of events and after it in the second.
	 */
	public final void onEvent(int event, int player, int position) {

		String msg = "";
		Car car = null;

		if (paused) {
			if (pendingEvent == 26) {
				finished = true;
				return;
			} else if (pendingEvent == 25) {
				started = false;
				setState(STATE_INITIAL_PAUSE);
				refreshRounds();
				return;
			}
		} else {
			if (player != -1 && position != -1) {
				car = teams[player].getUnitAt(teams[player]
						.getActiveIndices()[position]);
			}
			
			switch (event) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 11:
			case 12:
			case 13:
			case 14:
			case 28:
				if (car != null)
					msg = GameText.texts[event + 231] + car.getName();
				break;

			case 7:
			case 10:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 27:
			case 30:
				if (car != null)
					msg = car.getName() + GameText.texts[event + 231];

				// For the home side, events 7 and 30 show their message as a modal page and then
				// the lineup screen, saving and restoring state around the page.
				if (player == homeIndex) {
					if (event == 7
							|| event == 30) {
						int previousState = state;
						visible = true;
						state = STATE_MENU;
						TextView.showWithLabel(null, msg);
						visible = false;
						state = previousState;
						showLineup();
						visible = true;
					}
				}
				break;

			case 22:
			case 24:
			case 29:
				msg = GameText.texts[event + 231];
				break;

			// The message ends with the number of regular rounds left, computed as in
			// refreshRounds.
			case 25:
				started = false;
				setState(STATE_INITIAL_PAUSE);
				msg = GameText.texts[event + 231]
						+ (roundCount - clock.getStage());
				refreshRounds();
				break;

			case 26:
				setState(STATE_ENDED);
				msg = GameText.texts[event + 231];
				break;

			case 31:
				reversed = true;
				setState(STATE_INITIAL_PAUSE);
				msg = GameText.texts[event + 231];
				break;

			// Overtime announces the team named by player, so this event needs a valid player
			// index.
			case 33:
				overtime = true;
				setState(STATE_INITIAL_PAUSE);
				msg = GameText.texts[event + 231]
						+ teams[player].getName();
				break;
			}

			if (!msg.equals("")) {
				addEvent(msg, player, event);
			}
		}
	}
	
/**
 * Handles events that carry no player or unit, so the log entry uses the neutral colour. Unlike
 * onEvent, a pending 26 during a skip moves to the ended state instead of setting finished
 * directly.
 */
public final void onSimpleEvent(int event) {

	String msg = "";

	if (paused) {
		if (pendingEvent == 26) {
			setState(STATE_ENDED);
			refreshRounds();
			return;
		} else if (pendingEvent == 25) {
			started = false;
			setState(STATE_INITIAL_PAUSE);
			refreshRounds();
			return;
		}
	} else {

		switch (event) {
		case 22:
		case 29:
			msg = GameText.texts[event + 231];
			break;

		case 25:
			started = false;
			setState(STATE_INITIAL_PAUSE);
			msg = GameText.texts[event + 231]
					+ (roundCount - clock.getStage());
			refreshRounds();
			break;

		case 26:
			setState(STATE_ENDED);
			msg = GameText.texts[event + 231];
			break;

		case 31:
			reversed = true;
			setState(STATE_INITIAL_PAUSE);
			msg = GameText.texts[event + 231];
			break;
		}

		if (!msg.equals("")) {
			addEvent(msg, -1, event);
		}
	}
  }
}
