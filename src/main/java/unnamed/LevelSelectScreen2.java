/*
 * Shows a screen of level standings: a title, a level heading with previous/next arrows, a fixed
 * column header, and a scrollable five-column table for one level. The constructor picks one of
 * two modes from slot 0 of the save data and builds the root panel, whose rows are 0 title, 1
 * level heading, 2 header, 3 up arrow, 4 table, 5 down arrow. Key and pointer events only set
 * flags or scroll. runLoop polls those flags about every 99 ms, moves between levels and rebuilds
 * the table through buildLevelTable. paint then lays the arrows out from the current level and
 * scroll position before drawing.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.GameView;
import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen2 extends Screen {
    /**
     * Set to 2 while the message from the back key is being shown and 1 otherwise; paint draws the
     * overlay instead of the soft keys in state 2.
     */
    private int screenState;
            private SpriteSheet arrowImages;
            private BackgroundView backdrop;
            private SoftKeyBar softKeys;
            private Overlay overlay;
            private Panel rootPanel;
            private Panel levelPanel;
            private Panel scorePanel;
            private ScrollPane2 scrollPane;
            private FrameView prevArrow;
            private FrameView nextArrow;

            private FrameView scrollUpArrow;
            private FrameView scrollDownArrow;
            private int arrowHeight;
            private int digitWidth;
            private Color failedColor;
            private Color passedColor;
            private Color selectedColor;
            /**
             * Zero-based index of the level on screen, kept between 0 and levelCount - 1 by
             * runLoop; the heading shows it plus one.
             */
            private int currentLevel;
            private int levelCount;
            /**
             * Id of the entry to highlight in the table, taken from the save data's mode;
             * buildLevelTable compares it with each row's id.
             */
            private int currentLevelId;
            /**
             * prevPressed, nextPressed and backPressed are set by handleKey and cleared by
             * runLoop, so input only takes effect on the next pass of the loop.
             */
            private boolean prevPressed;
            private boolean nextPressed;
            private boolean backPressed;
            private boolean finished;
            private TrackSet saveData;
    private int slot;
            public LevelSelectScreen2( TrackSet saveData, int slot) {
                  this.saveData = saveData;
                  this.currentLevelId = saveData.getMode();
                  // Grouped mode applies when slot 0 has kind 2 or more and no moves left;
                  // buildLevelTable tests the same condition, so the two must stay in step.
                  if (saveData.slotKind(0) >= 2 && saveData.slotMoves(0) <= 0) {
                     // five catalog entries make up one level in this mode
                     this.slot = 0;
                     int slotIndex = -1;

                     // This search has no upper bound, so it relies on currentLevelId appearing in
                     // Catalog.tableDataCopy[2]; if it were missing, the index would run past the end
                     // of the array.
                     for (int searchIndex = 0; slotIndex == -1; ++searchIndex) {
                        if (Catalog.tableDataCopy[2][searchIndex] == this.currentLevelId) {
                           slotIndex = searchIndex;
                        }
                     }

                     // Grouped mode always has six levels of five entries, covering catalog
                     // positions 0 to 29; the level is the position divided by five, so position
                     // 12 opens level 2, shown as "Level 3".
                     this.levelCount = 6;
                     this.currentLevel = slotIndex / 5;
                  } else {
                     this.slot = slot;
                     // Otherwise the starting level and the number of levels come from the given
                     // slot of the save data.
                     this.currentLevel = saveData.slotValue(this.slot);
                     this.levelCount = saveData.slotCapacity(this.slot);
                  }

                  this.backdrop = new BackgroundView();
                  this.softKeys = new SoftKeyBar();
                  this.arrowImages = new SpriteSheet("direction-arrows.is");
                  // Tints for highlighted rows: failed and passed in the slot mode, selected in
                  // grouped mode, each at alpha 128.
                  this.failedColor = Color.createAlphaColor(16711680, 128);
                  this.passedColor = Color.createAlphaColor(65280, 128);
                  this.selectedColor = Color.createAlphaColor(255, 128);
                  this.softKeys.setCenterMode(false);
                  this.softKeys.setLeftKey(10);
                  this.softKeys.setRightKey(2);
                  this.overlay = new Overlay();
                  this.rootPanel = new Panel(1, 6);
                  this.rootPanel.setFixedSize(true);
                  this.rootPanel.setBorder(new DividerItem(4, 4, 0));
                  this.rootPanel.resetContentOffset(0, 0);
                  // The caption's cell value 33 is also used for the header cell and in
                  // ScoreListScreen; the row is then fitted to the caption's height.
                  this.rootPanel.setCell(0, 0, new Caption(Strings.LEVEL_SELECT_TITLE));
                  this.rootPanel.setCellValue(0, 0, 33);
                  this.rootPanel.fixRowToContent(0);
                  TextItem levelTitle = new TextItem(Strings.LEVEL_WORD + ' ' + (this.currentLevel + 1), "font-big");
                  this.levelPanel = new Panel(3, 1);
                  this.levelPanel.setFixedSize(true);
                  this.prevArrow = new FrameView(this.arrowImages, 3);
                  this.nextArrow = new FrameView(this.arrowImages, 1);
                  // The arrows are added only when there is more than one level; paint sets both
                  // cells again on every frame from currentLevel.
                  if (this.levelCount > 1) {
                     this.levelPanel.setCell(0, 0, this.prevArrow);
                     this.levelPanel.setCell(2, 0, this.nextArrow);
                  }

                  this.levelPanel.fixColumnToContent(0);
                  this.levelPanel.fixColumnToContent(2);
                  this.levelPanel.setCell(1, 0, levelTitle);
                  this.rootPanel.setCell(0, 1, this.levelPanel);
                  this.rootPanel.fixRowToContent(1);
                  TextItem header0 = new TextItem(Strings.HEADER_NAME, "font-general");
                  TextItem header1 = new TextItem(Strings.HEADER_SCORE, "font-general");
                  TextItem header2 = new TextItem(Strings.HEADER_STEPS, "font-general");
                  TextItem header3 = new TextItem(Strings.HEADER_TIME, "font-general");
                  TextItem header4 = new TextItem(Strings.HEADER_ERRORS, "font-general");
                  Panel headerRow = new Panel(5, 1);
                  headerRow.setFixedSize(true);
                  headerRow.setCell(0, 0, header0);
                  headerRow.setCell(1, 0, header1);
                  headerRow.setCell(2, 0, header2);
                  headerRow.setCell(3, 0, header3);
                  headerRow.setCell(4, 0, header4);
                  Fonts.select("font-general");
                  // Width of " 8888" in font-general becomes the fixed width of columns 1 to 4 in
                  // both the header row and the score table, so their columns line up; the font is
                  // selected first because the cells use it.
                  this.digitWidth = Fonts.stringWidth(" 8888");

                  for (int colIndex = 1; colIndex < 5; ++colIndex) {
                     headerRow.fixColumnWidth(colIndex, this.digitWidth);
                  }

                  Panel headerPanel = new Panel(1, 1);
                  headerPanel.setBackground(Color.createColor(3158240));
                  // The header band is a fifth taller than its row, for example 20 pixels become
                  // 24, leaving a margin around the labels.
                  headerPanel.setRowHeight(0, headerRow.getPreferredHeight() * 6 / 5);
                  headerPanel.setCell(0, 0, headerRow);
                  headerPanel.setCellValue(0, 0, 33);
                  headerPanel.setBorder(new DividerItem(2));
                  headerPanel.setFixedSize(true);
                  this.rootPanel.setCell(0, 2, headerPanel);
                  this.rootPanel.fixRowToContent(2);
                  this.scrollUpArrow = new FrameView(this.arrowImages, 0);
                  // Arrow height is read once from the up arrow and used by paint as the height of
                  // rows 3 and 5 whenever the matching arrow shows.
                  this.arrowHeight = this.scrollUpArrow.getPreferredHeight();
                  // Builds the first table before the down arrow exists; buildLevelTable uses
                  // neither arrow.
                  this.buildLevelTable(this.currentLevel);
                  this.scrollDownArrow = new FrameView(this.arrowImages, 2);
                  this.screenState = 1;
               }
         
               /**
                * Runs the screen until the finish flag is set. Each pass first handles a pending
                * back press, then a previous or next press, then refreshes the view and sleeps 99
                * ms. The finish check comes after the refresh, so one more frame is drawn after
                * exit is requested.
                */
               protected final void runLoop() {
                  this.active = true;
                  this.finished = false;
                  this.prevPressed = false;
                  this.nextPressed = false;
                  this.backPressed = false;
         
                  while(true) {
                     if (this.backPressed) {
                        // screenState stays 2 for the length of the showWithText call, so frames
                        // painted meanwhile show the overlay in place of the soft keys.
                        this.screenState = 2;
                        TextView.showWithText(null, Strings.LEVEL_SCORES_MESSAGE);
                        this.screenState = 1;
                        this.backPressed = false;
                     }

                     if (this.prevPressed || this.nextPressed) {
                        boolean levelChanged = false;
                        // Previous wins when both flags are set; the next flag then stays set and
                        // is handled on the following pass.
                        if (this.prevPressed) {
                           this.prevPressed = false;
                           // Presses past either end leave levelChanged false, so nothing is
                           // rebuilt; for example next on level 5 of 6 does nothing.
                           if (this.currentLevel > 0) {
                              --this.currentLevel;
                              levelChanged = true;
                           }
                        } else {
                           this.nextPressed = false;
                           if (this.currentLevel < this.levelCount - 1) {
                              ++this.currentLevel;
                              levelChanged = true;
                           }
                        }

                        if (levelChanged) {
                           // A new heading goes into the middle cell and the row is fitted again,
                           // in case the new text changes its height.
                           TextItem levelTitle = new TextItem(Strings.LEVEL_WORD + ' ' + (this.currentLevel + 1), "font-big");
                           this.levelPanel.setCell(1, 0, levelTitle);
                           this.rootPanel.setCell(0, 1, this.levelPanel);
                           this.rootPanel.fixRowToContent(1);
                           this.buildLevelTable(this.currentLevel);
                        }
                     }

                     GameView.refresh();
                     Platform.sleep(99L);
                     if (this.finished) {
                        return;
                     }
                  }
               }

               /**
                * Music is stopped or started only after runLoop has marked the screen active.
                */
               public final void onHide() {
                  if (this.active) {
                     Platform.stopMusic();
                  }

               }

               public final void onShow() {
                  if (this.active) {
                     Platform.playMusic("theme-b.mid", true);
                  }

               }

               /**
                * Lays out and draws one frame. The previous arrow is hidden on the first level and
                * the next arrow on the last. Table rows are fitted to their content, and the
                * scroll arrows and their row heights are set from the scroll position before the
                * root panel is drawn.
                */
               public final void paint( Graphics g) {
                  this.backdrop.paint(g);
                  this.levelPanel.setCell(0, 0, this.currentLevel == 0 ? null : this.prevArrow);
                  this.levelPanel.setCell(2, 0, this.currentLevel == this.levelCount - 1 ? null : this.nextArrow);
                  // The root panel fills the screen apart from the soft key bar at the bottom.
                  this.rootPanel.setSize(GameView.width, GameView.height - this.softKeys.getBarHeight());

                  int rowCount = this.scorePanel.getRows();

                  for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                     this.scorePanel.fixRowToContent(rowIndex);
                  }

                  // When the table overflows, an arrow shows only on a side with more content; at
                  // the top, row 3 gets height 0 and an empty cell, and at the bottom row 5 does
                  // the same.
                  if (this.scrollPane.needsVerticalScroll()) {
                     boolean atTop = this.scrollPane.isAtTop();
                     boolean atBottom = this.scrollPane.isAtBottom();
                     this.rootPanel.setRowHeight(3, atTop ? 0 : this.arrowHeight);
                     this.rootPanel.setRowHeight(5, atBottom ? 0 : this.arrowHeight);
                     this.rootPanel.setCell(0, 3, atTop ? null : this.scrollUpArrow);
                     this.rootPanel.setCell(0, 5, atBottom ? null : this.scrollDownArrow);
                  } else {
                     // Without overflow both arrow cells are emptied and their rows fitted to no
                     // content.
                     this.rootPanel.setCell(0, 3, (Widget) null);
                     this.rootPanel.setCell(0, 5, (Widget) null);
                     this.rootPanel.fixRowToContent(3);
                     this.rootPanel.fixRowToContent(5);
                  }

                  this.rootPanel.paint(g);
                  if (this.screenState != 2) {
                     this.softKeys.paint(g);
                  } else {
                     Overlay.paint(g);
                  }

               }

               /**
                * Keys 5 and 7 both end the screen, 6 asks for the message, 4096 and 8192 request
                * the previous and next level, and 12288 and 16384 scroll the table by one step.
                * Any other code, including the 0 that handlePointer can pass on, is ignored.
                */
               public final void handleKey( int keyCode) {
                  switch(keyCode) {
                  case 5:
                  case 7:
                     this.finished = true;
                     break;
                  case 6:
                     this.backPressed = true;
                     break;
                  case 4096:
                     this.prevPressed = true;
                     break;
                  case 8192:
                     this.nextPressed = true;
                     break;
                  case 12288:
                     this.scrollPane.pageUp();
                     break;
                  case 16384:
                     this.scrollPane.pageDown();
                     break;
                  default:
                     break;
                  }
               }

               /**
                * Turns a tap into a key code and passes it to handleKey. The level arrows are
                * checked first, then the soft keys, then BackgroundView.tileFlags.
                */
               public final void handlePointer( int x, int y) {
                  int tappedControl = 0;
                  int topArrowY = this.rootPanel.getRowY(1);
                  int arrowHeightLocal = this.rootPanel.getRowHeight(1);
                  // The hit band runs from one row height above the heading row to two row heights
                  // below its top; with the row at y 40 and 20 high, taps with y between 20 and 80
                  // count.
                  if (y > topArrowY - arrowHeightLocal && y < topArrowY + (arrowHeightLocal << 1)) {
                     // Within the band, the left third of the screen means previous and the right
                     // third means next; a tap in the middle third falls through to the other
                     // checks.
                     if (x < GameView.width / 3) {
                        tappedControl = 4096;
                     } else if (x > (GameView.width << 1) / 3) {
                        tappedControl = 8192;
                     }
                  }

                  if (tappedControl == 0) {
                     tappedControl = this.softKeys.keyAt(x, y);
                  }

                  if (tappedControl == 0) {
                     tappedControl = BackgroundView.tileFlags(y, false);
                  }

                  this.handleKey(tappedControl);
               }

               /**
                * Replaces the score table and its scroll pane with those of the given level and
                * puts the new pane in row 4 of the root panel. Grouped mode sorts a fixed group of
                * five entries. The slot mode lists the slot's rows in stored order.
                */
               private void buildLevelTable(int levelIndex) {
                  if (this.saveData.slotKind(0) >= 2 && this.saveData.slotMoves(0) <= 0) {
                     SlotEntry slotRecord = this.saveData.slotEntry(0, 0);
                     // Level n covers catalog positions 5n to 5n + 4, so level 2 uses positions 10
                     // to 14; each position's id is turned into an index into slot record 0.
                     int rowStart = levelIndex * 5;
                     int rowEnd = rowStart + 5;
                     int[] rowIndices = new int[5];
                     int writeIndex = 0;

                     for (int readIndex = rowStart; readIndex < rowEnd; writeIndex++) {
                        rowIndices[writeIndex] = slotRecord.indexOf(Catalog.tableDataCopy[2][readIndex]);
                        ++readIndex;
                     }

                     // First pass orders the five rows by wins, highest first.
                     for (int outer = 0; outer < 4; ++outer) {
                        for (int inner = outer + 1; inner < 5; ++inner) {
                           if (slotRecord.getWins(rowIndices[inner]) > slotRecord.getWins(rowIndices[outer])) {
                              int temp = rowIndices[outer];
                              rowIndices[outer] = rowIndices[inner];
                              rowIndices[inner] = temp;
                           }
                        }
                     }

                     // Second pass reorders only rows with equal wins, putting the higher score
                     // first.
                     for (int outer = 0; outer < 4; ++outer) {
                        for (int inner = outer + 1; inner < 5; ++inner) {
                           if (slotRecord.getWins(rowIndices[inner]) == slotRecord.getWins(rowIndices[outer])
                                 && slotRecord.getScores(rowIndices[inner]) > slotRecord.getScores(rowIndices[outer])) {
                              int temp = rowIndices[outer];
                              rowIndices[outer] = rowIndices[inner];
                              rowIndices[inner] = temp;
                           }
                        }
                     }

                     // Third pass reorders rows with equal wins and scores, putting fewer points
                     // first.
                     for (int outer = 0; outer < 4; ++outer) {
                        for (int inner = outer + 1; inner < 5; ++inner) {
                           if (slotRecord.getWins(rowIndices[inner]) == slotRecord.getWins(rowIndices[outer])
                                 && slotRecord.getScores(rowIndices[inner]) == slotRecord.getScores(rowIndices[outer])
                                 && slotRecord.getPoints(rowIndices[inner]) < slotRecord.getPoints(rowIndices[outer])) {
                              int temp = rowIndices[outer];
                              rowIndices[outer] = rowIndices[inner];
                              rowIndices[inner] = temp;
                           }
                        }
                     }

                     this.scorePanel = new Panel(5, 5);

                     // Columns 1 to 4 use the width measured in the constructor so they line up
                     // under the header.
                     for (int col = 1; col < 5; ++col) {
                        this.scorePanel.fixColumnWidth(col, this.digitWidth);
                     }

                     for (int row = 0; row < 5; row++) {
                        TextItem labelCell = new TextItem(Catalog.teamNames[slotRecord.getId(rowIndices[row])], "font-general");
                        labelCell.setFixedSize(true);
                        TextItem scoreCell = new TextItem("" + slotRecord.getWins(rowIndices[row]), "font-general");
                        TextItem stepsCell = new TextItem("" + slotRecord.getLosses(rowIndices[row]), "font-general");
                        TextItem timeCell = new TextItem("" + slotRecord.getScores(rowIndices[row]), "font-general");
                        TextItem errorsCell = new TextItem("" + slotRecord.getPoints(rowIndices[row]), "font-general");
                        this.scorePanel.setCell(0, row, labelCell);
                        this.scorePanel.setCell(1, row, scoreCell);
                        this.scorePanel.setCell(2, row, stepsCell);
                        this.scorePanel.setCell(3, row, timeCell);
                        this.scorePanel.setCell(4, row, errorsCell);
                        // The row whose id matches currentLevelId is tinted across all five
                        // columns.
                        if (this.currentLevelId == slotRecord.getId(rowIndices[row])) {
                           for (int col = 0; col < 5; ++col) {
                              this.scorePanel.setCellBackground(col, row, this.selectedColor);
                           }
                        }
                     }
                  } else {
                     // In the slot mode, the row count for the level comes from the save data and
                     // can differ between levels.
                     int rowCount = this.saveData.slotLevel(levelIndex, this.slot);
                     SlotEntry slotRecord = this.saveData.slotEntry(levelIndex, this.slot);
                     this.scorePanel = new Panel(5, rowCount);

                     for (int col = 1; col < 5; ++col) {
                        this.scorePanel.fixColumnWidth(col, this.digitWidth);
                     }

                     for (int rowx = 0; rowx < rowCount; rowx++) {
                        TextItem title = new TextItem(Catalog.teamNames[slotRecord.getId(rowx)], "font-general");
                        title.setFixedSize(true);
                        TextItem label = new TextItem("" + slotRecord.getWins(rowx), "font-general");
                        TextItem label2 = new TextItem("" + slotRecord.getLosses(rowx), "font-general");
                        TextItem label3 = new TextItem("" + slotRecord.getScores(rowx), "font-general");
                        TextItem label4 = new TextItem("" + slotRecord.getPoints(rowx), "font-general");
                        this.scorePanel.setCell(0, rowx, title);
                        this.scorePanel.setCell(1, rowx, label);
                        this.scorePanel.setCell(2, rowx, label2);
                        this.scorePanel.setCell(3, rowx, label3);
                        this.scorePanel.setCell(4, rowx, label4);
                        if (this.currentLevelId == slotRecord.getId(rowx)) {
                           int slotKind = this.saveData.slotKind(this.slot);
                           int moveCount = this.saveData.slotMoves(this.slot);

                           for (int col = 0; col < 5; ++col) {
                              // The highlighted row gets the passed tint when its position is
                              // below the threshold in the layout table for this slot's kind and
                              // move count, and the failed tint otherwise; with a threshold of 3,
                              // row 1 is passed and row 4 is failed.
                              this.scorePanel.setCellBackground(col, rowx, rowx < LayoutTables.layouts[slotKind][moveCount][3] ? this.passedColor : this.failedColor);
                           }
                        }
                     }
                  }

                  this.scorePanel.setFixedSize(true);
                  this.scorePanel.setBorder(new DividerItem(0, 1, 0, 0, 6908265, null));
                  // A new scroll pane wraps each new table, so paint and handleKey always act on
                  // the current level's pane.
                  this.scrollPane = new ScrollPane2(this.scorePanel);
                  Fonts.select("font-general");
                  // One scroll step is one line of font-general, which pageUp and pageDown use.
                  this.scrollPane.setScrollStep(Fonts.lineHeight());
                  this.scorePanel.setAlignment(12);
                  this.rootPanel.setCell(0, 4, this.scrollPane);
                  this.scorePanel.setSize(GameView.width, GameView.height);
               }

}
