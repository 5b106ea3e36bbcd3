/*
 * Reads back what RecordStoreOutputStream stored: record 1 holds the data length as ASCII digits
 * and record 2 the data. The store must exist; any failure becomes an IOException.
 */
package com.norderio.framework.seed.v2r4;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Basic input stream that reads its data from a record store.
 */
public final class RecordInputStream extends ByteArrayInputStream
{
	public RecordInputStream(final RecordStoreHandle handle) throws IOException
	{
		super(read(handle.getName()));
	}

	private static byte[] read(final String name) throws IOException
	{
		try
		{
			RecordStore recordSet = RecordStore.openRecordStore(name, false);
			try
			{
				byte[] data = new byte[Integer.parseInt(new String(recordSet.getRecord(1)))];
				byte[] stored = recordSet.getRecord(2);
				if(stored != null)
				{
					System.arraycopy(stored, 0, data, 0, Math.min(data.length, stored.length));
				}
				return data;
			}
			finally
			{
				recordSet.closeRecordStore();
			}
		}
		catch(Exception rsError)
		{
			throw new IOException(rsError.toString());
		}
	}
}
