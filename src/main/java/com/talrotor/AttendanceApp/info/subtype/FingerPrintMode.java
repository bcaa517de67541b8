package com.talrotor.AttendanceApp.info.subtype;

/**
 * FingerPrint capture mode enumeration
 */
public enum FingerPrintMode {
	/**
	 * Capture mode used for verification
	 */
	Verify,
	/**
	 * Capture mode used to enroll user
	 */
	Enroll

}
