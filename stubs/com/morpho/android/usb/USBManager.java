// Stand-in for the Morpho USB manager, controlled by system property "morpho.sensor": a sensor is attached, with permission, when it names one.
package com.morpho.android.usb;

import android.content.Context;

public class USBManager {

	private static final USBManager instance = new USBManager();

	public static USBManager getInstance() {
		return instance;
	}

	/** No permission request to send: an attached stand-in sensor is always permitted. */
	public void initialize(Context context, String action) {
	}

	public boolean isDevicesHasPermission() {
		return !System.getProperty("morpho.sensor", "").isEmpty();
	}
}
