/*
 * Named fonts drawn with the device's own fonts: "font-big" and "font-big-numbers" are large and
 * bold, any other name small. Each name keeps its own ink colour. '~' and '\n' break a line; the
 * anchor of drawString is 0xFF000000 or'ed with a Graphics anchor, VCENTER included.
 */
package com.norderio.framework.seed.v2r4;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Fonts
{
	/**
	 * Font name to {Font, Integer ink colour}.
	 */
	private static final Hashtable fonts = new Hashtable();
	private static Object[] selected;
	private static Font font;

	public static void loadFont(String name)
	{
		if(fonts.get(name) == null)
		{
			fonts.put(name, new Object[] {name.startsWith("font-big")
				? Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)
				: Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), new Integer(0xFFFFFF)});
		}
	}

	/**
	 * Makes dst a copy of src that can be recoloured on its own.
	 */
	public static void cloneFont(String src, String dst)
	{
		loadFont(src);
		Object[] font = (Object[])fonts.get(src);
		fonts.put(dst, new Object[] {font[0], font[1]});
	}

	public static void select(String name)
	{
		loadFont(name);
		selected = (Object[])fonts.get(name);
		font = (Font)selected[0];
	}

	/**
	 * Device fonts need no caching.
	 */
	public static void cacheSelectedFont()
	{
	}

	/**
	 * The last colour of the palette becomes the ink of the selected font.
	 */
	public static void recolorSelectedFont(int[] colors)
	{
		selected[1] = new Integer(colors[colors.length - 1] & 0xFFFFFF);
	}

	public static int lineHeight()
	{
		return font.getHeight();
	}

	public static int charWidth(char c)
	{
		return font.charWidth(c);
	}

	/**
	 * Width of the widest line.
	 */
	public static int stringWidth(String text)
	{
		int max = 0;
		for(int start = 0, end; start <= text.length(); start = end + 1)
		{
			end = lineEnd(text, start);
			max = Math.max(max, font.substringWidth(text, start, end - start));
		}
		return max;
	}

	public static int stringHeight(String text)
	{
		int lines = 1;
		for(int i = text.length(); --i >= 0;)
		{
			char c = text.charAt(i);
			if(c == '~' || c == '\n')
			{
				lines++;
			}
		}
		return lines * font.getHeight();
	}

	/**
	 * Device fonts draw every character, so the text comes back whole.
	 */
	public static String filter(String text)
	{
		return text;
	}

	/**
	 * Replaces spaces by '\n' so that no line is wider than width where a space allows.
	 */
	public static String wrap(String text, int width)
	{
		char[] out = text.toCharArray();
		int lineStart = 0;
		int lastSpace = -1;
		for(int i = 0; i < out.length; i++)
		{
			if(out[i] == '~' || out[i] == '\n')
			{
				lineStart = i + 1;
				lastSpace = -1;
				continue;
			}
			if(out[i] == ' ')
			{
				lastSpace = i;
			}
			if(lastSpace > lineStart && font.charsWidth(out, lineStart, i + 1 - lineStart) > width)
			{
				out[lastSpace] = '\n';
				lineStart = lastSpace + 1;
				lastSpace = -1;
			}
		}
		return new String(out);
	}

	public static String unwrap(String text)
	{
		return text.replace('\n', ' ');
	}

	public static void drawString(Graphics g, int x, int y, int anchor, String text)
	{
		int a = anchor & 0xFF;
		if((a & (Graphics.BOTTOM | Graphics.VCENTER)) != 0)
		{
			y -= (a & Graphics.BOTTOM) != 0 ? stringHeight(text) : stringHeight(text) / 2;
		}
		int color = g.getColor();
		g.setColor(((Integer)selected[1]).intValue());
		g.setFont(font);
		a = Graphics.TOP | ((a & Graphics.RIGHT) != 0 ? Graphics.RIGHT : (a & Graphics.HCENTER) != 0 ? Graphics.HCENTER : Graphics.LEFT);
		for(int start = 0, end; start <= text.length(); start = end + 1, y += font.getHeight())
		{
			end = lineEnd(text, start);
			g.drawSubstring(text, start, end - start, x, y, a);
		}
		g.setColor(color);
	}

	/**
	 * Splits after every delimiter: "a.b c" with {' ', '.'} gives "a.", "b ", "c".
	 */
	public static String[] splitText(String text, char[] delimiters)
	{
		Vector parts = new Vector();
		int start = 0;
		for(int i = 0; i < text.length(); i++)
		{
			for(int d = 0; d < delimiters.length; d++)
			{
				if(text.charAt(i) == delimiters[d])
				{
					parts.addElement(text.substring(start, i + 1));
					start = i + 1;
					break;
				}
			}
		}
		if(start < text.length())
		{
			parts.addElement(text.substring(start));
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	private static int lineEnd(String text, int start)
	{
		int end = start;
		while(end < text.length() && text.charAt(end) != '~' && text.charAt(end) != '\n')
		{
			end++;
		}
		return end;
	}
}
