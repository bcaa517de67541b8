/*
 * Supplies the shared CaptureInfo singleton as the settings object this MorphoTabActivity screen
 * works with.
 */
package com.talrotor.AttendanceApp;

import com.talrotor.AttendanceApp.info.CaptureInfo;
import com.talrotor.AttendanceApp.info.MorphoInfo;

public class CaptureActivity extends MorphoTabActivity {

	@Override
	public MorphoInfo retrieveSettings() {
		return CaptureInfo.getInstance();
	}
}
