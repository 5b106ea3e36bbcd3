/*
 * Shows a month grid where days with an upcoming match are tinted, lets the user move a blinking
 * selection with keys or the pointer, and on confirm shows the match for the selected day. runLoop
 * takes Formatter's current date, builds the grid, and then polls about every 99 ms, handling a
 * pending confirm and redrawing until finished is set. The key and pointer handlers only change
 * the selection or the month, or set flags. paint applies the selection and arrow state to the
 * panel tree on each frame. The state field links the loop and paint: it is 1 outside the loop, 2
 * while idle and 3 while the dialog call runs.
 */
package unnamed;

import com.norderio.framework.seed.v2r4.Platform;
import com.norderio.framework.seed.v2r4.Screen;
import com.norderio.framework.seed.v2r4.GameView;
import javax.microedition.lcdui.Graphics;

public final class CalendarScreen extends Screen {
   /**
    * paint draws the soft key bar only in state 2 and the overlay only in state 3.
    */
   private int state;
   private BackgroundView backdrop;
   private SoftKeyBar cursor;
   private Overlay hint;
   private Panel root;
   private Panel dayTable;
   private Panel navRow;
   /**
    * Indexed [column][week]. A 0 marks a cell with no day, a positive value is a day, and
    * buildCalendar negates days that have a marked match, so readers take Math.abs for the number
    * and the sign for the mark.
    */
   private int[][] dayNumbers;
   /**
    * selDay and selWeek index dayNumbers; the matching table row is selWeek + 1, because table row
    * 0 holds the weekday labels.
    */
   private int selDay;
   private int selWeek;
   /**
    * Counts loop passes since the last selection change; paint blinks the selected cell from it.
    */
   private int tick;
   /**
    * Kept equal to the day in the selected cell: each handler that moves the selection changes
    * this by the same step.
    */
   private int dayOfMonth;
   /**
    * Zero-based (0 to 11); the date keys passed to the schedule use month + 1.
    */
   private int month;
   private int year;
   private int maxDay;
   private int weekCount;
   private int firstWeekday;
   private SpriteSheet arrows;
   private Color availableColor;
   private Color bookedColor;
   private Color labelColor;
   private boolean showDialog;
   private boolean finished;
   private TrackSet schedule;
   private int playerIndex;
   /**
    * Compared with yyyymmdd dates in buildCalendar; earlier dates are not marked.
    */
   private int startTurn;

   public CalendarScreen(TrackSet schedule, int playerIndex, int startTurn) {
      this.schedule = schedule;
      this.playerIndex = playerIndex;
      this.startTurn = startTurn;
      this.backdrop = new BackgroundView();
      this.cursor = new SoftKeyBar();
      this.hint = new Overlay();
      this.cursor.setLeftKey(4);
      this.cursor.setRightKey(11);
      this.arrows = SkinRegistry.loader.get("direction-arrows.is");
      this.availableColor = Color.createAlphaColor(65280, 128);
      this.bookedColor = Color.createAlphaColor(11197866, 128);
      this.labelColor = Color.createAlphaColor(5273087, 190);
      // Three rows: the caption, the month title (set by buildCalendar) and navRow, which holds
      // the arrows on either side of the day table.
      this.root = new Panel(1, 3);
      this.root.setFixedSize(true);
      this.root.setBorder(new DividerItem(4, 4, 0));
      this.root.resetContentOffset(0, 0);
      this.root.setCell(0, 0, new Caption(Strings.selectHint));
      this.root.setCellValue(0, 0, 33);
      this.root.fixRowToContent(0);
      this.navRow = new Panel(3, 1);
      this.navRow.setCell(0, 0, new FrameView(this.arrows, 3));
      this.navRow.setCell(2, 0, new FrameView(this.arrows, 1));
      this.navRow.fixColumnToContent(0);
      this.navRow.fixColumnToContent(2);
      this.navRow.setFixedSize(true);
      this.root.setCell(0, 2, this.navRow);
      // Row 0 holds weekday labels and rows 1 to 6 hold up to six weeks.
      this.dayTable = new Panel(7, 7);
      this.dayTable.setBorder(new DividerItem(SkinRegistry.loader.get("calendar-skin.is"), 0, SkinRegistry.loader.get("calendar-skin.is"), 8));

      for(int column = 0; column < 7; ++column) {
         this.dayTable.setCell(column, 0, new TextItem(GameText.texts[column + 164], "font-big"));
         this.dayTable.setCellBackground(column, 0, this.labelColor);
      }

      this.dayTable.setFixedSize(true);
      this.navRow.setCell(1, 0, this.dayTable);
      this.state = 1;
   }

   protected final void runLoop() {
      // The -1 turns Formatter's 1-based month into this class's 0-based month. setDate must run
      // first because buildCalendar builds from dayOfMonth, month and year; dayNumbers is still
      // null here, so select skips its cell and hint updates.
      this.setDate(Formatter.getCurrentDay(), Formatter.getCurrentMonth() - 1, Formatter.getCurrentYear());
      this.buildCalendar();
      this.active = true;
      this.finished = false;
      this.state = 2;

      do {
         if(this.showDialog) {
            this.state = 3;
            String message;
            // Only marked (negative) days look up a match; every other day gets the free text.
            if(this.dayNumbers[this.selDay][this.selWeek] < 0) {
               int[] match;
               // The key packs the date as yyyymmdd, e.g. 15 March 2024 (month 2) gives 2024*10000
               // + 3*100 + 15 = 20240315. If the player's slot has no match and its slotKind is 2,
               // slot 1 is tried, the same two slots buildCalendar marks.
               if((match = this.schedule.findMatch(this.playerIndex, this.year * 10000 + ((this.month + 1) * 100 + this.dayOfMonth))) == null && this.schedule.slotKind(this.playerIndex) == 2) {
                  match = this.schedule.findMatch(1, this.year * 10000 + ((this.month + 1) * 100 + this.dayOfMonth));
               }

               String teams;
               if(match != null) {
                  // match[1] and match[2] index Catalog.teamNames for the two sides.
                  teams = '~' + Catalog.teamNames[match[1]] + " - " + Catalog.teamNames[match[2]];
               } else {
                  teams = Strings.noMatch;
               }

               // Produces text such as the prefix, then "15/3/2024:" and the teams.
               message = Strings.scheduledPrefix + ' ' + this.dayOfMonth + '/' + (this.month + 1) + '/' + this.year + ':' + teams;
            } else {
               message = Strings.freeText;
            }

            // state is 3 during this call, so paint draws the overlay instead of the soft key bar.
            TextView.showWithLabel(null, message);
            this.showDialog = false;
            this.state = 2;
         }

         ++this.tick;
         GameView.refresh();
         Platform.sleep(99L);
      } while(!this.finished);

      this.state = 1;
   }

   public final void onHide() {
      if(this.active) {
         Platform.stopMusic();
      }

   }

   public final void onShow() {
      if(this.active) {
         Platform.playMusic("theme-b.mid", true);
      }

   }

   public final void paint(Graphics g) {
      // Each arrow is created or removed only when canGoBack or canGoForward changes, so a steady
      // frame allocates no widgets.
      Widget backArrow = this.navRow.getCell(0, 0);
      Widget forwardArrow = this.navRow.getCell(2, 0);
      if(this.canGoBack()) {
         if(backArrow == null) {
            this.navRow.setCell(0, 0, new FrameView(this.arrows, 3));
         }
      } else if(backArrow != null) {
         this.navRow.setCell(0, 0, (Widget)null);
      }

      if(this.canGoForward()) {
         if(forwardArrow == null) {
            this.navRow.setCell(2, 0, new FrameView(this.arrows, 1));
         }
      } else if(forwardArrow != null) {
         this.navRow.setCell(2, 0, (Widget)null);
      }

      // blink the selected day
      if(this.tick % 6 < 3) {
         // The cell is empty for ticks 0 to 2 of every 6 and restored from dayNumbers for ticks 3
         // to 5; since select resets tick to 0, a newly selected cell starts in the hidden phase.
         this.dayTable.setCell(this.selDay, this.selWeek + 1, (Widget)null);
      } else {
         this.updateDayCell(this.selDay, this.selWeek);
      }

      this.backdrop.paint(g);
      // The height of the soft key bar is left free below the root panel.
      this.root.setSize(GameView.width, GameView.height - this.cursor.getKeyHeight());
      this.root.paint(g);
      if(this.state == 2) {
         this.cursor.paint(g);
      } else {
         if(this.state == 3) {
            Overlay.paint(g);
         }

      }
   }

   public final void handleKey(int key) {
      // Codes 5 and 7 only set showDialog and code 6 only sets finished; runLoop acts on them in
      // its next pass.
      switch(key) {
      case 5:
      case 7:
         this.showDialog = true;
         return;
      case 6:
         this.finished = true;
         return;
      case 4096:
         // dayOfMonth changes only together with the selection. Stepping past day 1 goes to the
         // previous month, which resets dayOfMonth.
         if(this.selDay > 0 && this.dayOfMonth > 1) {
            --this.dayOfMonth;
            this.select(this.selDay - 1, this.selWeek);
         } else if(this.canGoBack()) {
            this.previousMonth();
         }
         break;
      case 8192:
         // Mirrors the backward step: at column 6 or on maxDay it moves to the next month, which
         // selects day 1.
         if(this.selDay < 6 && this.dayOfMonth < this.maxDay) {
            ++this.dayOfMonth;
            this.select(this.selDay + 1, this.selWeek);
         } else if(this.canGoForward()) {
            this.nextMonth();
         }
         break;
      case 12288:
         // Moves a week only when the target cell holds a day, so the selection never lands on the
         // blanks before day 1; dayOfMonth shifts by 7 to match.
         if(this.selWeek > 0 && this.dayNumbers[this.selDay][this.selWeek - 1] != 0) {
            this.dayOfMonth -= 7;
            this.select(this.selDay, this.selWeek - 1);
         }
         break;
      case 16384:
         // weekCount bounds the rows, so the collapsed rows 5 and 6 are never selected.
         if(this.selWeek < this.weekCount - 1 && this.dayNumbers[this.selDay][this.selWeek + 1] != 0) {
            this.dayOfMonth += 7;
            this.select(this.selDay, this.selWeek + 1);
         }
      }

   }

   public final void handlePointer(int x, int y) {
      // Soft key touches are turned into key codes, so touches and keys share handleKey.
      if(this.cursor.hitsKey(x, y)) {
         this.handleKey(this.cursor.keyAt(x, y));
      } else {
         // sideWidth is the arrow column plus the table's content inset. The same width is assumed
         // on the right, so innerWidth is the span between the two arrow areas.
         int sideWidth = this.navRow.getColumnWidth(0) + this.dayTable.getContentX();
         int innerWidth = GameView.width - (sideWidth << 1);
         int rowY = this.root.getRowY(2);
         int rowHeight = this.root.getRowHeight(2);
         // Only touches inside root row 2, the navigation row, are handled.
         if(y > rowY && y < rowY + rowHeight) {
            if(x < sideWidth && this.canGoBack()) {
               this.previousMonth();
               return;
            }

            if(x > sideWidth + innerWidth && this.canGoForward()) {
               this.nextMonth();
               return;
            }

            int column = this.dayTable.columnAt(x);
            // Table row 0 is the weekday labels, so a touch there gives week -1 and is ignored.
            int week = this.dayTable.rowAt(y) - 1;
            if(column >= 0 && week >= 0 && this.dayNumbers[column][week] != 0) {
               // Unlike the key handlers, which step dayOfMonth, this sets it from the touched
               // cell.
               this.dayOfMonth = Math.abs(this.dayNumbers[column][week]);
               this.select(column, week);
            }
         }

      }
   }

   private void setDate(int day, int month, int year) {
      this.dayOfMonth = day;
      this.month = month;
      this.year = year;
      com.norderio.framework.seed.v2r4.MonthCalendar grid = new com.norderio.framework.seed.v2r4.MonthCalendar(day, month, year);
      this.maxDay = grid.daysInMonth();
      this.weekCount = grid.weekCount();
      this.firstWeekday = grid.firstWeekdayIndex();
      // firstWeekday is the column of day 1, so week 0 holds 7 - firstWeekday days. Example: with
      // firstWeekday 3, week 0 holds days 1 to 4, day 2 goes to column 4 of week 0, and day 10
      // gives offset 5, so column 5 of week 1.
      int firstWeekDays = 7 - this.firstWeekday;
      if(this.dayOfMonth <= firstWeekDays) {
         this.select(this.firstWeekday + this.dayOfMonth - 1, 0);
      } else {
         int offset = this.dayOfMonth - firstWeekDays - 1;
         this.select(offset % 7, offset / 7 + 1);
      }

   }

   /**
    * Rebuilds the title, grid, row heights and match marks from the fields set by setDate.
    */
   private void buildCalendar() {
      // GameText entries 20 to 31 hold the month titles, the same range formatDate uses.
      this.root.setCell(0, 1, new TextItem(GameText.texts[20 + this.month] + " - " + this.year, "font-general"));
      this.root.fixRowToContent(1);
      this.dayNumbers = (new com.norderio.framework.seed.v2r4.MonthCalendar(this.dayOfMonth, this.month, this.year)).weekGrid();
      int weeks = this.dayNumbers[0].length;

      for(int column = 0; column < 7; ++column) {
         for(int week = 0; week < weeks; ++week) {
            this.updateDayCell(column, week);
            // Backgrounds are cleared so marks from the previously shown month do not remain.
            this.dayTable.setCellBackground(column, week + 1, (Color)null);
         }
      }

      // Table rows 5 and 6 (grid weeks 4 and 5) are fixed to height 0 when the month has fewer
      // weeks and released otherwise, so the table height follows the month.
      if(this.weekCount < 5) {
         this.dayTable.fixRowHeight(5, 0);
      } else {
         this.dayTable.releaseRow(5);
      }

      if(this.weekCount < 6) {
         this.dayTable.fixRowHeight(6, 0);
      } else {
         this.dayTable.releaseRow(6);
      }

      int today = Formatter.getCurrent();
      // With slotKind 2 both slots 0 and 1 are marked; otherwise only slot 0.
      int slots = 1;
      if(this.schedule.slotKind(this.playerIndex) == 2) {
         slots = 2;
      }

      // mark the days of this month that have an upcoming match
      for(int slot = 0; slot < slots; ++slot) {
         int total = this.schedule.slotTotal(slot);

         for(int index = 0; index < total; ++index) {
            int date = this.schedule.slotRank(index, slot);
            int[] match;
            // A date is marked only if it has a match with both team entries set, is not before
            // startTurn or the current date, and falls in the shown year and month.
            if((match = this.schedule.findMatch(slot, date)) != null && match[1] != -1 && match[2] != -1 && date >= this.startTurn && date >= today && date >= this.startTurn && Formatter.getYear(date) == this.year && Formatter.getMonth(date) - 1 == this.month) {
               int day = Formatter.getDay(date);

               for(int column = 0; column < 7; ++column) {
                  for(int week = 0; week < weeks; ++week) {
                     if(this.dayNumbers[column][week] == day) {
                        // The test compares against the positive day, so once a cell is negated a
                        // later entry for the same day finds no cell and the first colour stays.
                        // break leaves only the week loop.
                        this.dayNumbers[column][week] = -day;
                        // Dates up to slotDepth(slot) get availableColor and later dates get
                        // bookedColor.
                        if(date <= this.schedule.slotDepth(slot)) {
                           this.dayTable.setCellBackground(column, week + 1, this.availableColor);
                        } else {
                           this.dayTable.setCellBackground(column, week + 1, this.bookedColor);
                        }
                        break;
                     }
                  }
               }
            }
         }
      }

      this.updateHint();
   }

   private void select(int day, int week) {
      // The old cell is restored first, because paint may have emptied it mid-blink; without this
      // it could stay blank.
      this.updateDayCell(this.selDay, this.selWeek);
      this.selDay = day;
      this.selWeek = week;
      this.tick = 0;
      this.updateHint();
   }

   private void updateDayCell(int column, int week) {
      // select runs from setDate before the first buildCalendar, when there is no grid yet.
      if(this.dayNumbers != null) {
         int day = Math.abs(this.dayNumbers[column][week]);
         this.dayTable.setCell(column, week + 1, day == 0?null:new TextItem("" + day, "font-general"));
      }

   }

   private void updateHint() {
      if(this.dayNumbers != null) {
         try {
            // The sign of the selected cell chooses between the booked and free hints.
            this.cursor.setText(this.dayNumbers[this.selDay][this.selWeek] < 0?Strings.bookedHint:Strings.freeHint);
         } catch (Exception e) {
         }

      }
   }

   /**
    * Allowed only when the shown month is after the month of the first date in the player's slot.
    * Example: first date 20240915 blocks September 2024 (month 8) but allows October.
    */
   private boolean canGoBack() {
      int first = this.schedule.slotRank(0, this.playerIndex);
      int firstMonth = Formatter.getMonth(first) - 1;
      int firstYear = Formatter.getYear(first);
      if(this.year <= firstYear && (this.year != firstYear || this.month <= firstMonth)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Allowed only when the shown month is before the month of the slot's last date.
    */
   private boolean canGoForward() {
      int lastIndex = this.schedule.slotTotal(this.playerIndex) - 1;
      int last = this.schedule.slotRank(lastIndex, this.playerIndex);
      int lastMonth = Formatter.getMonth(last) - 1;
      int lastYear = Formatter.getYear(last);
      if(this.year >= lastYear && (this.year != lastYear || this.month >= lastMonth)) {
         return false;
      } else {
         return true;
      }
   }

   private void previousMonth() {
      --this.month;
      if(this.month < 0) {
         this.month = 11;
         --this.year;
      }

      // Selects the last day of the new month, e.g. 31 when going back from January to December of
      // the previous year; setDate then recomputes the grid size and selection.
      this.dayOfMonth = (new com.norderio.framework.seed.v2r4.MonthCalendar(1, this.month, this.year)).daysInMonth();
      this.setDate(this.dayOfMonth, this.month, this.year);
      this.buildCalendar();
   }

   private void nextMonth() {
      ++this.month;
      if(this.month > 11) {
         this.month = 0;
         ++this.year;
      }

      // Forward moves always select day 1.
      this.dayOfMonth = 1;
      this.setDate(1, this.month, this.year);
      this.buildCalendar();
   }
}
