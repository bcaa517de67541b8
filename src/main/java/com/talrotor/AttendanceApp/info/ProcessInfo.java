/*
 * Process-wide singleton that carries the connected sensor and its details between screens.
 * MainActivity.connect fills in the serial, the status flag and the opened device. ProcessActivity
 * reads the device and opens its own only when none is set here.
 */
package com.talrotor.AttendanceApp.info;

import com.morpho.morphosmart.sdk.MorphoDatabase;
import com.morpho.morphosmart.sdk.MorphoDevice;

/**
 * Process-wide state of the connected sensor and the settings of the next operation.
 */
public class ProcessInfo {

	private static ProcessInfo instance;
	private MorphoInfo morphoInfo;
	/**
	 * The USB device name of the sensor, stored by MainActivity.connect.
	 */
	private String MSOSerialNumber;
	private boolean baseStatusOk;
	/**
	 * Null until a connect succeeds; the same device object is then reused by every operation.
	 */
	private MorphoDevice morphoDevice;
	private MorphoDatabase morphoDatabase;
	/**
	 * -1 means no database entry has been selected yet.
	 */
	private int databaseSelectedIndex = -1;

	public static ProcessInfo getInstance() {
		if (instance == null)
			instance = new ProcessInfo();
		return instance;
	}

	public void setMorphoInfo(MorphoInfo morphoInfo) {
		this.morphoInfo = morphoInfo;
	}

	public String getMSOSerialNumber() {
		return MSOSerialNumber;
	}

	public void setMSOSerialNumber(String MSOSerialNumber) {
		this.MSOSerialNumber = MSOSerialNumber;
	}

	public void setBaseStatusOk(boolean baseStatusOk) {
		this.baseStatusOk = baseStatusOk;
	}

	public MorphoDevice getMorphoDevice() {
		return morphoDevice;
	}

	public void setMorphoDevice(MorphoDevice morphoDevice) {
		this.morphoDevice = morphoDevice;
	}

	public void setMorphoDatabase(MorphoDatabase morphoDatabase) {
		this.morphoDatabase = morphoDatabase;
	}

	public void setDatabaseSelectedIndex(int databaseSelectedIndex) {
		this.databaseSelectedIndex = databaseSelectedIndex;
	}
}
