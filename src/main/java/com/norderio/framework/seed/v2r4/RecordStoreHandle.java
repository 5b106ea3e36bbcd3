/*
 * Wraps the name of an RMS record store and offers create, existence check and delete, each
 * opening and closing the store within the call and turning any failure into false. A store made
 * by create() holds two records, the data length as ASCII digits in record 1 and the data in
 * record 2, the layout RecordStoreOutputStream.flush overwrites.
 */
package com.norderio.framework.seed.v2r4;

import javax.microedition.rms.RecordStore;

/**
 * A persistent record store handle. A recordset contains only two records having the following role:
 * - #1: the length of the actual data
 * - #2: the actual data
 */
public final class RecordStoreHandle
{
	private String name;

	/**
	 * Constructs a handle for the specified storage name.
	 */
	public RecordStoreHandle(final String storeName)
	{
		name = storeName;
	}

	/**
	 * Obtains the name of this handle.
	 *
	 * @return the name of this store handle
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Creates this record store if it doesn't exist.
	 * 
	 * @return true if this store has been created by this call, false otherwise
	 */
	public final boolean create()
	{
		// Checks first, so an existing store is never reinitialized.
		if(!exists())
		{
			try
			{
				RecordStore recordSet = RecordStore.openRecordStore(getName(), true);
				//First record holds the length of the data chunk as an ASCII string
				//The second record holds the data chunk
				recordSet.addRecord("0".getBytes(), 0, 1);//Initialize with 0
				recordSet.addRecord(null, 0, 0);//No data, yet
				recordSet.closeRecordStore();
				return true;
			}
			catch(Exception fnoError)
			{
			}
		}
		return false;
	}

	/**
	 * Determines if this record store already exists.
	 * 
	 * @return true if this store exists and fully accessible, false otherwise
	 */
	public final boolean exists()
	{
		try
		{
			// Opening without creating throws when the store is absent, which is how a missing
			// store is detected.
			RecordStore recordSet = RecordStore.openRecordStore(getName(), false);
			recordSet.closeRecordStore();
			return true;
		}
		catch(Exception fnoError)
		{
		}
		return false;
	}

	/**
	 * Drops this record store if it exists.
	 * 
	 * @return true if this store has been dropped by this call, false otherwise
	 */
	public final boolean delete()
	{
		try
		{
			// Any failure, including a missing store, gives false.
			RecordStore.deleteRecordStore(getName());
			return true;
		}
		catch(Exception norsError)
		{
		}
		return false;
	}
}
