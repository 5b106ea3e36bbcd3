/*
 * Keeps one shared current date and, per instance, a list of fixture dates, all as yyyymmdd ints
 * such as 20240315, with static helpers to split, step, count and format those dates. The
 * table-based constructor expands a Catalog table of month-day values into full dates, moving the
 * year forward whenever the values go down. It also records a start date one week before the first
 * entry in a static history, and init later pulls current back to the earliest recorded start.
 * write and the stream constructor store and restore the first entry's year, current and the
 * cursor value in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Formatter {
   /**
    * February is listed as 28; every caller adds one in leap years.
    */
   private static final int[] DAYS_IN_MONTH = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
   private int count;
   private int[] ranges;
   private int extra;
   /**
    * Shared by all instances; every static getter reads it and nextDay advances it.
    */
   private static int current;
   /**
    * Holds one start date for each table-based construction since the last clearHistory.
    */
   private static int[] history = null;

   public Formatter(int tableIndex, int startYear) {
      int[] table = Catalog.tableInts[tableIndex];
      int year = table[0];
      if(startYear > 0) {
         year = startYear;
      }

      this.count = table.length - 1;
      this.ranges = new int[this.count];

      for(int index = 0; index < this.count; ++index) {
         // Example: the table {2023, 1201, 1215, 110} gives 20231201, 20231215, 20240110, because
         // 110 < 1215 moves the year. Index 0 has no earlier value to compare.
         if(index > 0 && table[index + 1] < table[index]) {
            ++year;
         }

         this.ranges[index] = year * 10000 + table[index + 1];
      }

      int currentYear = this.ranges[0] / 10000;
      if(startYear > 0) {
         currentYear = startYear;
      }

      // The array grows by one for each construction and keeps older entries; the new last slot
      // receives this instance's start date.
      if(history == null) {
         history = new int[1];
      } else {
         int length = history.length;
         int[] copy = new int[length];

         for(int index = 0; index < length; ++index) {
            copy[index] = history[index];
         }

         history = new int[length + 1];

         for(int index = 0; index < length; ++index) {
            history[index] = copy[index];
         }
      }

      current = this.ranges[0] % 10000;
      int month = current / 100;
      int day;
      // start one week before the first entry
      if((day = current % 100 - 7) < 1) {
         // Borrows from the previous month: a first entry of 20240103 gives day -4, December 2023
         // with 31 days, so 20231227; 20240305 gives 20240227, since February 2024 has 29 days.
         if(--month < 1) {
            month = 12;
            --currentYear;
         }

         int days = DAYS_IN_MONTH[month - 1];
         if(month == 2 && isLeapYear(currentYear)) {
            ++days;
         }

         day = days + day;
      }

      current = currentYear * 10000 + (month * 100 + day);
      history[history.length - 1] = current;
      this.extra = 0;
   }

   /**
    * Must read exactly what write wrote: a short year, an int current, then a short extra.
    */
   public Formatter(DataInputStream in, int tableIndex) throws IOException {
      int[] table = Catalog.tableInts[tableIndex];
      // The year the dates were built with is read back: a new season's is the current year, not
      // the table's own first year.
      int year = in.readShort();
      this.count = table.length - 1;
      this.ranges = new int[this.count];

      for(int index = 0; index < this.count; ++index) {
         if(index > 0 && table[index + 1] < table[index]) {
            ++year;
         }

         this.ranges[index] = year * 10000 + table[index + 1];
      }

      // Only the year, current and extra are restored; history is left as it is.
      current = in.readInt();
      this.extra = in.readShort();
   }

   public static void init() {
      // Needs history to be non-null, i.e. a table-based construction since clearHistory;
      // afterwards current is no later than any recorded start.
      int length = history.length;

      for(int index = 0; index < length; ++index) {
         if(current > history[index]) {
            current = history[index];
         }
      }

   }

   public static void clearHistory() {
      history = null;
   }

   public final void write(DataOutputStream out) throws IOException {
      out.writeShort(this.ranges[0] / 10000);
      out.writeInt(current);
      out.writeShort(this.extra);
   }

   public final void setCursor(int extra) {
      this.extra = extra;
   }

   public final int cursor() {
      return this.extra;
   }

   public final int entryAt(int index) {
      return this.ranges[index];
   }

   public final int entryCount() {
      return this.count;
   }

   public final int find(int date, int from) {
      int found = -1;

      // Returns the days from date to the first entry that is at least both from and date. With
      // entries 20240110 and 20240120, find(20240115, 0) picks the second entry and returns 5; -1
      // means no entry qualifies.
      for(int index = 0; index < this.ranges.length && found == -1; ++index) {
         int range;
         if((range = this.ranges[index]) >= from && date <= range) {
            found = index;
         }
      }

      if(found == -1) {
         return -1;
      } else {
         return daysBetween(this.ranges[found], date);
      }
   }

   private static boolean isLeapYear(int year) {
      if(year % 4 == 0) {
         if(year % 100 != 0) {
            return true;
         }

         if(year % 400 == 0) {
            return true;
         }
      }

      return false;
   }

   public static int getCurrent() {
      return current;
   }

   public static int nextSeed() {
      return current % 10000;
   }

   public static String formatCurrent() {
      return formatDate(current);
   }

   public static int getCurrentDay() {
      return current % 10000 % 100;
   }

   public static int getCurrentMonth() {
      return current % 10000 / 100;
   }

   public static int getCurrentYear() {
      return current / 10000;
   }

   public static int getDay(int date) {
      return date % 10000 % 100;
   }

   public static int getMonth(int date) {
      return date % 10000 / 100;
   }

   public static int getYear(int date) {
      return date / 10000;
   }

   public static void nextDay() {
      int year = current / 10000;
      // year is read before current is reduced to mmdd, so the reassignment below restores the
      // full date; e.g. 20231231 becomes 20240101.
      int month = (current %= 10000) / 100;
      int day = current % 100 + 1;
      int days = DAYS_IN_MONTH[month - 1];
      if(month == 2 && isLeapYear(year)) {
         ++days;
      }

      if(day > days) {
         day -= days;
         ++month;
         if(month > 12) {
            month = 1;
            ++year;
         }
      }

      current = year * 10000 + month * 100 + day;
   }

   public static int addDays(int date, int amount) {
      // Zero or negative amounts return date unchanged; otherwise it steps one day at a time, e.g.
      // 20240228 plus 2 gives 20240301, passing 29 February.
      if(amount <= 0) {
         return date;
      } else {
         int year = date / 10000;
         int monthDay = date % 10000;
         int month = monthDay / 100;
         int day = monthDay % 100;
         int days = DAYS_IN_MONTH[month - 1];
         if(month == 2 && isLeapYear(year)) {
            ++days;
         }

         do {
            ++day;
            if(day > days) {
               day -= days;
               ++month;
               if(month > 12) {
                  month = 1;
                  ++year;
               }

               days = DAYS_IN_MONTH[month - 1];
               if(month == 2 && isLeapYear(year)) {
                  ++days;
               }
            }
         } while(--amount > 0);

         return year * 10000 + month * 100 + day;
      }
   }

   public static int daysBetween(int first, int second) {
      // Argument order does not matter: the earlier date is stepped forward until it reaches the
      // later one, e.g. 20240227 and 20240301 give 3; the cost grows with the distance.
      if(first <= second) {
         int swap = first;
         first = second;
         second = swap;
      }

      int total = 0;

      while(first > second) {
         ++total;
         int year = second / 10000;
         int monthDay = second % 10000;
         int month = monthDay / 100;
         int day = monthDay % 100 + 1;
         int days = DAYS_IN_MONTH[month - 1];
         if(month == 2 && isLeapYear(year)) {
            ++days;
         }

         if(day > days) {
            day -= days;
            ++month;
            if(month > 12) {
               month = 1;
               ++year;
            }
         }

         second = year * 10000 + month * 100 + day;
      }

      return total;
   }

   public static String formatDate(int date) {
      int year = date / 10000;
      int monthDay = date % 10000;
      int day = monthDay % 100;
      // month becomes 0-based so that GameText entry 20 + month gives the name, matching the
      // calendar title.
      int month = monthDay / 100 - 1;
      return day + " / " + GameText.texts[month + 20] + " / " + year;
   }
}
