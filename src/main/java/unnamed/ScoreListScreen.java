/*
 * Shows a scrollable list of score entries under a fixed header. It builds one row per entry of
 * the given data and tints rows whose track id matches a track in TrackSet. The rows go into an
 * OptionSelector wrapped in a ScrollPane2 with a skinned scroll bar. runLoop polls flags set by
 * handleKey about every 99 ms, and state controls what paint draws: 1 draws nothing, 2 draws the
 * list with soft keys, and 3 draws it with the overlay while the message is shown.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Fonts;
import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.GameView;
import javax.microedition.lcdui.Graphics;

public final class ScoreListScreen extends Screen {
    private int state;
            private TrackSet saveData;
            private BackgroundView backdrop;
            private SoftKeyBar softKeys;
            private Overlay overlay;
         
            private Panel rootPanel;
            private Panel headerPanel;
            private Panel[] rows;
            private OptionSelector listView;
            private ScrollPane2 scrollPane;
            private int selectorLeft;
            private int selectorRight;
            private Color selectorColor;
            private boolean exitRequested;
            private boolean dialogPending;

         
               public ScoreListScreen( TrackSet saveData,  int[][] rowData) {
                  this.saveData = saveData;
                  this.backdrop = new BackgroundView();
                  this.softKeys = new SoftKeyBar();
                  this.overlay = new Overlay();
                  this.selectorColor = Color.createAlphaColor(2162480, 128);
                  this.softKeys.setKeys(10, -1, 2);
                  this.softKeys.setCenterMode(false);

                  // init panels
                  this.rootPanel = new Panel(1, 3);
                  this.rootPanel.setFixedSize(true);
                  this.rootPanel.setBorder(new DividerItem(4, 4, 0));
                  this.rootPanel.resetContentOffset(0, 0);
                  this.rootPanel.setCell(0, 0, new Caption(Strings.SCORES_TITLE));
                  this.rootPanel.setCellValue(0, 0, 33);
                  this.rootPanel.fixRowToContent(0);
         
                  Fonts.select("font-general");
                  this.headerPanel = new Panel(3, 1);
                  this.headerPanel.setBorder(new DividerItem(0, 0, 5));
                  this.headerPanel.setCell(0, 0, new TextItem(Strings.HEADER_NAME, "font-general"));
                  this.headerPanel.setCell(1, 0, new TextItem(Strings.HEADER_ALT, "font-general"));
                  this.headerPanel.setCell(2, 0, new TextItem(Strings.HEADER_LAST, "font-general"));
                  this.headerPanel.fixColumnToContent(2);
                  // The last header column is fitted to its label, and that width is given to
                  // column 2 of every row so the values line up under it.
                  int columnWidth = this.headerPanel.getColumnWidth(2);

                  Panel headerFrame = new Panel(1, 1);
                  headerFrame.setBackground(Color.createColor(3158240));
                  headerFrame.setRowHeight(0, this.headerPanel.getPreferredHeight() * 6 / 5);
                  headerFrame.setCell(0, 0, this.headerPanel);
                  headerFrame.setCellValue(0, 0, 33);
                  headerFrame.setBorder(new DividerItem(2));
                  headerFrame.setFixedSize(true);
                  this.rootPanel.setCell(0, 1, headerFrame);
                  this.rootPanel.fixRowToContent(1);

                  // rowCount is the number of tracks in TrackSet, used only for the tint check
                  // below; the list length comes from rowData.
                  int rowCount = TrackSet.getTrackCount();
                  int entryCount = rowData.length;
         
                  int row;
                  String textValue;
                  this.rows = new Panel[entryCount];
         
                  for (row = 0; row < entryCount; ++row) {
                     this.rows[row] = new Panel(3, 1);
                     Panel rowPanel = this.rows[row];
                     rowPanel.setBorder(new DividerItem(0, 0, 5));
                     // Each rowData entry holds a track id, a score and a level id, in that order;
                     // the level id indexes Catalog.teamNames.
                     int trackId = rowData[row][0];
                     int scoreValue = rowData[row][1];
                     int levelId = rowData[row][2];
                     rowPanel.setCell(0, 0, new TextItem(Catalog.teamNames[levelId], "font-general"));
                     rowPanel.setCellValue(0, 0, 33);
                     rowPanel.setCell(1, 0, new TextItem(Catalog.getPlayerName(trackId), "font-general"));
                     rowPanel.setCellValue(1, 0, 33);
                     // Scores of zero or below are shown as "0".
                     if (scoreValue <= 0) {
                        textValue = "0";
                     } else {
                        textValue = "" + scoreValue;
                     }
         
                     rowPanel.setCell(2, 0, new TextItem(textValue, "font-general"));

                     // Linear search through all tracks; the row is tinted on the first match, and
                     // rows without a match keep their default background.
                     for (int trackIndex = 0; trackIndex < rowCount; ++trackIndex) {
                        if (trackId == TrackSet.getTrackId(trackIndex)) {
                           rowPanel.setBackground(this.selectorColor);
                           break;
                        }
                  }

                     rowPanel.fixColumnWidth(2, columnWidth);
                     rowPanel.setLayoutMode(9);
                     rowPanel.setFixedSize(true);
                  }

                  // The selector padding comes from the hollow selector skin, and its left and
                  // right sizes are kept so paint can inset the header by the same amounts.
                  DividerItem listLayout = new DividerItem(SkinRegistry.loader.get("hollow-selector-skin.is"), 0, null, 0);
                  this.listView = new OptionSelector(this.rows);
                  this.listView.setFixedSize(true);
                  this.listView.setAlignment(12);
                  this.listView.setPadding(listLayout);
                  this.selectorLeft = listLayout.getLeft();
                  this.selectorRight = listLayout.getRight();
                  this.scrollPane = new ScrollPane2(this.listView);
                  this.scrollPane.setFixedSize(true);
                  this.scrollPane.setScrollSource(SkinRegistry.loader.get("scroll-bar-skin.is"), 0, -1);
                  this.rootPanel.setCell(0, 2, this.scrollPane);
                  this.state = 1;
               }
         
               /**
                * Marks the screen active and loops until exit is requested. A pending message is
                * shown with state 3 for the duration of the call, then state goes back to 2. On
                * exit, active goes false and state goes back to 1, so later paints draw nothing
                * and onShow and onHide leave the music alone.
                */
               protected final void runLoop() {
                  this.state = 2;
                  this.active = true;
                  this.exitRequested = false;
         
                  while(true) {
                     if (this.dialogPending) {
                        this.state = 3;
                        TextView.showWithText(null, Strings.SCORE_LIST_MESSAGE);
                        this.dialogPending = false;
                        this.state = 2;
                     }

                     GameView.refresh();
                     Platform.sleep(99L);
                     if (this.exitRequested) {
                        this.active = false;
                        this.state = 1;
                        return;
                     }
                  }
               }
          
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
                * Draws only while runLoop is running. Before drawing, the header is shifted by the
                * selector's left padding and given the pane's usable width minus both paddings, so
                * its columns line up with the rows inside the selector; the usable width already
                * excludes a visible vertical scroll bar.
                */
               public final void paint( Graphics g) {
                  if (this.state == 2 || this.state == 3) {
                     this.headerPanel.setOffsetX(this.selectorLeft);
                     this.headerPanel.setWidth(this.scrollPane.getAvailableWidth() - this.selectorLeft - this.selectorRight);
                     this.headerPanel.onLayout();
                     // The root panel fills the screen apart from the soft key height.
                     this.rootPanel.setSize(GameView.width, GameView.height - this.softKeys.getKeyHeight());
                     this.backdrop.paint(g);
                     this.rootPanel.paint(g);
                     if (this.state == 3) {
                        Overlay.paint(g);
                     } else {
                        this.softKeys.paint(g);
                     }

                  }
               }

               /**
                * 6 asks for the message and 7 exits. 12288 and 16384 move the selection back or
                * forward and then scroll the pane to center the selected row; other codes do
                * nothing.
                */
               public final void handleKey( int keyCode) {
                  switch(keyCode) {
                  case 6:
                     this.dialogPending = true;
                     break;
                  case 7:
                     this.exitRequested = true;
                     break;
                  case 12288:
                     this.listView.movePrevious(false);
                     this.scrollPane.scrollToCenter(this.listView.getSelectedOffset());
                     break;
                  case 16384:
                     this.listView.moveNext(false);
                     this.scrollPane.scrollToCenter(this.listView.getSelectedOffset());
                  }
         
               }

               /**
                * A tap on a soft key gives that key's code, and any other tap is turned into a
                * code by BackgroundView.tileFlags; both go through handleKey.
                */
               public final void handlePointer( int x, int y) {
                  int keyCode;
                  if (this.softKeys.hitsKey(x, y)) {
                     keyCode = this.softKeys.keyAt(x, y);
                  } else {
                     keyCode = BackgroundView.tileFlags(y, false);
                  }
         
                  this.handleKey(keyCode);
               }

}
