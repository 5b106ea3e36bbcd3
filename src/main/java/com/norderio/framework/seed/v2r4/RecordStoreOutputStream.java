/*
 * Collects written bytes in memory and, on flush or close, stores them in a record store prepared
 * by RecordStoreHandle.create: record 1 gets the byte count as decimal ASCII and record 2 the
 * bytes. Each flush rewrites both records with everything written since the stream was made.
 */
package com.norderio.framework.seed.v2r4;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Basic output stream that stores its data into a record store.
 */
public final class RecordStoreOutputStream extends OutputStream
{
	private RecordStoreHandle handle;
	private ByteArrayOutputStream buffer;
	/**
	 * Starts false, so the first flush writes even an empty buffer; later flushes with nothing new
	 * do nothing.
	 */
	private boolean flushed;

	/**
	 * Constructs an output stream writing to the specified record store.
	 */
	public RecordStoreOutputStream(final RecordStoreHandle handle)
	{
		super();
		this.handle = handle;
		buffer = new ByteArrayOutputStream();
	}

	public final void write(final int data)
	{
		buffer.write(data);
		flushed = false;
	}

	public final void flush() throws IOException
	{
		if(!flushed)
		{
			try
			{
				// Opens without creating, so the store must already exist with records 1 and 2.
				RecordStore recordSet = RecordStore.openRecordStore(handle.getName(), false);
				try
				{
					buffer.flush();
					byte[] byteData = buffer.toByteArray();
					// 300 buffered bytes store the three bytes of "300" in record 1.
					byte[] lengthData = String.valueOf(byteData.length).getBytes();
					recordSet.setRecord(1, lengthData, 0, lengthData.length);
					recordSet.setRecord(2, byteData, 0, byteData.length);
					flushed = true;
				}
				finally
				{
					recordSet.closeRecordStore();
				}
			}
			catch(Exception rsError)
			{
				// Every record-store failure becomes a plain IOException and leaves flushed false,
				// so a later flush retries.
				throw new IOException();
			}
		}
	}
	
	public final void close() throws IOException
	{
		flush();
		buffer.close();
	}
}
