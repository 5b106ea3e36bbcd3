/*
 * Edits a fixed-capacity character buffer from keypad presses, where repeated presses of one digit
 * key within a second cycle through that key's characters, replacing the last one instead of
 * adding. handleKey takes presses, including the 4096 and 8192 left and right values, and inserts,
 * cycles, deletes, moves the cursor or switches case. releaseKey turns a cycled character into the
 * key's digit when the key was held over a second. One ElapsedTimer, restarted on every press,
 * decides whether a press continues the cycle.
 */
package com.norderio.framework.seed.v2r4;

import javax.microedition.lcdui.Canvas;

/**
 * A simple multi tap input field.
 */
public final class MultiTapTextField
{
	/**
	 * One character per key, so in numeric mode or under numericLock each press writes its digit
	 * without cycling.
	 */
	private static final char[][] numericKeys =
	{
		{'0'},
		{'1'},
		{'2'}, {'3'}, {'4'}, {'5'}, {'6'}, {'7'}, {'8'}, {'9'}
	};
	/**
	 * Cycled by key 1 in letter mode; its last entry must be the key's digit because
	 * replaceLastChar takes the final element as the digit.
	 */
	private static final char[] punct =
	{
		'.', ',', 45/*'-'*/, 191/*'¿'*/, '?', 161/*'¡'*/, '!', 64/*'@'*/, ':', 47/*'/'*/, '(', ')', 49/*'1'*/
	};
	private static final char[][] symKeys = {};
	/**
	 * Rows 0 to 9 serve keys 0 to 9 in lower case; rows 10 to 17 are the upper-case sets reached
	 * as key + 8, so shifted key 2 uses row 10. Each row ends with its digit.
	 */
	private static final char[][] letterKeys =
	{
		{'0'},	punct,
		{'a',	'b',	'c',	225/*'á'*/,	50/*'2'*/},
		{'d',	'e',	'f',	233/*'é'*/,	51/*'3'*/},
		{'g',	'h',	'i',	237/*'í'*/,	52/*'4'*/},
		{'j',	'k',	'l',					53/*'5'*/},
		{'m',	'n',	'o',	243/*'ó'*/,	241/*'ñ'*/,	54/*'6'*/},
		{'p',	'q',	'r',	's',					55/*'7'*/},
		{'t',	'u',	'v',	250/*'ú'*/,	252/*'ü'*/,	56/*'8'*/},
		{'w',	'x',	'y',	'z',					57/*'9'*/},
		{'A',	'B',	'C',	193/*'Á'*/,	50/*'2'*/},
		{'D',	'E',	'F',	201/*'É'*/,	51/*'3'*/},
		{'G',	'H',	'I',	205/*'Í'*/,	52/*'4'*/},
		{'J',	'K',	'L',					53/*'5'*/},
		{'M',	'N',	'O',	211/*'Ó'*/,	209/*'Ñ'*/,	54/*'6'*/},
		{'P',	'Q',	'R',	'S',					55/*'7'*/},
		{'T',	'U',	'V',	218/*'Ú'*/,	220/*'Ü'*/,	56/*'8'*/},
		{'W',	'X',	'Y',	'Z',					57/*'9'*/},
	};
	
	private static final int SINGLE = 0;
	private static final int MULTI = 2;

	private char[] text;
	private char[] allowedChars;
	private char[][] keyMap;
	private int maxLength;
	private int mode;
	private int cursor;
	private int length;
	private ElapsedTimer multiTapTimer;
	private boolean multiTapActive;
	private boolean shiftPending;
	private boolean numericLock;
	private int lastKey;

	/**
	 * Constructs a multi tap text input field in letter mode.
	 */
	public MultiTapTextField(final int unusedWidth, final int maxLength, final int unusedRows)
	{
		// Letter mode with no character filter; lastKey 7 makes both codes 6 and 7 delete in
		// handleKey.
		this(MULTI, maxLength, 7, null);
	}
	
	private MultiTapTextField(final int mode, final int maxLength, final int lastKey, final char[] allowedChars)
	{
		switch(mode)
		{
			case SINGLE:
			{
				keyMap = numericKeys;
				break;
			}
			case MULTI:
			{
				keyMap = letterKeys;
				break;
			}
			default:
			{
				keyMap = symKeys;
				break;
			}
		}
		this.mode = mode;
		// One slot beyond the requested length is kept, and writeChar caps length at maxLength -
		// 1, so typing holds at most the requested count; a negative request gives capacity 1 and
		// allows no characters.
		this.maxLength = Math.max(maxLength + 1, 1);//+EOS
		this.lastKey = lastKey;
		this.allowedChars = allowedChars;
		this.multiTapTimer = new ElapsedTimer();
		reset();
	}

	/**
	 * Resets this text field forcing any multi tap states and buffers to be re-initialized.
	 */
	private synchronized void reset()
	{
		text = new char[maxLength];
		cursor = 0;
		length = 0;
		multiTapActive = false;
		shiftPending = false;
	}
	
	public final synchronized void setText(final String data)
	{
		reset();
		if(data != null)
		{
			// Text longer than the requested count is cut to maxLength - 1 characters.
			length = Math.min(maxLength - 1, data.length());
			cursor = length;
			for(int temp = 0; temp < length; temp++)
			{
				text[temp] = data.charAt(temp);
			}
		}
	}

	public final synchronized String getText()
	{
		if(length > 0)
		{
			return new String(text, 0, length);
		}
		// An empty field returns null, not an empty string.
		return null;
	}

	public final synchronized int getCursor()
	{
		return cursor;
	}

	public final synchronized boolean isMultiTapActive()
	{
		// A cycle counts as open only if the last press was under a second ago.
		return multiTapActive && multiTapTimer.getElapsedMillis() < 1000;
	}

	public final synchronized void handleKey(final int key)
	{
		switch(key)
		{
			case Canvas.KEY_NUM0: cycleKey(0); break;
			case Canvas.KEY_NUM1: cycleKey(1); break;
			// With shift pending, keys 2 to 9 use the upper-case rows 8 further on.
			case Canvas.KEY_NUM2: cycleKey(shiftPending ? 2+8 : 2); break;
			case Canvas.KEY_NUM3: cycleKey(shiftPending ? 3+8 : 3); break;
			case Canvas.KEY_NUM4: cycleKey(shiftPending ? 4+8 : 4); break;
			case Canvas.KEY_NUM5: cycleKey(shiftPending ? 5+8 : 5); break;
			case Canvas.KEY_NUM6: cycleKey(shiftPending ? 6+8 : 6); break;
			case Canvas.KEY_NUM7: cycleKey(shiftPending ? 7+8 : 7); break;
			case Canvas.KEY_NUM8: cycleKey(shiftPending ? 8+8 : 8); break;
			case Canvas.KEY_NUM9: cycleKey(shiftPending ? 9+8 : 9); break;
			default:
			{
				switch(key)
				{
					// Code 6 deletes unless lastKey is 6; code 7 deletes only when lastKey is 7.
					case 6:
					{
						if(lastKey != 6)
						{
							deleteChar();
						}
						break;
					}
					case 7:
					{
						if(lastKey == 7)
						{
							deleteChar();
						}
						break;
					}
					case 8:
					{
						deleteChar();
						break;
					}
					case Canvas.KEY_POUND:
					{
						if(mode != SINGLE && allowed(' ') && length < maxLength - 1)
						{
							writeChar(' ', false);
						}
						break;
					}
					case Canvas.KEY_STAR:
					{
						//Cycles lower case, upper case and numeric input
						if(mode != SINGLE)
						{
							if(numericLock)
							{
								numericLock = false;
							}
							else if(shiftPending)
							{
								numericLock = true;
								shiftPending = false;
							}
							else
							{
								shiftPending = true;
							}
						}
						break;
					}
					case 4096:
					{
						if(cursor > 0)
						{
							cursor--;
						}
						break;
					}
					case 8192:
					{
						// Moving right is refused while a cycle is open, keeping the cursor after
						// the character being cycled.
						if(!multiTapActive && cursor < length)
						{
							cursor++;
						}
						break;
					}
					default:
					{
						break;
					}
				}
				// Every non-digit key ends an open cycle, so the next digit press inserts a new
				// character.
				multiTapActive = false;
				break;
			}
		}

		// Restarted on every press, so the one-second window counts from the most recent key.
		multiTapTimer.restart();
	}

	public final synchronized void releaseKey(final int key)
	{
		switch(key)
		{
			case Canvas.KEY_NUM0: replaceLastChar(0); break;
			case Canvas.KEY_NUM1: replaceLastChar(1); break;
			case Canvas.KEY_NUM2: replaceLastChar(shiftPending ? 2+8 : 2); break;
			case Canvas.KEY_NUM3: replaceLastChar(shiftPending ? 3+8 : 3); break;
			case Canvas.KEY_NUM4: replaceLastChar(shiftPending ? 4+8 : 4); break;
			case Canvas.KEY_NUM5: replaceLastChar(shiftPending ? 5+8 : 5); break;
			case Canvas.KEY_NUM6: replaceLastChar(shiftPending ? 6+8 : 6); break;
			case Canvas.KEY_NUM7: replaceLastChar(shiftPending ? 7+8 : 7); break;
			case Canvas.KEY_NUM8: replaceLastChar(shiftPending ? 8+8 : 8); break;
			case Canvas.KEY_NUM9: replaceLastChar(shiftPending ? 9+8 : 9); break;
			default:
			{
				break;
			}
		}
	}

	/**
	 * Performs the character submission while handling the multi tap loop.
	 */
	private void cycleKey(final int key)
	{
		// The buffer is full once length reaches maxLength - 1; further digit presses are ignored.
		if(length == maxLength - 1)
		{
			//No planned input
			multiTapActive = false;
		}
		else
		{
			// Since shift and numeric lock never coexist, a locked key index stays within
			// numericKeys' ten rows.
			char[][] map = (numericLock ? numericKeys : keyMap);
			char[] chars = map[key];
			if(chars.length == 1)
			{
				if(allowed(chars[0]))
				{
					writeChar(chars[0], false);
				}
			}
			else
			{
				// If the character before the cursor belongs to this key, it is replaced by the
				// next one in the row. Example: 'b' then key 2 again within a second gives 'c';
				// after the row's last entry, the digit, it wraps to 'a'.
				if(multiTapActive && multiTapTimer.getElapsedMillis() < 1000)
				{
					char lastChar = text[cursor - 1];
					for(int n = 0; n < chars.length; n++)
					{
						if(lastChar == chars[n])
						{
							char foundChar = foundChar(chars, n + 1);
							if(foundChar != '\0')
							{
								putChar(foundChar, true);
							}
							return;
						}
					}
				}
				if(cursor < maxLength)
				{
					char foundChar = foundChar(chars, 0);
					if(foundChar != '\0')
					{
						putChar(foundChar, false);
					}
				}
				else
				{
					multiTapActive = false;
				}
			}
		}
	}

	/**
	 * Replaces the last entry with the specified key.
	 * 
	 * @param key		the key to replace
	 */
	private void replaceLastChar(final int key)
	{
		// A release over a second after the press that restarted the timer means the key was held,
		// so the cycled character becomes the key's digit.
		if(multiTapActive && multiTapTimer.getElapsedMillis() > 1000)//No next sequence possible
		{
			int keyIndex = (numericLock ? 0 : key);
			char[] chars = keyMap[keyIndex];
			char lastChar = text[cursor - 1];
			for(int n = 0; n < chars.length; n++)
			{
				if(lastChar == chars[n])
				{
					char foundChar = chars[chars.length - 1];//Last character is the digit
					if(allowed(foundChar))
					{
						writeChar(foundChar, true);
					}
					return;
				}
			}
			multiTapActive = false;
		}
	}

	private void putChar(final char val, final boolean replaceLast)
	{
		writeChar(val, replaceLast);
		// Marks a cycle open, so the next press of the same key within a second replaces this
		// character.
		multiTapActive = true;
	}

	private void writeChar(final char val, final boolean replaceLastChar)
	{
		int temp;
		if(replaceLastChar)
		{
			text[cursor - 1] = val;
		}
		else
		{
			// Shifts characters from the cursor right by one. Example: buffer of 4 holding "ab"
			// with cursor 1; inserting 'x' moves 'b' to index 2, giving "axb", cursor 2, length 3.
			for(temp = Math.min(length, maxLength - 1); temp > cursor; temp--)
			{
				text[temp] = text[temp - 1];
			}
			text[cursor] = val;
			cursor = Math.min(cursor + 1, maxLength - 1);
			length = Math.min(length + 1, maxLength - 1);
		}
	}

	private void deleteChar()
	{
		if(cursor > 0)
		{
			// Removes the character before the cursor by shifting the rest left; the stale final
			// slot lies outside length.
			for(int temp = cursor; temp < length; temp++)
			{
				text[temp - 1] = text[temp];
			}
			cursor--;
			length--;
		}
	}

	private boolean allowed(final char c)
	{
		// A null filter allows every character.
		if(allowedChars != null)
		{
			for(int n = allowedChars.length; --n >= 0;)
			{
				if(allowedChars[n] == c)
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * With a null filter, as the public constructor leaves it, returns chars[sIndex], or chars[0]
	 * once sIndex has run past the end, which is how a cycle wraps.
	 */
	private char foundChar(final char[] chars, final int sIndex)
	{
		int idx = sIndex;
		while(true)
		{
			if(idx >= chars.length)
			{
				idx = 0;//go again
			}
			if(allowed(chars[idx]))
			{
				return chars[idx];
			}
			else if(idx++ == sIndex)
			{
				break;
			}
		}
		return '\0';
	}
}
