/*
 * Round-trips bytes through a record store with RecordStoreOutputStream and RecordInputStream, and
 * checks that a missing store throws; record stores need the emulator.
 */
package com.norderio.framework.seed.v2r4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordInputStreamTest
{
	@BeforeClass
	public static void emulator()
	{
		Emulator.start();
	}

	@Test
	public void savedBytesReadBackWhole() throws IOException
	{
		RecordStoreHandle handle = new RecordStoreHandle("save-test");
		assertTrue(handle.create());
		// 0, -1 and 127 probe the byte edges: a negative read() ends the loop, so -1 must come
		// back as 255, which ByteArrayOutputStream stores as -1 again.
		byte[] data = {1, 2, 3, 0, -1, 127, 42};
		RecordStoreOutputStream out = new RecordStoreOutputStream(handle);
		out.write(data);
		out.close();
		RecordInputStream in = new RecordInputStream(handle);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		for(int b; (b = in.read()) >= 0;)
		{
			read.write(b);
		}
		assertArrayEquals(data, read.toByteArray());
		assertTrue(handle.delete());
		assertFalse(handle.exists());
	}

	@Test
	public void missingStoreFails()
	{
		try
		{
			new RecordInputStream(new RecordStoreHandle("no-such-save"));
			fail();
		}
		catch(IOException expected)
		{
		}
	}
}
