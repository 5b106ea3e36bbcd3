/*
 * Opens the resources packed with the game, by name from the root of the jar, and reads string
 * tables: UTF-8 text with one entry a line, so that the line number is the entry's index.
 */
package com.norderio.framework.seed.v2r4;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceLoader
{
	public static DataInputStream openStream(String name) throws IOException
	{
		InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
		if(in == null)
		{
			throw new IOException("Missing resource " + name);
		}
		return new DataInputStream(in);
	}

	/**
	 * Lines end with '\n' and an optional '\r'; a missing resource throws an unchecked exception.
	 */
	public static String[] loadStrings(String name)
	{
		try
		{
			DataInputStream in = openStream(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for(int b; (b = in.read()) >= 0;)
			{
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			Vector lines = new Vector();
			for(int start = 0, end; start < text.length(); start = end + 1)
			{
				end = text.indexOf('\n', start);
				if(end < 0)
				{
					end = text.length();
				}
				lines.addElement(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end));
			}
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		}
		catch(IOException e)
		{
			throw new RuntimeException(e.toString());
		}
	}
}
