/*
 * Lets the player step through levels 0 to levelCount - 1 (set to 4), showing the level name
 * between scroll arrows and a preview built from six frames of one sprite sheet. runLoop repaints
 * about every 99 ms until handleKey sets finished, and pointerPressed turns taps into the same
 * action codes that keys use. paint shows or hides each arrow to match the current level before
 * drawing. Callers read getSelection and isCancelled after runLoop returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;

/**
 * Screen for picking a level from 0 to levelCount - 1. Closes on cancel, with isCancelled() true,
 * or on confirm, with it false.
 */
public final class Chooser extends Screen {
	// states
	private int level;
	/**
	 * Set only by handleKey and polled by runLoop, so the loop ends on the first confirm or
	 * cancel.
	 */
	private boolean finished;
	private boolean cancelled;
	/**
	 * Set when runLoop starts and never cleared, so onShow and onHide touch music only once the
	 * loop has begun.
	 */
	private boolean running;
	
	// presentation
	private SoftKeyBar hud;
	private BackgroundView backdrop;
	private Panel mainPanel, arrowPanel;
	private int levelCount;
	
	private SpriteSheet defenseSprite, arrowImage;
	private int spriteWidth, spriteHeight;
	/**
	 * One row per level and one column per preview frame 1 to 5; paint scales them by sprite size
	 * over 220 and 125.
	 */
	private int[][] xOffsets, yOffsets;	
	private static final int [][] xOffsetTable = {
		{
			78, 54, 54, 25, 25
		}, 
		{
			54, 54, 25, 66, 25
		}, 
		{
			53, 53, 25, 25, 25
		}, 
		{
			83, 59, 59, 59, 25
		}
	};

	private static final int [][] yOffsetTable = {
		{
			62, 46, 79, 38, 85
		}, 
		{
			27, 98, 38, 62, 85
		}, 
		{
			78, 46, 91, 32, 62
		}, 
		{
			62, 97, 28, 62, 62
		}
	};	
	
	public final int getSelection() {
		return level;
	}
	
	public final boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * The level is not range-checked here, yet paint uses it as a row index into the four-row
	 * offset tables.
	 */
	public Chooser(int level) {
		this.level = level;
		
		backdrop = new BackgroundView();
		
		hud = new SoftKeyBar();
		hud.setLeftKey(1);
		hud.setRightKey(2);
		
		arrowImage = SkinRegistry.loader.get("direction-arrows.is");
		defenseSprite = new SpriteSheet("view-set-defense.is");
		spriteWidth = defenseSprite.getFrameWidth(0);
		spriteHeight = defenseSprite.getFrameHeight(0);
		levelCount = 4;
		xOffsets = xOffsetTable;
		yOffsets = yOffsetTable;
		
		// main layout
		mainPanel = new Panel(1, 3);
		mainPanel.setFixedSize(true);
		mainPanel.setBorder(new DividerItem(4, 4, 0));
		mainPanel.resetContentOffset(0, 0);
		mainPanel.setCell(0, 0, new Caption(Strings.chooseLabel));
		mainPanel.setCellValue(0, 0, 33);
		mainPanel.fixRowToContent(0);
		
		// scroll arrows layout
		arrowPanel = new Panel(3, 1);
		
		arrowPanel.setCell(0, 0, new FrameView(arrowImage, 3));
		arrowPanel.setCell(2, 0, new FrameView(arrowImage, 1));
		
		arrowPanel.fixColumnToContent(0);
		arrowPanel.fixColumnToContent(2);
		
		arrowPanel.setFixedSize(true);
		mainPanel.setCell(0, 1, arrowPanel);
		
		// defense preview image
		mainPanel.setCell(0, 2, new FrameView(defenseSprite, 0));
		
		// Needs arrowPanel to exist already, because it fills that panel's middle cell.
		refreshLevelLabel();
	}
	
	protected final void runLoop() {
		running = true;
		finished = false;
		
		do {
			GameView.refresh();
			
			Platform.sleep(99L);
		} while(!finished);
	}
		
	public final void onHide() {
		if (running)
			Platform.stopMusic();
	}
	
	public final void onShow() {
		if (running)
			Platform.playMusic("theme-b.mid", true);
	}
	
	public final void paint(Graphics g) {
		Widget currentWidget;
		
		currentWidget = arrowPanel.getCell(0, 0);
		
		// A cell is replaced only when its state differs, so no widget is allocated on frames
		// where the level is unchanged.
		if (level > 0) {
			if (currentWidget == null)
				arrowPanel.setCell(0, 0, new FrameView(arrowImage, 3));
		}
		else {
			if (currentWidget != null)
				arrowPanel.setCell(0, 0, (Widget)null);
		}
		
		currentWidget = arrowPanel.getCell(2, 0);
		
		if (level < levelCount - 1) {
			if (currentWidget == null)
				arrowPanel.setCell(2, 0, new FrameView(arrowImage, 1));
		}
		else {
			if (currentWidget != null)
				arrowPanel.setCell(2, 0, (Widget)null);
		}
		
		// The size is recomputed on every paint, leaving room at the bottom for the soft key bar.
		mainPanel.setSize(
			GameView.width,
			GameView.height - hud.getKeyHeight()
			);
		
		backdrop.paint(g);
		
		mainPanel.paint(g);
		
		int originX = mainPanel.getColumnX(0) + mainPanel.getCell(0, 2).getX();
		int originY = mainPanel.getRowY(2) + mainPanel.getCell(0, 2).getY();
		// Frames 1 to 5 are placed relative to the preview cell; for level 0, frame 1 with
		// spriteWidth 110 lands 78*110/220 = 39 pixels right of originX.
		for (int i = 0; i < 5; i++)
			defenseSprite.paintFrame(g, i + 1, 
					originX + 
					(((xOffsets[level][i]*spriteWidth)/220)), 
					
					originY + 
					(((yOffsets[level][i]*spriteHeight)/125)), 
					
					-16777213, 0);
		
		hud.paint(g);
	}
	
	public final void pointerPressed(int x, int y) {
		int action;
		
		action = 0;
		
		int arrowRow = mainPanel.getRowY(1);
		int arrowRowHeight = mainPanel.getRowHeight(1);
		// The band runs from one row height above row 1 to two heights below its top; with row y
		// 100 and height 20, y must be between 80 and 140, both excluded.
		if (y > arrowRow - arrowRowHeight && y < arrowRow + (arrowRowHeight << 1)) {
			// left third scrolls left, right third scrolls right
			if (x < GameView.width / 3)
				action = 4096;
			else if (x > (GameView.width << 1) / 3)
				action = 8192;
		}
		
		// Whatever keyAt returns goes to handleKey, and a value matching no case there is ignored.
		if (action == 0)
			action = hud.keyAt(x, y);
		
		handleKey(action);
	}
	
	public final void handleKey(int action) {
		switch (action) {
			case 4096:
				// The level is clamped at both ends, and the label is rebuilt only when it
				// actually changes.
				if (level > 0) {
					level--;
					refreshLevelLabel();
				}
				break;
			case 8192:
				if (level < levelCount - 1) {
					level++;
					refreshLevelLabel();
				}
				break;
				
			// 5 and 7 confirm the level, and 6 (the cancel key) ends with cancelled set.
			case 5:
			case 7:
				cancelled = false;
				finished = true;
				break;
				
			case 6:
				cancelled = true;
				finished = true;
				break;
		}
	}
	
	private void refreshLevelLabel() {
		// The label text comes from GameText at level + 277, and row 1 is refit because the new
		// label may differ in size.
		arrowPanel.setCell(1, 0, new TextItem(GameText.texts[level + 277], "font-big"));
		mainPanel.fixRowToContent(1);
	}
}
