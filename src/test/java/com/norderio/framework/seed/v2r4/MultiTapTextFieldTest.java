/*
 * Checks how MultiTapTextField turns key presses into text: cycling letters on one key, starting a
 * new character after a pause, upper case after the star key, and cutting text to its maximum
 * length.
 */
package com.norderio.framework.seed.v2r4;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MultiTapTextFieldTest
{
	@Test
	public void repeatedPressesCycleOneCharacterAndAPauseStartsANewOne()
	{
		MultiTapTextField field = new MultiTapTextField(0, 10, 0);
		field.handleKey(Canvas.KEY_NUM2);
		field.handleKey(Canvas.KEY_NUM2);
		field.handleKey(Canvas.KEY_NUM2);
		assertEquals("c", field.getText());
		// A pause of 1100 ms makes the next press of the same key begin a new character instead of
		// cycling the last one.
		Platform.sleep(1100);
		field.handleKey(Canvas.KEY_NUM2);
		assertEquals("ca", field.getText());
		field.handleKey(8);
		assertEquals("c", field.getText());
	}

	@Test
	public void starShiftsTheNextLetterToUpperCase()
	{
		MultiTapTextField field = new MultiTapTextField(0, 10, 0);
		field.handleKey(Canvas.KEY_STAR);
		field.handleKey(Canvas.KEY_NUM6);
		field.handleKey(Canvas.KEY_NUM6);
		assertEquals("N", field.getText());
	}

	@Test
	public void textSetLongerThanTheMaximumIsCutAndAKeyThenAddsNothing()
	{
		MultiTapTextField field = new MultiTapTextField(0, 3, 0);
		field.setText("abcd");
		field.handleKey(Canvas.KEY_NUM0);
		assertEquals("abc", field.getText());
	}
}
