// Stand-in for the Morpho fingerprint SDK error codes of the stand-in sensor (see MorphoDevice), controlled by system properties there.
package com.morpho.morphosmart.sdk;

public class ErrorCodes {

	public static final int NO_HIT = -8;
	public static final int TIMEOUT = -19;
	public static final int COM_NOT_OPEN = -34;
	public static final int USB_DEVICE_NAME_UNKNOWN = -42;

	public static String getError(int code, int internalError) {
		switch (code) {
			case 0:
				return "No error";
			case NO_HIT:
				return "No match found";
			case TIMEOUT:
				return "Timeout: no finger on the sensor";
			case COM_NOT_OPEN:
				return "The sensor is not open";
			case USB_DEVICE_NAME_UNKNOWN:
				return "Unknown USB sensor name";
			default:
				return "Error code " + code;
		}
	}
}
