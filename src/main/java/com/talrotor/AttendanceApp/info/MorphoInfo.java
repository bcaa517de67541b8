/*
 * Abstract base that forces subclasses to define toString, plus two static Boolean flags starting
 * false.
 */
package com.talrotor.AttendanceApp.info;

public abstract class MorphoInfo {

	public static Boolean m_b_fvp = false;
	public static Boolean mLatentDetect = false;
	 
    public abstract String toString();
}
