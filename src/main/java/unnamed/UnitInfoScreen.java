/*
 * Shows one Car's stats in a scrollable two-column form under an icon and name, and can ask to
 * toggle the car's flag or to hire it. The constructor builds the whole layout once from a
 * snapshot of the car's stats. handleKey and handlePointer only set flags or scroll. runLoop reads
 * those flags, shows the prompts and refreshes the view until finished is set. paint recomputes
 * row heights and the scroll arrows on every frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.Platform;

public final class UnitInfoScreen extends Screen
{
	/**
	 * Set to 0 in the constructor and not read anywhere else in this class.
	 */
	private int phase;

	private SpriteSheet arrowImage;
	private BackgroundView background;
	private SoftKeyBar messageBox;
	private Overlay overlay;
	private Panel root;
	private Panel infoForm;
	private ScrollPane2 menu;
	private FrameView upArrow;
	private FrameView downArrow;
	private int arrowWidth;
	private Color redBrush;
	private Color greenBrush;
	private Color yellowBrush;
	private Color blueBrush;
	private Car unit;
	private int strength;
	private int agility;
	private int vitality;
	private int intellect;
	private int wisdom;
	private int charisma;
	private int morale;
	private int loyalty;
	private int fatigue;
	private int groupSize;
	
	private int debt;
	
	private boolean finished;
	/**
	 * When promptEnabled is also set, this picks the flag-toggle prompt; when it is clear, the
	 * hire prompt is used instead.
	 */
	private boolean promptMode;
	private boolean promptEnabled;
	private boolean pendingPrompt;
	private int level;
	private Squad squad;
	private TrackSet trackSet;
	private boolean running;
	
	/**
	 * The stats are read into fields once, so the numbers shown do not follow later changes to the
	 * unit, except the flag row, which runLoop rebuilds.
	 */
	public UnitInfoScreen (Car unit, boolean promptMode, boolean promptEnabled, Squad squad, int level, TrackSet trackSet)
	{
		this.unit = unit;
		this.promptMode = promptMode;
		this.promptEnabled = promptEnabled;
		this.squad = squad;
		this.level = level;
		this.trackSet = trackSet;
		
		// groupSize indexes Catalog.teamNames and the skin frames, so it must be a valid index for
		// both.
		groupSize = this.squad.getGroupSize();
		
		background = new BackgroundView();
		messageBox = new SoftKeyBar();
		arrowImage = new SpriteSheet("direction-arrows.is");
		
		redBrush = Color.createAlphaColor(0xff0000, 128);
		greenBrush = Color.createAlphaColor(0x00ff00, 128);
		yellowBrush = Color.createAlphaColor(0x3fbede, 128);
		blueBrush = Color.createAlphaColor(0xad37ff, 128);
		
		messageBox.setCenterMode(false);
		messageBox.setRightKey(2);
		if (this.promptEnabled)
			messageBox.setLeftKey(14);
		
		pendingPrompt = false;
		
		overlay = new Overlay();
		
		strength = this.unit.getStrength();
		agility = this.unit.getDefenseRating();
		vitality = this.unit.getVitality();
		intellect = this.unit.getIntellect();
		wisdom = this.unit.getWisdom();
		charisma = this.unit.getGold();
		morale = this.unit.getMorale();
		loyalty = this.unit.getMaxMp();
		fatigue = this.unit.getMaxHp();
		
		// A positive value is shown as a day count on red; zero or less shows the no-injury text
		// on green.
		debt = TrackSet.getSavedValue(this.unit.getId());

		// Root rows: 0 is the icon, 1 the name, 2 the up arrow, 3 the scrolling form and 4 the
		// down arrow; the first index of setCell is the column.
		root = new Panel(1, 5);
		root.setFixedSize(true);
		root.setBorder(new DividerItem(4, 4, 0));
		
		root.resetContentOffset(0, 0);
		
		root.setCell(0, 0, new Caption(Strings.ICON_UNIT));
		root.setCellValue(0, 0, 33);
		root.fixRowToContent(0);

		
		TextItem label = new TextItem(this.unit.getName().toUpperCase(), "font-big");
		root.setCell(0, 1, label);
		root.fixRowToContent(1);

		upArrow = new FrameView(arrowImage, 0);
		// This width is later used as the height of arrow rows 2 and 4 in paint.
		arrowWidth = upArrow.getWidth();
		
		// The 24th row exists only when both prompt flags are set, and it holds the flag status.
		// Rows 4, 9, 14, 19 and 21 are left empty as spacers.
		if (this.promptEnabled && this.promptMode)
			infoForm = new Panel(2, 24);
		else
			infoForm = new Panel(2, 23);
			
		// Same integer averages that ArrowTable uses; e.g. strength 30, agility 45, vitality 45
		// gives 40.
		int group1 = (strength + agility + vitality) / 3;
		int group2 = (intellect + wisdom + charisma) / 3;
		int group3 = (morale + loyalty + fatigue) / 3;
		
		label = new TextItem(Catalog.teamNames[groupSize], "font-general");
		infoForm.setCell(0, 0, label);
		
		if (SkinRegistry.dockedMenuSkin != null)
			infoForm.setCell(1, 0, new FrameView(SkinRegistry.dockedMenuSkin, groupSize));
		
		label = new TextItem(this.unit.getHeight() + " " + Strings.CM_SUFFIX, "font-general");
		infoForm.setCell(0, 1, label);

		label = new TextItem(this.unit.getSpeed() + " " + Strings.KG_SUFFIX, "font-general");
		infoForm.setCell(1, 1, label);
		
		// The formation value is added to 152, so it has to keep that index inside GameText.texts.
		label = new TextItem(GameText.texts[152 + this.unit.getFormation()], "font-general");
		infoForm.setCell(0, 2, label);
		
		label = new TextItem(Strings.LABEL_INJURY, "font-general");
		infoForm.setCell(0, 3, label);

		if (debt <= 0)
		{
			label = new TextItem(" " + Strings.INJURY_NONE + " ", "font-general");
			infoForm.setCell(1, 3, label);
			infoForm.setCellBackground(1, 3, greenBrush);
		}
		else
		{
			label = new TextItem(" " + debt + Strings.DAYS_SUFFIX + " ", "font-general");
			infoForm.setCell(1, 3, label);
			infoForm.setCellBackground(1, 3, redBrush);
		}
		
		label = new TextItem(Strings.LABEL_STRENGTH, "font-general");
		infoForm.setCell(0, 5, label);
		label = new TextItem("" + strength, "font-general");
		infoForm.setCell(1, 5, label);
		
		label = new TextItem(Strings.LABEL_AGILITY, "font-general");
		infoForm.setCell(0, 6, label);
		label = new TextItem("" + agility, "font-general");
		infoForm.setCell(1, 6, label);
		
		label = new TextItem(Strings.LABEL_VITALITY, "font-general");
		infoForm.setCell(0, 7, label);
		label = new TextItem("" + vitality, "font-general");
		infoForm.setCell(1, 7, label);
		
		label = new TextItem(Strings.LABEL_PHYSICAL, "font-general");
		infoForm.setCell(0, 8, label);
		label = new TextItem("" + group1, "font-general");
		infoForm.setCell(1, 8, label);
		infoForm.setCellBackground(1, 8, yellowBrush);
		
		label = new TextItem(Strings.LABEL_INTELLECT, "font-general");
		infoForm.setCell(0, 10, label);
		label = new TextItem("" + intellect, "font-general");
		infoForm.setCell(1, 10, label);

		label = new TextItem(Strings.LABEL_WISDOM, "font-general");
		infoForm.setCell(0, 11, label);
		label = new TextItem("" + wisdom, "font-general");
		infoForm.setCell(1, 11, label);
		
		label = new TextItem(Strings.LABEL_CHARISMA, "font-general");
		infoForm.setCell(0, 12, label);
		label = new TextItem("" + charisma, "font-general");
		infoForm.setCell(1, 12, label);
		
		label = new TextItem(Strings.LABEL_MENTAL, "font-general");
		infoForm.setCell(0, 13, label);
		label = new TextItem("" + group2, "font-general");
		infoForm.setCell(1, 13, label);
		infoForm.setCellBackground(1, 13, yellowBrush);
		
		label = new TextItem(Strings.LABEL_MORALE, "font-general");
		infoForm.setCell(0, 15, label);
		label = new TextItem("" + morale, "font-general");
		infoForm.setCell(1, 15, label);

		label = new TextItem(Strings.LABEL_LOYALTY, "font-general");
		infoForm.setCell(0, 16, label);
		label = new TextItem("" + loyalty, "font-general");
		infoForm.setCell(1, 16, label);
		
		label = new TextItem(Strings.LABEL_FATIGUE, "font-general");
		infoForm.setCell(0, 17, label);
		label = new TextItem("" + fatigue, "font-general");
		infoForm.setCell(1, 17, label);
		
		label = new TextItem(Strings.LABEL_SPIRIT, "font-general");
		infoForm.setCell(0, 18, label);
		label = new TextItem("" + group3, "font-general");
		infoForm.setCell(1, 18, label);
		infoForm.setCellBackground(1, 18, yellowBrush);
		
		label = new TextItem(Strings.LABEL_AVG_ALL, "font-general");
		infoForm.setCell(0, 20, label);
		// The result is truncated twice; e.g. group averages 40, 41 and 41 sum to 122 and show 40.
		label = new TextItem("" + ((group1 + group2 + group3) / 3), "font-general");
		infoForm.setCell(1, 20, label);
		infoForm.setCellBackground(1, 20, blueBrush);

		label = new TextItem(Strings.LABEL_COST, "font-general");
		infoForm.setCell(0, 22, label);
		label = new TextItem("" + (this.unit.computePower(this.trackSet) * 1000), "font-general");
		infoForm.setCell(1, 22, label);

		if (this.promptEnabled && this.promptMode)
		{
			// the extra last row holds the status
			label = new TextItem(Strings.LABEL_FOR_SALE, "font-general");
			infoForm.setCell(0, 23, label);
			
			String text = "";
			if (this.unit.isFlagged())
				text += Strings.STATUS_YES;
			else
				text += Strings.STATUS_NO;
			
			label = new TextItem(text, "font-general");
			infoForm.setCell(1, 23, label);
		}
		// Column 1 is fitted only after every value cell, including the status, has been placed.
		infoForm.fixColumnToContent(1);
		
		infoForm.setFixedSize(true);
		infoForm.setBorder(new DividerItem(0, 1, 0, 0, 0x696969, null));
		
		menu = new ScrollPane2(infoForm);
		
		Fonts.select("font-general");
		menu.setScrollStep(Fonts.lineHeight());
		infoForm.setAlignment(12);
		
		root.setCell(0,3, menu);
		infoForm.setSize(GameView.width, GameView.height);

		downArrow = new FrameView(arrowImage, 2);
		
		phase = 0;
	}
	
	/**
	 * handleKey only raises pendingPrompt, and the loop clears it before showing a dialog, so one
	 * press gives at most one dialog. The loop ends when finished is set by key 5 or 7 or by a
	 * confirmed hire.
	 */
	protected final void runLoop ()
	{
		running = true;
		finished = false;
		
		do
		{
			if (promptEnabled && pendingPrompt)
			{
				pendingPrompt = false;

				if (promptMode)
				{
					String prompt;
					
					if (unit.isFlagged())
						prompt = Strings.PROMPT_A;
					else		
						prompt = Strings.PROMPT_B;
					
					if (TextView.showPage(prompt))
					{
						// This branch needs promptEnabled and promptMode to be true, so row 23
						// exists in the 24-row form. The cell and the scroll pane are rebuilt so
						// the new status is shown.
						unit.toggleFlag();

						String text = "";
						if (unit.isFlagged())
							text += Strings.STATUS_YES;
						else
							text += Strings.STATUS_NO;

						TextItem label = new TextItem(text, "font-general");
						infoForm.setCell(1, 23, label);

						menu = new ScrollPane2(infoForm);
						
						Fonts.select("font-general");
						menu.setScrollStep(Fonts.lineHeight());
						infoForm.setAlignment(12);
						
						root.setCell(0,3, menu);
					}
				}
				else
				{
					String prompt = Strings.PROMPT_HIRE;
					if (TextView.showPage(prompt))
					{
						// After a confirmed hire the screen closes on this same pass of the loop.
						SaveData.hire(squad, unit, level, trackSet);
						finished = true;
					}
				}
			}
			
			GameView.refresh();
			// About 99 ms per pass, so the view refreshes roughly ten times a second.
			Platform.sleep(99L);
		} while (!finished);
	}
	
	/**
	 * Music is touched only after runLoop has started; nothing in this class sets running back to
	 * false.
	 */
	public final void onHide ()
	{
		if (running)
		{
			Platform.stopMusic();
		}
	}

	public final void onShow ()
	{
		if (running)
		{
			Platform.playMusic("theme-b.mid", true);
		}
	}
	
	/**
	 * Rows are refitted on every frame. When the form scrolls, an arrow row collapses to height 0
	 * and is emptied at its own end. When it does not scroll, both arrow rows are cleared and
	 * fitted to empty content.
	 */
	public final void paint (Graphics graphics)
	{
		background.paint(graphics);
		
		root.setSize(GameView.width, GameView.height - messageBox.getBarHeight());

		int rowCount = infoForm.getRows();
		
		for (int index = 0; index < rowCount; index++)
			infoForm.fixRowToContent(index);
		
		if (menu.needsVerticalScroll())
		{
			boolean top = menu.isAtTop();
			boolean bottom = menu.isAtBottom();
			
			root.setRowHeight(2, top ? 0 : arrowWidth);
			root.setRowHeight(4, bottom ? 0 : arrowWidth);
			
			root.setCell(0, 2, top ? null : upArrow);
			root.setCell(0, 4, bottom ? null : downArrow);
		}
		else
		{
			root.setCell(0, 2, (Widget) null);
			root.setCell(0, 4, (Widget) null);

			root.fixRowToContent(2);
			root.fixRowToContent(4);
		}
		
		root.paint(graphics);

		messageBox.paint(graphics);
	}
	
	/**
	 * Keys 5 and 7 close the screen, 6 asks for a prompt (runLoop ignores it unless
	 * promptEnabled), and 12288 and 16384 page the form; any other key does nothing.
	 */
	public final void handleKey (int key)
	{
		switch (key)
		{
			case 5:
			case 7:
				finished = true;
				return;
				
			case 6:
				pendingPrompt = true;
				return;
				
			case 12288:
				menu.pageUp();
				return;
				
			case 16384:
				menu.pageDown();
				break;
				
			default:
				break;
		}
	}
	
	public final void handlePointer (int x, int y)
	{
		// The tap band runs strictly from one title-row height above the title's top to two
		// heights below it. The left third maps to 4096 and the right third to 8192; e.g. with
		// width 240, x below 80 or above 160.
		int key = 0;
		int top = root.getRowY(1);
		int height = root.getRowHeight(1);
		
		// taps beside the title row scroll the form
		if (y > top - height && y < top + (height << 1))
		{
			if (x < GameView.width / 3)
				key = 4096;
			else if (x > (GameView.width << 1) / 3)
				key = 8192;
		}
		
		// Taps outside the band, or in its middle third, fall back to the soft-key bar and then to
		// BackgroundView.tileFlags.
		if (key == 0)
			key = messageBox.keyAt(x, y);
		if (key == 0)
			key = BackgroundView.tileFlags(y, false);
		
		handleKey(key);
	}
}
