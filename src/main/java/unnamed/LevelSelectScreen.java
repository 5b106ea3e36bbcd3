/*
 * Shows one page of a multi-page table at a time. Each row pairs a name from Catalog.teamNames
 * with four numbers from the SlotBoard for that page, and the row whose id equals currentLevel is
 * tinted. Key presses and taps only set flags. runLoop polls about every 99 ms, turns those flags
 * into page changes, rebuilds the title and table, and shows dialogs. paint places the page and
 * scroll arrows on each frame. The page index and the request, message and finished flags are the
 * state shared between the input handlers and the loop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends com.norderio.framework.seed.v2r4.Screen
{
	private SpriteSheet arrowSheet;
	private BackgroundView backgroundView;
	private SoftKeyBar touchPanel;
	private Overlay overlay;
	private Panel rootGrid;
	private Panel navBar;
	private Panel levelTable;
	private ScrollPane2 levelScroller;
	private FrameView upArrow;
	private FrameView downArrow;
	private FrameView leftArrow;
	private FrameView rightArrow;
	private int iconHeight;
	private int sampleWidth;
	private Color redTint;
	private Color greenTint;
	private Color blueTint;
	private int currentLevel;
	private SlotBoard levelData;
	private int levelCount;
	private int levelIndex;
	private boolean prevRequested;
	private boolean nextRequested;
	private boolean pendingMessage;
	private boolean errorPending;
	private boolean finished;
	private int extraIndex;
	/**
	 * Static so that levelTitle can read it; each new screen overwrites the value for every
	 * instance.
	 */
	private static int platformVariant;

	public LevelSelectScreen(SlotBoard slotboard, int currentLevel, TrackSet trackset)
	{
		this.currentLevel = currentLevel;
		this.levelData = slotboard;
		LevelSelectScreen.platformVariant = trackset.getPrimaryKind();

		// Kind 3 is mapped to 2 so that both use the same LayoutTables entry and the same titles.
		if(LevelSelectScreen.platformVariant == 3)
		{
			LevelSelectScreen.platformVariant = 2;
		}

		levelCount = this.levelData.getCount();
		// Opens on the last page.
		levelIndex = levelCount - 1;
		backgroundView = new BackgroundView();
		touchPanel = new SoftKeyBar();
		arrowSheet = new SpriteSheet("direction-arrows.is");
		overlay = new Overlay();
		redTint = Color.createAlphaColor(0xff0000, 128);
		greenTint = Color.createAlphaColor(0x00ff00, 128);
		blueTint = Color.createAlphaColor(0x0000ff, 128);
		touchPanel.setCenterMode(false);
		touchPanel.setRightKey(2);
		extraIndex = this.levelData.getChampion();

		// -1 means there is no extra entry; otherwise its message shows on the first loop pass.
		if(extraIndex != -1)
		{
			pendingMessage = true;
		}
		else
		{
			pendingMessage = false;
		}

		errorPending = false;

		// One column of six rows: 0 caption, 1 navigation bar, 2 column headers, 3 up arrow, 4
		// table scroller (set by buildLevelTable), 5 down arrow.
		rootGrid = new Panel(1, 6);
		rootGrid.setFixedSize(true);
		rootGrid.setBorder(new DividerItem(4, 4, 0));
		rootGrid.resetContentOffset(0, 0);
		rootGrid.setCell(0, 0, new Caption(Strings.standingsTitle));
		rootGrid.setCellValue(0, 0, 33);
		rootGrid.fixRowToContent(0);

		TextItem titleItem = new TextItem(LevelSelectScreen.levelTitle(levelIndex), "font-big");
		navBar = new Panel(3, 1);
		navBar.setFixedSize(true);
		leftArrow = new FrameView(arrowSheet, 3);
		rightArrow = new FrameView(arrowSheet, 1);

		// Arrows are placed only when another page or the extra message can be reached; paint
		// reapplies this rule on every frame.
		if(levelCount > 1 || extraIndex != -1)
		{
			navBar.setCell(0, 0, leftArrow);
			navBar.setCell(2, 0, rightArrow);
		}

		navBar.fixColumnToContent(0);
		navBar.fixColumnToContent(2);
		navBar.setCell(1, 0, titleItem);
		rootGrid.setCell(0, 1, navBar);
		rootGrid.fixRowToContent(1);

		TextItem nameHeader = new TextItem(Strings.columnName, "font-general");
		TextItem scoreHeader = new TextItem(Strings.columnWon, "font-general");
		TextItem timeHeader = new TextItem(Strings.columnLost, "font-general");
		TextItem livesHeader = new TextItem(Strings.columnPointsFor, "font-general");
		TextItem coinsHeader = new TextItem(Strings.columnPointsAgainst, "font-general");

		Panel colPanel;
		(colPanel = new Panel(5, 1)).setFixedSize(true);
		colPanel.setCell(0, 0, nameHeader);
		colPanel.setCell(1, 0, scoreHeader);
		colPanel.setCell(2, 0, timeHeader);
		colPanel.setCell(3, 0, livesHeader);
		colPanel.setCell(4, 0, coinsHeader);

		com.norderio.framework.seed.v2r4.Fonts.select("font-general");
		// The width of a space plus four digits fixes columns 1 to 4 in both the header and the
		// table, so the numbers line up under their headings.
		sampleWidth = com.norderio.framework.seed.v2r4.Fonts.stringWidth(" 8888");

		for (int n = 1; n < 5; n++)
		{
			colPanel.fixColumnWidth(n, sampleWidth);
		}

		Panel headerPanel;
		(headerPanel = new Panel(1, 1)).setBackground(Color.createColor(0x3030E0));
		// The header band is a fifth taller than its content; for example, 20 px of content gives
		// a 24 px row.
		headerPanel.setRowHeight(0, colPanel.getHeight() * 6 / 5);
		headerPanel.setCell(0, 0, colPanel);
		headerPanel.setCellValue(0, 0, 33);
		headerPanel.setBorder(new DividerItem(2));
		headerPanel.setFixedSize(true);
		rootGrid.setCell(0, 2, headerPanel);
		rootGrid.fixRowToContent(2);

		upArrow = new FrameView(arrowSheet, 0);
		// Used as the height of rows 3 and 5 while a scroll arrow is shown.
		iconHeight = upArrow.getHeight();
		// Has to run after sampleWidth and rootGrid are set up, because it reads the first and
		// writes row 4 of the second.
		buildLevelTable(levelIndex);
		downArrow = new FrameView(arrowSheet, 2);
	}

	/**
	 * Blocks until finished is set. A pass handles at most one page request; if both are set, prev
	 * goes first and next waits for the following pass.
	 */
	protected final void runLoop()
	{
		active = true;

		finished = false;
		prevRequested = false;
		nextRequested = false;

		do
		{
			if(prevRequested || nextRequested)
			{
				boolean dataChanged = false;

				if(prevRequested)
				{
					prevRequested = false;

					// Paging does not wrap: at either end the request only reopens the extra
					// message, if there is one.
					if(levelIndex > 0)
					{
						levelIndex--;
						dataChanged = true;
					}

					else
					{
						if(extraIndex != -1)
						{
							pendingMessage = true;
						}
					}
				}

				else
				{
					nextRequested = false;

					if(levelIndex < levelCount - 1)
					{
						levelIndex++;
						dataChanged = true;
					}

					else
					{
						if(extraIndex != -1)
						{
							pendingMessage = true;
						}
					}
				}

				// Only a real page change rebuilds the title and the table, and the table comes
				// with a new scroller.
				if(dataChanged)
				{
					TextItem titleItem2 = null;
					titleItem2 = new TextItem(LevelSelectScreen.levelTitle(levelIndex), "font-big");
					navBar.setCell(1, 0, titleItem2);
					rootGrid.setCell(0, 1, navBar);
					rootGrid.fixRowToContent(1);
					buildLevelTable(levelIndex);
				}
			}

			// The extra message takes priority; a pending notice waits for a later pass.
			if(pendingMessage)
			{
				int index = extraIndex;
				// The text is the label, then "~ ", then the name at extraIndex in
				// Catalog.teamNames.
				TextView.showWithLabel(null, new StringBuffer().append(Strings.championLabel).append("~ ").append(Catalog.teamNames[index]).toString());
				pendingMessage = false;
			}
			
			else
			{
				if(errorPending)
				{
					TextView.showWithText(Strings.noticeTitle, Strings.noticeText);
					errorPending = false;
				}
			}

			com.norderio.framework.seed.v2r4.GameView.refresh();
			com.norderio.framework.seed.v2r4.Platform.sleep(99L);
		}

		while(!finished);
	}

	/**
	 * active is set only once runLoop has started, so hiding or showing earlier leaves the music
	 * alone.
	 */
	public final void onHide()
	{
		if(active)
		{
			com.norderio.framework.seed.v2r4.Platform.stopMusic();
		}
	}
	
	public final void onShow()
	{
		if(active)
		{
			com.norderio.framework.seed.v2r4.Platform.playMusic("theme-b.mid", true);
		}
	}

	public final void paint(Graphics graphics)
	{
		backgroundView.paint(graphics);
		// A side arrow is hidden only at that end of the pages when there is no extra message,
		// which matches the paging rules in runLoop.
		navBar.setCell(0, 0, ((levelIndex <= 0) && (extraIndex == -1)) ? null : leftArrow);
		navBar.setCell(2, 0, ((levelIndex >= levelCount - 1) && (extraIndex == -1)) ? null : rightArrow);
		rootGrid.setSize(com.norderio.framework.seed.v2r4.GameView.width, com.norderio.framework.seed.v2r4.GameView.height - touchPanel.getBarHeight());
		int levelRows = levelTable.getRows();

		// Rows are refitted on every frame, so the scroller sees the current content heights.
		for(int n = 0; n < levelRows; n++)
		{
			levelTable.fixRowToContent(n);
		}

		// When the table overflows, rows 3 and 5 show an arrow only if more content lies that way;
		// at an edge the row's height drops to 0.
		if(levelScroller.needsVerticalScroll())
		{
			boolean scrolledTop = levelScroller.isAtTop();
			boolean scrolledEnd = levelScroller.isAtBottom();
			rootGrid.setRowHeight(3, (scrolledTop) ? 0 : iconHeight);
			rootGrid.setRowHeight(5, (scrolledEnd) ? 0 : iconHeight);
			rootGrid.setCell(0, 3, (scrolledTop) ? null : upArrow);
			rootGrid.setCell(0, 5, (scrolledEnd) ? null : downArrow);
		}
		
		else
		{
			rootGrid.setCell(0, 3, (Widget)null);
			rootGrid.setCell(0, 5, (Widget)null);
			rootGrid.fixRowToContent(3);
			rootGrid.fixRowToContent(5);
		}

		rootGrid.paint(graphics);

		// While a dialog is pending, the overlay takes the place of the soft key bar.
		if(pendingMessage || errorPending)
		{
			Overlay.paint(graphics);
		}
		
		else
		{
			touchPanel.paint(graphics);
		}
	}

	/**
	 * Codes 5 and 7 end runLoop and 6 queues the notice. The page codes only set flags for
	 * runLoop, while 12288 and 16384 scroll at once.
	 */
	public final void keyPressed(int keyCode)
	{
		switch(keyCode)
		{
			case 5:
			case 7:
			{
				finished = true;
				break;
			}

			case 6:
			{
				errorPending = true;
				break;
			}

			// previous page
			case 4096:
			{
				prevRequested = true;
				break;
			}

			// next page
			case 8192:
			{
				nextRequested = true;
				break;
			}

			case 12288:
			{
				levelScroller.pageUp();
				break;
			}

			case 16384:
			{
				levelScroller.pageDown();
				break;
			}
		}
	}

	public final void pointerPressed(int x, int y)
	{
		int rowTop = rootGrid.getRowY(1);
		int rowHeight = rootGrid.getRowHeight(1);
		int testKey = 0;

		// taps on the left or right third around the title row turn the page
		if((y > rowTop - rowHeight) && (y < rowTop + (rowHeight << 1)))
		{
			if(x < com.norderio.framework.seed.v2r4.GameView.width / 3)
			{
				testKey = 4096;
			}

			else
			{
				if(x > 2 * com.norderio.framework.seed.v2r4.GameView.width / 3)
				{
					testKey = 8192;
				}
			}
		}

		// Then the soft key bar and then BackgroundView.tileFlags are tried in that order. If all
		// three give 0, keyPressed receives 0, which matches no case.
		if(testKey == 0)
		{
			testKey = touchPanel.keyAt(x, y);
		}

		if(testKey == 0)
		{
			testKey = BackgroundView.tileFlags(y, false);
		}

		keyPressed(testKey);
	}

	/**
	 * Replaces the table and its scroller with new ones for page levelIndex. The five arrays are
	 * read for rows 0 to levels - 1.
	 */
	private void buildLevelTable(int levelIndex)
	{
		int levels = levelData.getClubCount(levelIndex);
		int[] levelNames = levelData.getIds(levelIndex);
		int[] highestScores = levelData.getWins(levelIndex);
		int[] bestTimes = levelData.getLosses(levelIndex);
		int[] totalLives = levelData.getScores(levelIndex);
		int[] totalCoins = levelData.getPoints(levelIndex);
		
		levelTable = new Panel(5, levels);

		for(int i = 1; i < 5; i++)
		{
			levelTable.fixColumnWidth(i, sampleWidth);
		}

		for(int i = 0; i < levels; i++)
		{
			TextItem nameLabel;
			(nameLabel = new TextItem(Catalog.teamNames[levelNames[i]], "font-general")).setFixedSize(true);
			TextItem hiScoreLabel = new TextItem("" + highestScores[i], "font-general");
			TextItem bestTimeLabel = new TextItem("" + bestTimes[i], "font-general");
			TextItem totalLivesLabel = new TextItem("" + totalLives[i], "font-general");
			TextItem totalCoinsLabel = new TextItem("" + totalCoins[i], "font-general");
			levelTable.setCell(0, i, nameLabel);
			levelTable.setCell(1, i, hiScoreLabel);
			levelTable.setCell(2, i, bestTimeLabel);
			levelTable.setCell(3, i, totalLivesLabel);
			levelTable.setCell(4, i, totalCoinsLabel);

			// highlight the current entry's row
			if(currentLevel == levelNames[i])
			{
				for(int x = 0; x < 5; x++)
				{
					Color color;

					// The first page of variant 2 always uses blue. Otherwise rows below the
					// cutoff in entry 3 of LayoutTables are green and the rest red; for example, a
					// cutoff of 4 makes rows 0 to 3 green.
					if(LevelSelectScreen.platformVariant == 2 && levelIndex == 0)
					{
						color = this.blueTint;
					}
					else if(i < LayoutTables.layouts[LevelSelectScreen.platformVariant][levelIndex][3])
					{
						color = this.greenTint;
					}
					else
					{
						color = this.redTint;
					}

					levelTable.setCellBackground(x, i, color);
				}
			}
		}

		levelTable.setFixedSize(true);
		levelTable.setBorder(new DividerItem(2, 1, 0xa0a0a0, 0x808080));
		levelScroller = new ScrollPane2(levelTable);
		com.norderio.framework.seed.v2r4.Fonts.select("font-general");
		// Each scroll step moves one line of the general font.
		levelScroller.setScrollStep(com.norderio.framework.seed.v2r4.Fonts.lineHeight());
		levelTable.setAlignment(12);
		rootGrid.setCell(0, 4, levelScroller);
	}

	/**
	 * Chooses a GameText entry by distance from the last page in the variant's layout list.
	 * Example with 5 pages: index 4 gives 182, 3 gives 181, 2 gives 180, 1 gives 361 on variant 2
	 * and 179 otherwise, and 0 gives 179.
	 */
	private static String levelTitle(int levelIndex)
	{
		int stringIndex = 179;
		int lastIndex = LayoutTables.layouts[LevelSelectScreen.platformVariant].length - 1;

		if (levelIndex == lastIndex)
		{
			stringIndex = 182;
		}

		else
		{
			if (levelIndex == lastIndex - 1)
			{
				stringIndex = 181;
			}

			else
			{
				if (levelIndex == lastIndex - 2)
				{
					stringIndex = 180;
				}
			}
		}

		if (LevelSelectScreen.platformVariant == 2 && levelIndex == lastIndex - 3)
		{
			stringIndex = 361;
		}

		return GameText.texts[stringIndex];
	}
}
