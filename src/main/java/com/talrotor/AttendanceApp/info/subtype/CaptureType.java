package com.talrotor.AttendanceApp.info.subtype;

/**
 * Capture type enumeration
 */
public enum CaptureType  {
	/**
	 * Enroll capture mode
	 * @see #Verif
	 */
	Enroll, 
	/**
	 * Verification capture mode
	 * @see #Enroll
	 */
	Verif

}
