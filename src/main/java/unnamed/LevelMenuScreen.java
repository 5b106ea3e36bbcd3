/*
 * Lists the units of the team built by Catalog.buildTeam, sorted by name, in a scrollable selector
 * below the team name. The constructor copies each unit's name, id and getMp value into three
 * parallel arrays, sorts them together and then builds one row per entry, so a selector position
 * maps straight to an array position. runLoop repaints until handleKey finishes the screen.
 * Confirming stores the selected unit's id in result; cancelling leaves it at -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norderio.framework.seed.v2r4.GameView;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;

public final class LevelMenuScreen extends Screen {
	// presentation
	private BackgroundView backdrop;
	private SoftKeyBar hud; 
	private Overlay overlay;
	private Panel panel;
	private OptionSelector list;
	private ScrollPane2 scrollBar;
	
	// data
	private String[] itemNames;
	/**
	 * Parallel to itemNames: the same position holds one unit's name, id and icon frame.
	 */
	private int[] itemIndices, itemIcons;
	private int itemCount;
	
	// mutable
	private boolean finished;
	private String title;
	private int result;
	/**
	 * Set for the span of runLoop and cleared after it, so onShow and onHide leave music alone
	 * once the screen has closed.
	 */
	private boolean running;
	
	public LevelMenuScreen(int teamIndex) {
		Squad team;
		Car[] units;
		
		team = Catalog.buildTeam(teamIndex);
		this.title = team.getName();
		
		units = team.getUnits();
		itemCount = units.length;
		
		itemNames = new String[itemCount];
		itemIndices = new int[itemCount];
		itemIcons = new int[itemCount];
		
		for (int i = 0; i < itemCount; i++) {
			itemNames[i] = units[i].getName();
			itemIndices[i] = units[i].getId();
			// getMp is used as the frame index into popupSkin for the row icon.
			itemIcons[i] = units[i].getMp();
		}
		
		backdrop = new BackgroundView();
		
		hud = new SoftKeyBar();
		overlay = new Overlay();
		
		panel = new Panel(1, 2);
		panel.setFixedSize(true);
		panel.setBorder(new DividerItem(4, 10, 0));
		panel.resetContentOffset(0, 0);

		panel.setCell(0, 0, new Caption(title.toUpperCase()));
		panel.fixRowToContent(0);
		
		// Must run before the rows are built so that row order, and the list's selected order,
		// match the order of itemIndices.
		this.sort();
		
		Panel[] rows = new Panel[itemCount];
		
		for (int i = 0; i < itemCount; i++) {
			rows[i] = new Panel(2, 1);
			// Without popupSkin a row has no icon but still shows the name in column 1.
			if (SkinRegistry.popupSkin != null) {
				rows[i].setCell(0, 0, new FrameView(SkinRegistry.popupSkin, itemIcons[i]));
			}
			rows[i].setCell(1, 0, new TextItem(itemNames[i], "font-general"));
			rows[i].fixColumnToContent(0);
			rows[i].fixRowToContent(0);
			rows[i].setFixedSize(true);
		}
		
		list = new OptionSelector(rows);
		list.setFixedSize(true);
		list.setPadding(new DividerItem(SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0));
		
		scrollBar = new ScrollPane2(list);
		scrollBar.setFixedSize(true);
		scrollBar.setScrollSource(
			SkinRegistry.loader.get("scroll-bar-skin.is"), 
			0, 
			-1
		);
		panel.setCell(0, 1, scrollBar);

		hud.setCenterMode(false);
		hud.setLeftKey(4);
		hud.setRightKey(2);
	}
	
	protected final void runLoop() {
		this.running = true;
		
		this.finished = false;
		// Reset on every run; a cancel never writes result, so -1 after runLoop means cancelled.
		this.result = -1;
		
		do {
			GameView.refresh();
			Platform.sleep(99L);
		} while (!this.finished);
		
		running = false;
	}
	
	public final int getResult() {
		return result;
	}
	
	public final void onHide() {
		if (running)
			Platform.stopMusic();
	}
	
	public final void onShow() {
		if (running)
			Platform.playMusic("theme-a.mid", true);
	}
	
	public final void paint(Graphics g) {
		int maxWidth, maxHeight;
		
		this.backdrop.paint(g);
		
		maxWidth = GameView.width;
		maxHeight = GameView.height - this.hud.getKeyHeight();

		this.panel.setSize(maxWidth, maxHeight);
		// Row 1 is refit on every paint after the panel is resized.
		this.panel.fixRowToContent(1);
		this.panel.paint(g);
		
		this.hud.paint(g);
	}
	
	public final void onKeyEvent(int keyCode) {
	}

	public final void pointerPressed(int x, int y) {
		int key;
		
		// Soft-key taps are handled first; only taps that match no key reach the scrolling and
		// list checks below.
		if (this.hud.hitsKey(x, y)) {
			this.handleKey(this.hud.keyAt(x, y));
			return;
		}
		
		key = this.hud.keyAt(x, y);
		if (key != 0) {
			this.handleKey(key);
			return;
		}
		
		// taps on the right edge scroll the list up or down
		if (this.scrollBar.needsVerticalScroll()) {
			// Only the rightmost eighth counts (x above 210 on a 240-wide screen); the upper half
			// moves back, the lower half moves forward.
			if (x > (GameView.width * 7) / 8) {
				this.handleKey(y < GameView.halfHeight ? 12288 : 16384);
				return;
			}
		}
		
		int firstRowY = this.panel.getRowY(1);
		int firstRowHeight = this.panel.getRowHeight(1);
		
		if (y >  firstRowY && y < firstRowY + firstRowHeight) {
			int itemIndex = this.list.indexAt(x, y);
			
			if (itemIndex >= 0) {
				// The item's screen y is the row top plus its offset in the list plus the list's
				// scroll offset; for example 40 + 60 + (-30) = 70 lies inside a row spanning 40 to
				// 140, so that item is selected.
				final int selectedY = firstRowY + this.list.itemOffset(itemIndex) + this.list.getOffsetY();
				
				if (selectedY > firstRowY && selectedY < firstRowY + firstRowHeight)
					this.list.select(itemIndex);
			}
		}
	}

	public final void handleKey(int keyAction) {
		switch (keyAction) {
			case 6:
				this.finished = true;
				break;
				
			case 5:
			case 7:
				// The selected order indexes the sorted itemIndices, which line up with the rows
				// because sort ran before they were built.
				this.result = this.itemIndices[this.list.getSelectedOrder()];
				this.finished = true;
				break;
				
			case 16384:
				this.list.moveNext(false);
				// After each move the pane scrolls so that the selected row is centred.
				this.scrollBar.scrollToCenter(list.getSelectedOffset());
				break;
				
			case 12288:
				this.list.movePrevious(false);
				this.scrollBar.scrollToCenter(list.getSelectedOffset());
				break;
		}
	}
	
	/**
	 * Selection sort on String.compareTo, which orders by character code, so "Bravo" comes before
	 * "alpha"; with strict less-than, the first of equal names stays in front. Each swap moves all
	 * three arrays together.
	 */
	private void sort() {
		String tempName;
		int tempIndex, tempIcon, minIndex;
		
		for (int i = 0; i < this.itemCount - 1; i++) {
			String min = this.itemNames[i];
			minIndex = i;
			
			for (int j = i + 1; j < this.itemCount; j++) {
				final String crt = this.itemNames[j];
				
				if (crt.compareTo(min) < 0) {
					min = crt;
					minIndex = j;
				}
			}
			
			if (minIndex > i) {
				tempIndex = this.itemIndices[i];
				tempName = this.itemNames[i];
				tempIcon = this.itemIcons[i];
				
				this.itemIndices[i] = this.itemIndices[minIndex];
				this.itemNames[i] = this.itemNames[minIndex];
				this.itemIcons[i] = this.itemIcons[minIndex];
				
				this.itemIndices[minIndex] = tempIndex;
				this.itemNames[minIndex] = tempName;
				this.itemIcons[minIndex] = tempIcon;
			}
		}
	}
}
