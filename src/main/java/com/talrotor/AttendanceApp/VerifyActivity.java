/*
 * Supplies the shared VerifyInfo singleton as the settings object this MorphoTabActivity screen
 * works with.
 */
package com.talrotor.AttendanceApp;

import com.talrotor.AttendanceApp.info.MorphoInfo;
import com.talrotor.AttendanceApp.info.VerifyInfo;

public class VerifyActivity extends MorphoTabActivity {

	@Override
	public MorphoInfo retrieveSettings() {
		return VerifyInfo.getInstance();
	}
}
