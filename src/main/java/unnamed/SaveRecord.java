/*
 * Keeps each saved game in its own record store whose name ends in ".game", with a header at the
 * start of the store holding a name, a list of small integers, a score and the save time. The
 * public constructor stamps the current time and names the store after the clock in milliseconds.
 * Before creating the store, it lists the existing saves newest first and deletes the oldest when
 * three or more exist. listSaves rebuilds one record per store through the private constructor,
 * which reads the header and drops the stream. openWriter and openReader handle the same header in
 * the same order, leaving the stream positioned for whatever body the caller adds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

public final class SaveRecord
{
    private String storeName;
    private com.norderio.framework.seed.v2r4.RecordStoreHandle store;
    private String name;
    private int[] values;
    private int valueCount;
    private int score;
    private int year, month, day, hour, minute;

    /**
     * Returns the saves sorted newest first, or null when the platform lists no stores or none
     * ends in ".game", so it never returns an empty array. The first pass only counts matches so
     * the array can be sized exactly, and the second fills it in listing order.
     */
    public static SaveRecord[] listSaves()
    {
        String[] stores = RecordStore.listRecordStores();
        if (stores != null)
        {
            int count = 0;
            for (int index = stores.length; --index >= 0;)
            {
                if (stores[index].endsWith(".game"))
                    ++count;
            }

            if (count > 0)
            {
                SaveRecord[] results = new SaveRecord[count];
                int filled = 0;
                for (int index = 0, length = stores.length; index < length; ++index)
                {
                    if (stores[index].endsWith(".game"))
                        results[filled++] = new SaveRecord(stores[index]);
                }
                // Newest save first
                for (int index = 0, length = results.length; index < length - 1; ++index)
                {
                    // Selection sort: each pass finds the largest date key from position index
                    // onward and swaps it forward. Ties keep the earlier entry, because only a
                    // strictly greater key moves max.
                    int max = index;
                    int maxval = dateKey(results[index]);
                    for (int idx = index + 1; idx < length; ++idx)
                    {
                        int value;
                        if ((value = dateKey(results[idx])) > maxval)
                        {
                            max = idx;
                            maxval = value;
                        }
                    }
                    if (max > index)
                    {
                        SaveRecord temp = results[index];
                        results[index] = results[max];
                        results[max] = temp;
                    }
                }
                return results;
            }
        }
        return null;
    }

    // Packs the save date into one sortable number
    private static final int dateKey(SaveRecord save)
    {
        // Each field gets its own bit range: minute in the low 6 bits, hour from bit 6, day from
        // bit 12, month from bit 17 and years past 1900 from bit 21, so a larger key means a later
        // time. For example, hour 1 and minute 0 give 64, which is above the largest minute of 59,
        // so any hour outweighs the minutes.
        return (save.year - 1900) << 21 | save.month << 17 |
            save.day << 12 | save.hour << 6 | save.minute;
    }

    /**
     * The values array is kept by reference and its length fixed now as the count that openWriter
     * writes. The month comes from Calendar, which counts it from zero.
     */
    public SaveRecord(String name, int[] values, int score)
    {
        this.name = name;

        this.values = values;
        this.valueCount = this.values.length;
        this.score = score;
        
        Calendar c = Calendar.getInstance();
        this.year = c.get(Calendar.YEAR);
        this.month =  c.get(Calendar.MONTH);
        this.day =  c.get(Calendar.DAY_OF_MONTH);
        this.hour =  c.get(Calendar.HOUR_OF_DAY);
        this.minute =  c.get(Calendar.MINUTE);

        // The store name is the current time in milliseconds plus ".game", which is the suffix
        // listSaves matches on.
        this.storeName = new StringBuffer().append(System.currentTimeMillis()).append(".game").toString();
        this.store = new com.norderio.framework.seed.v2r4.RecordStoreHandle(this.storeName);
        // Drops the oldest save when three or more exist
        SaveRecord[] saves = listSaves();
        // The new store is not created yet, so listSaves sees only earlier saves. Because they
        // come newest first, the last entry is the oldest; with exactly three earlier saves,
        // deleting it leaves two plus this one.
        if (saves != null && saves.length > 2)
            saves[saves.length - 1].store.delete();
        // A store already under this name is deleted first, so create starts from an empty store.
        if (this.store.exists())
            this.store.delete();
        this.store.create();
    }

    /**
     * Loads only the header. When the store does not exist, every field keeps its default of zero
     * or null. Any failure, checked or not, is rethrown unchecked.
     */
    private SaveRecord(String name)
    {
        try
        {
            this.storeName = name;
            this.store = new com.norderio.framework.seed.v2r4.RecordStoreHandle(this.storeName);
            // readRecord fills the fields from the header, and the stream is closed at once
            // because the body is not needed here.
            if (this.store.exists())
                this.readRecord().close();
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public final String getStoreName() { return this.storeName; }
    public final String getName() { return this.name; }
    public final int[] getValues() { return this.values; }
    public final int getScore() { return this.score; }
    public final int getYear() { return this.year; }
    public final int getMonth() { return this.month; }
    public final int getDay() { return this.day; }
    public final int getHour() { return this.hour; }
    public final int getMinute() { return this.minute; }

    /**
     * Returns a stream already past the header, re-reading the header into this object's fields on
     * the way.
     */
    public final DataInputStream openReader()
    {
        return this.readRecord();
    }

    /**
     * Writes the header and hands back the open stream, so the caller can append the body and must
     * close it. Field order and widths must match readRecord exactly: the count, month, day, hour
     * and minute are single bytes, while the values, score and year are shorts.
     */
    public final DataOutputStream openWriter() throws IOException
    {
        DataOutputStream output = new DataOutputStream(
            new com.norderio.framework.seed.v2r4.RecordStoreOutputStream(this.store));
        output.writeUTF(this.name);
        output.writeByte(this.valueCount);
        for (int index = 0; index < this.valueCount; ++index)
            output.writeShort(this.values[index]);
        output.writeShort(this.score);
        output.writeShort(this.year);
        output.writeByte(this.month);
        output.writeByte(this.day);
        output.writeByte(this.hour);
        output.writeByte(this.minute);
        return output;
    }

    /**
     * Reads the header in openWriter's order. readByte and readShort are signed, so bytes and
     * shorts come back in those signed ranges.
     */
    private DataInputStream readRecord()
    {
        try
        {
            DataInputStream input = new DataInputStream(
                new com.norderio.framework.seed.v2r4.RecordInputStream(this.store));
            this.name = input.readUTF();
            this.valueCount = input.readByte();
            this.values = new int[this.valueCount];
            for (int index = 0; index < this.valueCount; ++index)
                this.values[index] = input.readShort();
            this.score = input.readShort();
            this.year = input.readShort();
            this.month = input.readByte();
            this.day = input.readByte();
            this.hour = input.readByte();
            this.minute = input.readByte();
            return input;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked, so no cast check runs and the original exception propagates
        // unchanged. Callers write throw rethrow(...) only so the compiler sees that path end,
        // since this method never returns.
        throw (T) thrown;
    }
}
