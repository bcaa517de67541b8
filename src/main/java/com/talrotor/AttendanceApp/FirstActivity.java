/*
 * Runs the sensor connection step before the main screen. onCreate registers the USB permission
 * action with USBManager and enables the connect button only if permission is already held. The
 * capture handler calls enumerate, which takes the first listed USB device and passes it to
 * connection. Each failure appears in a non-cancellable dialog built from the SDK error code. On
 * success MainActivity replaces this activity, so Back does not return here.
 */
package com.talrotor.AttendanceApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.morpho.android.usb.USBManager;
import com.morpho.morphosmart.sdk.ErrorCodes;
import com.morpho.morphosmart.sdk.MorphoDevice;
import com.talrotor.AttendanceApp.info.MorphoInfo;
import com.talrotor.AttendanceApp.info.ProcessInfo;

import java.util.StringTokenizer;

/**
 * Asks for USB permission and opens the first attached sensor. It records the sensor's serial and
 * whether it is an FVP type, then hands over to MainActivity.
 */
public class FirstActivity extends Activity {

	Button buttonConnection;
	MorphoDevice morphoDevice;
	/**
	 * enumerate fills this with the name of device 0, and connection reuses it as the serial
	 * recorded in ProcessInfo.
	 */
	private String sensorName= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);

		buttonConnection = (Button) findViewById(R.id.connect);

		this.morphoDevice = new MorphoDevice();
        USBManager.getInstance().initialize(this, "com.morpho.attendanceapp.USB_ACTION");
		if(USBManager.getInstance().isDevicesHasPermission()) {
			buttonConnection.setEnabled(true);
		} 
	}

	@SuppressLint("UseValueOf")
	public void enumerate()
	{
		// initUsbDevicesNameEnum reports the device count through this argument. When the call
		// succeeds but no devices come back, the "not detected" dialog shows.
		Integer nbUsbDevice = new Integer(0);
		int ret  = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);
		if (ret == 0)
		{
			// Only device index 0 is used, even when several sensors are attached.
			if (nbUsbDevice!=0 && nbUsbDevice > 0)
			{
				sensorName = morphoDevice.getUsbDeviceName(0);
				connection();
			}
			else
			{
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Attendance App");
				alertDialog.setMessage("The device is not detected, or you have not asked USB permissions, restart the app'");
				alertDialog.setCancelable(false);
				// Ok only closes this dialog and leaves the activity open for another try. The
				// failure dialog in connection instead finishes the activity.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
				alertDialog.show();
			}
		}
		else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Attendance App");
			alertDialog.setMessage(ErrorCodes.getError(ret, morphoDevice.getInternalError()));
			alertDialog.setCancelable(false);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			alertDialog.show();
		}
	}

	@SuppressLint("UseValueOf")
	public void connection()
	{
		// A non-zero return is an error code shown in the dialog below.
		int ret =morphoDevice.openUsbDevice(sensorName,0);

		if (ret!=0) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Attendance App");
			alertDialog.setMessage(ErrorCodes.getError(ret, morphoDevice.getInternalError()));
			alertDialog.setCancelable(false);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FirstActivity.this.finish();
						}
					});
			alertDialog.show();
		}
		else{
			ProcessInfo.getInstance().setMSOSerialNumber(sensorName);

			// Only the first line of the descriptor identifies the sensor type
			String productDescriptor = morphoDevice.getProductDescriptor();
			StringTokenizer l_st_descriptor = new StringTokenizer(productDescriptor, "\n");
			while (l_st_descriptor.hasMoreTokens()) {
				String l_s_current = l_st_descriptor.nextToken();
				if (l_s_current.contains("FINGER VP")|| l_s_current.contains("FVP")) {
					// This method only ever sets the flag to true; a descriptor without an FVP
					// mark leaves the previous value unchanged.
					MorphoInfo.m_b_fvp = true;
				}
				break;
			}
			// ProcessInfo is a shared singleton, so the serial and this status stay available to
			// the activities started next.
			ProcessInfo.getInstance().setBaseStatusOk(true);
			// The handle is closed before MainActivity starts, so this activity does not leave
			// it open.
			morphoDevice.closeDevice();
			Intent dialogActivity = new Intent(FirstActivity.this, MainActivity.class);
			startActivity(dialogActivity);
			// finish removes this activity, so MainActivity becomes the bottom of the task's
			// stack.
			finish();
		}
	}

	@Override
	protected void onStop() {
        super.onStop();
	}

	/**
	 * Takes a View so it can serve as a click handler, and starts the whole enumerate-then-connect
	 * sequence.
	 */
	public void capture(View view) {
		enumerate();
	}

}
