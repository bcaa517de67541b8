/*
 * Process-wide verification settings shared through a lazily created singleton. It holds the
 * authentication mode and a file name, both set from outside, and toString prints both for display
 * or logging.
 */
package com.talrotor.AttendanceApp.info;

import com.talrotor.AttendanceApp.info.subtype.AuthenticationMode;

/**
 * Verification settings shared by the screens that start a verification.
 */
public class VerifyInfo extends MorphoInfo {

	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static VerifyInfo instance;
	private AuthenticationMode authenticationMode;
	private String fileName;

	public static VerifyInfo getInstance() {
		if (instance == null)
			instance = new VerifyInfo();
		return instance;
	}

	public void setAuthenticationMode(AuthenticationMode authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		return "VerifyInfo [authenticationMode=" + authenticationMode + ", fileName=" + fileName + "]";
	}
}
