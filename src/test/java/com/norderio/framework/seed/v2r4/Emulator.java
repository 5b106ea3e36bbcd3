/*
 * Test support: sets up MicroEmulator without a window, as its own headless launcher does (the
 * default device, in-memory record stores) with the game's canvas, so that lcdui images, fonts,
 * record stores and screen layers work in tests.
 */
package com.norderio.framework.seed.v2r4;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.MIDletBridge;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public final class Emulator
{
	private static boolean started;

	public static synchronized void start()
	{
		if(!started)
		{
			System.setProperty("java.awt.headless", "true");
			EmulatorContext context = new EmulatorContext()
			{
				private final DisplayComponent displayComponent = new NoUiDisplayComponent();
				private final InputMethod inputMethod = new J2SEInputMethod();
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private final FontManager fontManager = new J2SEFontManager();

				public DisplayComponent getDisplayComponent()
				{
					return displayComponent;
				}

				public InputMethod getDeviceInputMethod()
				{
					return inputMethod;
				}

				public DeviceDisplay getDeviceDisplay()
				{
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager()
				{
					return fontManager;
				}

				public InputStream getResourceAsStream(String name)
				{
					return Emulator.class.getResourceAsStream(name);
				}

				public boolean platformRequest(String url)
				{
					return false;
				}
			};
			List params = new ArrayList();
			params.add("--rms");
			params.add("memory");
			new Common(context).initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			// The game's MIDlet, made current but not started, lets GameView build its canvas.
			AppLink.midlet = new AppLink();
			MIDletBridge.setCurrentMIDlet(AppLink.midlet);
			GameView.show();
			started = true;
		}
	}
}
