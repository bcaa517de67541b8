package com.talrotor.AttendanceApp.info.subtype;

/**
 * Authentication mode enumeration
 */
public enum AuthenticationMode  {
	/**
	 * File authentication mode
	 */
	File,
	/**
	 * Database authentication mode
	 */
	Database
}
