/*
 * Prepares shared capture settings and a resumed sensor connection, then launches ProcessActivity
 * on capture. onCreate loads settings from a CaptureActivity instance into the ProcessInfo
 * singleton and sets the template type. onResume stops any live acquisition on ProcessInfo's
 * device before resuming the static device, with this activity as the observer; its update does
 * nothing.
 */
package com.talrotor.AttendanceApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.morpho.morphosmart.sdk.MorphoDevice;
import com.morpho.morphosmart.sdk.TemplateType;
import com.talrotor.AttendanceApp.info.CaptureInfo;
import com.talrotor.AttendanceApp.info.MorphoInfo;
import com.talrotor.AttendanceApp.info.ProcessInfo;

import java.util.Observable;
import java.util.Observer;

public class FormActivity extends Activity implements Observer
{
	static MorphoDevice morphoDevice = new MorphoDevice();
	CaptureActivity captureActivity;

	EditText id;

	EditText name;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_form);

		id = (EditText) findViewById(R.id.id);
		name = (EditText) findViewById(R.id.name);

		captureActivity = new CaptureActivity();
		MorphoInfo morphoInfo =captureActivity.retrieveSettings();

		ProcessInfo.getInstance().setMorphoInfo(morphoInfo);

		// Enum.valueOf throws IllegalArgumentException if the name matches no TemplateType
		// constant.
		CaptureInfo.getInstance().setTemplateType(Enum.valueOf(TemplateType.class, "MORPHO_PK_ISO_FMR"));
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		ProcessInfo.getInstance().getMorphoDevice().cancelLiveAcquisition();
		
		morphoDevice.resumeConnection(30,this);
	}

	public void capture(View v)
	{
		Intent intent = new Intent(this, ProcessActivity.class);

		startActivity(intent);
	}

	@Override
	public void update(Observable observable, Object data) 
	{
	}
}
