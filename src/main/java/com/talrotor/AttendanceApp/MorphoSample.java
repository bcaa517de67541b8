package com.talrotor.AttendanceApp;

import com.morpho.morphosmart.sdk.MorphoDatabase;

/**
 * Holds the sensor database loaded when the sensor is connected.
 */
public class MorphoSample {

	public static MorphoDatabase morphoDatabase = new MorphoDatabase();
}
