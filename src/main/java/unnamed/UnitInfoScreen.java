package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.Engine;
import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.Viewport;

/**
 * Shows one unit's stats and group averages. Depending on the flags, it can also offer to train
 * the unit or to hire it.
 */
public final class UnitInfoScreen extends Screen
{
	private int phase;

	private SpriteSheet arrowImage;
	private KeyMapper hud;
	private TouchPanel messageBox;
	private Overlay background;
	private Grid root;
	private Grid infoForm;
	private Scroller menu;
	private Sprite leftArrow;
	private Sprite rightArrow;
	private int arrowWidth;
	private Tint redBrush;
	private Tint greenBrush;
	private Tint yellowBrush;
	private Tint blueBrush;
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
	private boolean promptMode;
	private boolean promptEnabled;
	private boolean pendingPrompt;
	private int level;
	private Squad squad;
	private TrackSet trackSet;
	
	public UnitInfoScreen (Car unit, boolean promptMode, boolean promptEnabled, Squad squad, int level, TrackSet trackSet)
	{
		this.unit = unit;
		this.promptMode = promptMode;
		this.promptEnabled = promptEnabled;
		this.squad = squad;
		this.level = level;
		this.trackSet = trackSet;
		
		// groupSize indexes LevelNames.names and the skin frames, so it must be a valid index for
		// both.
		groupSize = this.squad.getGroupSize();
		
		hud = new KeyMapper();
		messageBox = new TouchPanel();
		arrowImage = new SpriteSheet("direction-arrows.is");
		
		redBrush = Tint.create(0xff0000, 128);
		greenBrush = Tint.create(0x00ff00, 128);
		yellowBrush = Tint.create(0x3fbede, 128);
		blueBrush = Tint.create(0xad37ff, 128);
		
		messageBox.setVisible(false);
		messageBox.setRightKey(2);
		if (this.promptEnabled)
			messageBox.setLeftKey(14);
		
		pendingPrompt = false;
		
		background = new Overlay();
		
		strength = this.unit.getStrength();
		agility = this.unit.getAgility();
		vitality = this.unit.getVitality();
		intellect = this.unit.getIntellect();
		wisdom = this.unit.getWisdom();
		charisma = this.unit.getCharisma();
		morale = this.unit.getMorale();
		loyalty = this.unit.getLoyalty();
		fatigue = this.unit.getFatigue();
		
		// A value of 0 or less is shown as no debt in green; a positive value shows the amount in
		// red.
		debt = TrackSet.getSavedValue(this.unit.getKindId());

		root = new Grid(1, 5);
		root.setCyclic(true);
		root.setStyle(new Style(4, 4, 0));
		
		root.setCursor(0, 0);
		
		root.setCell(0, 0, new Icon(Strings.ICON_UNIT));
		root.setCellFlags(0, 0, 33);
		root.layoutRow(0);

		
		Label label = new Label(this.unit.getRole().toUpperCase(), "font-big");
		root.setCell(0, 1, label);
		root.layoutRow(1);

		leftArrow = new Sprite(arrowImage, 0);
		arrowWidth = leftArrow.getFrameWidth();
		
		// The form gets a 24th row only when the status row at index 23 is filled in below. The
		// prompt code in runLoop also writes to row 23.
		if (this.promptEnabled && this.promptMode)
			infoForm = new Grid(2, 24);
		else
			infoForm = new Grid(2, 23);
			
		// These are integer averages that round down, and they repeat the formula used in
		// ArrowTable. For example, 50, 51 and 51 give 50.
		int group1 = (strength + agility + vitality) / 3;
		int group2 = (intellect + wisdom + charisma) / 3;
		int group3 = (morale + loyalty + fatigue) / 3;
		
		label = new Label(LevelNames.names[groupSize], "font-general");
		infoForm.setCell(0, 0, label);
		
		if (SkinRegistry.dockedMenuSkin != null)
			infoForm.setCell(1, 0, new Sprite(SkinRegistry.dockedMenuSkin, groupSize));
		
		label = new Label(this.unit.getFirstName() + " " + Strings.SUFFIX_A, "font-general");
		infoForm.setCell(0, 1, label);

		label = new Label(this.unit.getLastName() + " " + Strings.SUFFIX_B, "font-general");
		infoForm.setCell(1, 1, label);
		
		label = new Label(Strings.TYPE_NAMES[153 + this.unit.getTypeIndex()], "font-general");
		infoForm.setCell(0, 2, label);
		
		label = new Label(Strings.LABEL_RECRUIT, "font-general");
		infoForm.setCell(0, 3, label);

		if (debt <= 0)
		{
			label = new Label(" " + Strings.DEBT_PREFIX_NONE + " ", "font-general");
			infoForm.setCell(1, 3, label);
			infoForm.setCellTint(1, 3, greenBrush);
		}
		else
		{
			label = new Label(" " + debt + Strings.DEBT_SUFFIX + " ", "font-general");
			infoForm.setCell(1, 3, label);
			infoForm.setCellTint(1, 3, redBrush);
		}
		
		label = new Label(Strings.LABEL_STRENGTH, "font-general");
		infoForm.setCell(0, 5, label);
		label = new Label("" + strength, "font-general");
		infoForm.setCell(1, 5, label);
		
		label = new Label(Strings.LABEL_AGILITY, "font-general");
		infoForm.setCell(0, 6, label);
		label = new Label("" + agility, "font-general");
		infoForm.setCell(1, 6, label);
		
		label = new Label(Strings.LABEL_VITALITY, "font-general");
		infoForm.setCell(0, 7, label);
		label = new Label("" + vitality, "font-general");
		infoForm.setCell(1, 7, label);
		
		label = new Label(Strings.LABEL_AVG_A, "font-general");
		infoForm.setCell(0, 8, label);
		label = new Label("" + group1, "font-general");
		infoForm.setCell(1, 8, label);
		infoForm.setCellTint(1, 8, yellowBrush);
		
		label = new Label(Strings.LABEL_INTELLECT, "font-general");
		infoForm.setCell(0, 10, label);
		label = new Label("" + intellect, "font-general");
		infoForm.setCell(1, 10, label);

		label = new Label(Strings.LABEL_WISDOM, "font-general");
		infoForm.setCell(0, 11, label);
		label = new Label("" + wisdom, "font-general");
		infoForm.setCell(1, 11, label);
		
		label = new Label(Strings.LABEL_CHARISMA, "font-general");
		infoForm.setCell(0, 12, label);
		label = new Label("" + charisma, "font-general");
		infoForm.setCell(1, 12, label);
		
		label = new Label(Strings.LABEL_AVG_B, "font-general");
		infoForm.setCell(0, 13, label);
		label = new Label("" + group2, "font-general");
		infoForm.setCell(1, 13, label);
		infoForm.setCellTint(1, 13, yellowBrush);
		
		label = new Label(Strings.LABEL_MORALE, "font-general");
		infoForm.setCell(0, 15, label);
		label = new Label("" + morale, "font-general");
		infoForm.setCell(1, 15, label);

		label = new Label(Strings.LABEL_LOYALTY, "font-general");
		infoForm.setCell(0, 16, label);
		label = new Label("" + loyalty, "font-general");
		infoForm.setCell(1, 16, label);
		
		label = new Label(Strings.LABEL_FATIGUE, "font-general");
		infoForm.setCell(0, 17, label);
		label = new Label("" + fatigue, "font-general");
		infoForm.setCell(1, 17, label);
		
		label = new Label(Strings.LABEL_AVG_C, "font-general");
		infoForm.setCell(0, 18, label);
		label = new Label("" + group3, "font-general");
		infoForm.setCell(1, 18, label);
		infoForm.setCellTint(1, 18, yellowBrush);
		
		label = new Label(Strings.LABEL_AVG_ALL, "font-general");
		infoForm.setCell(0, 20, label);
		label = new Label("" + ((group1 + group2 + group3) / 3), "font-general");
		infoForm.setCell(1, 20, label);
		infoForm.setCellTint(1, 20, blueBrush);

		label = new Label(Strings.LABEL_COST, "font-general");
		infoForm.setCell(0, 22, label);
		// The daily cost is shown multiplied by 1000.
		label = new Label("" + (this.unit.getDailyCost(this.trackSet) * 1000), "font-general");
		infoForm.setCell(1, 22, label);

		if (this.promptEnabled && this.promptMode)
		{
			// the extra last row holds the status
			label = new Label(Strings.LABEL_STATUS, "font-general");
			infoForm.setCell(0, 23, label);
			
			String text = "";
			if (this.unit.isAvailable())
				text += Strings.STATUS_YES;
			else
				text += Strings.STATUS_NO;
			
			label = new Label(text, "font-general");
			infoForm.setCell(1, 23, label);
		}
		infoForm.setRowSpacing(1);
		
		infoForm.setCyclic(true);
		infoForm.setStyle(new Style(0, 1, 0, 0, 0x696969, null));
		
		menu = new Scroller(infoForm);
		
		Fonts.select("font-general");
		menu.setScrollStep(Fonts.lineHeight());
		infoForm.setAlignment(12);
		
		root.setCell(0,3, menu);
		infoForm.setSize(Viewport.width, Viewport.height);

		rightArrow = new Sprite(arrowImage, 2);
		
		phase = 0;
	}
	
	/**
	 * Confirmation dialogs run here on the loop thread rather than inside handleKey, which only
	 * raises pendingPrompt. The loop refreshes about every 99 ms until a close key is pressed or a
	 * hire succeeds.
	 */
	protected final void runLoop ()
	{
		running = true;
		finished = false;
		
		do
		{
			// The flag is cleared before the dialog, so a key press while the dialog is open
			// queues at most one more prompt.
			if (promptEnabled && pendingPrompt)
			{
				pendingPrompt = false;

				if (promptMode)
				{
					String prompt;
					
					if (unit.isAvailable())
						prompt = Strings.PROMPT_A;
					else		
						prompt = Strings.PROMPT_B;
					
					if (Dialogs.confirm(prompt))
					{
						// After training, the status cell is rebuilt and the Scroller is
						// recreated, so the row and menu pick up the new form content.
						unit.applyTraining();

						String text = "";
						if (unit.isAvailable())
							text += Strings.STATUS_YES;
						else
							text += Strings.STATUS_NO;

						Label label = new Label(text, "font-general");
						infoForm.setCell(1, 23, label);

						menu = new Scroller(infoForm);
						
						Fonts.select("font-general");
						menu.setScrollStep(Fonts.lineHeight());
						infoForm.setAlignment(12);
						
						root.setCell(0,3, menu);
					}
				}
				else
				{
					String prompt = Strings.PROMPT_HIRE;
					if (Dialogs.confirm(prompt))
					{
						// A successful hire ends the screen; declining keeps it open.
						SaveData.hire(squad, unit, level, trackSet);
						finished = true;
					}
				}
			}
			
			Viewport.refresh();
			Engine.sleep(99L);
		} while (!finished);
	}
	
	public final void onHide ()
	{
		if (running)
		{
			Engine.stopMusic();
		}
	}

	public final void onShow ()
	{
		if (running)
		{
			Engine.playMusic("theme-b.mid", true);
		}
	}
	
	public final void paint (Graphics graphics)
	{
		hud.paint(graphics);
		
		// The root height leaves room for the message box's bar at the bottom.
		root.setSize(Viewport.width, Viewport.height - messageBox.getBarHeight());

		int rowCount = infoForm.getRowCount();
		
		for (int index = 0; index < rowCount; index++)
			infoForm.layoutRow(index);
		
		// Arrows show only on sides where more content lies, and the row offset is reserved only
		// while an arrow is shown.
		if (menu.canScroll())
		{
			boolean top = menu.isAtTop();
			boolean bottom = menu.isAtBottom();
			
			root.setRowOffset(2, top ? 0 : arrowWidth);
			root.setRowOffset(4, bottom ? 0 : arrowWidth);
			
			root.setCell(0, 2, top ? null : leftArrow);
			root.setCell(0, 4, bottom ? null : rightArrow);
		}
		else
		{
			root.setCell(0, 2, (Drawable) null);
			root.setCell(0, 4, (Drawable) null);

			root.layoutRow(2);
			root.layoutRow(4);
		}
		
		root.paint(graphics);

		messageBox.paint(graphics);
	}
	
	public final void handleKey (int key)
	{
		switch (key)
		{
			case 5:
			case 7:
				finished = true;
				return;
				
			// Key 6 only flags a prompt; it does nothing unless promptEnabled is set.
			case 6:
				pendingPrompt = true;
				return;
				
			case 12288:
				menu.pageUp();
				return;
				
			// Keys 12288 and 16384 page the menu.
			case 16384:
				menu.pageDown();
				break;
				
			default:
				break;
		}
	}
	
	public final void handlePointer (int x, int y)
	{
		int key = 0;
		int top = root.getRowY(1);
		int height = root.getRowHeight(1);
		
		// taps beside the title row scroll the form
		if (y > top - height && y < top + (height << 1))
		{
			// The left third and right third of the zone map to keys 4096 and 8192, which
			// handleKey sends to the default case.
			if (x < Viewport.width / 3)
				key = 4096;
			else if (x > (Viewport.width << 1) / 3)
				key = 8192;
		}
		
		// If the tap falls outside the zone or in its middle third, the message box is asked next,
		// then the generic key zones.
		if (key == 0)
			key = messageBox.keyAt(x, y);
		if (key == 0)
			key = KeyMapper.zoneAt(y, false);
		
		handleKey(key);
	}
}
