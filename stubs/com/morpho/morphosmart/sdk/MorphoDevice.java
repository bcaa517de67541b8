// Stand-in for the Morpho fingerprint SDK sensor, controlled by system properties: "morpho.sensor" names the
// attached USB sensor (unset or empty = none), "morpho.finger" is the Base64 template of the finger on it
// (unset or empty = no finger). initUsbDevicesNameEnum writes java.lang.Integer's private value field, which
// on JDK 17 needs --add-opens java.base/java.lang=ALL-UNNAMED.
package com.morpho.morphosmart.sdk;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Base64;
import java.util.Observer;

public class MorphoDevice {

	private String openName;
	private String lastName;

	private static String attached() {
		return System.getProperty("morpho.sensor", "");
	}

	/** Writes the number of attached sensors into count itself (callers read it back from that object). */
	public int initUsbDevicesNameEnum(Integer count) {
		try {
			Field value = Integer.class.getDeclaredField("value");
			value.setAccessible(true);
			value.setInt(count, attached().isEmpty() ? 0 : 1);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return 0;
	}

	/** Name of the attached sensor at index, "" if there is none. */
	public String getUsbDeviceName(int index) {
		return index == 0 ? attached() : "";
	}

	public int openUsbDevice(String name, int timeout) {
		if (name == null || name.isEmpty() || !name.equals(attached()))
			return ErrorCodes.USB_DEVICE_NAME_UNKNOWN;
		openName = name;
		lastName = name;
		return 0;
	}

	private boolean isOpen() {
		return openName != null && openName.equals(attached());
	}

	/** First line: the model; then the connection. */
	public String getProductDescriptor() {
		return isOpen() ? openName + "\nUSB\n" : "";
	}

	public int closeDevice() {
		openName = null;
		return 0;
	}

	/** Opens again the sensor opened last, if it is still attached. */
	public int resumeConnection(int timeout, Observer observer) {
		if (lastName != null && openName == null)
			openUsbDevice(lastName, timeout);
		return 0;
	}

	/** Capture and verify finish at once here, so there is no live acquisition to stop. */
	public int cancelLiveAcquisition() {
		return 0;
	}

	public int getDatabase(int index, MorphoDatabase database) {
		return isOpen() ? 0 : ErrorCodes.COM_NOT_OPEN;
	}

	/** The stand-in sensor has no firmware of its own, so no internal error. */
	public int getInternalError() {
		return 0;
	}

	private int finger(byte[][] out) {
		if (!isOpen())
			return ErrorCodes.COM_NOT_OPEN;
		String finger = System.getProperty("morpho.finger", "");
		if (finger.isEmpty())
			return ErrorCodes.TIMEOUT;
		out[0] = Base64.getDecoder().decode(finger);
		return 0;
	}

	/** Puts the template of the finger on the sensor into template[0] (the same bytes in every format). */
	public int capture(TemplateType type, byte[][] template) {
		return finger(template);
	}

	/** Matches the finger on the sensor against templates; on a hit, match[0] is the index of the matching one. */
	public int verify(int[] match, byte[]... templates) {
		byte[][] placed = new byte[1][];
		int ret = finger(placed);
		if (ret != 0)
			return ret;
		for (int i = 0; i < templates.length; i++) {
			if (Arrays.equals(placed[0], templates[i])) {
				match[0] = i;
				return 0;
			}
		}
		return ErrorCodes.NO_HIT;
	}
}
