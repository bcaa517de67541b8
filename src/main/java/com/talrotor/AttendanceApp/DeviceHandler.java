/*
 * Declares a single callback for connecting a device.
 */
package com.talrotor.AttendanceApp;

public interface DeviceHandler {
	
	void connectDevice();
}
