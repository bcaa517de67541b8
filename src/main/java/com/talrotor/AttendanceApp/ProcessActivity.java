package com.talrotor.AttendanceApp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import com.morpho.morphosmart.sdk.MorphoDevice;
import com.talrotor.AttendanceApp.info.CaptureInfo;
import com.talrotor.AttendanceApp.info.ProcessInfo;

import java.util.ArrayList;

/**
 * Runs one sensor operation chosen by the extras: "finger" verifies the placed finger against
 * those template bytes, "data" identifies it among the listed employees, and neither captures a
 * template, uploaded for the "name" extra when there is one. The sensor call runs on a worker
 * thread and its result comes back on the UI thread.
 */
public class ProcessActivity extends MorphoTabActivity {

	TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process);
		((TextView) findViewById(R.id.employee_info)).setText(getIntent().getStringExtra("employeeInfo"));
		status = (TextView) findViewById(R.id.status);
		status.setText("Place your finger on the sensor");
		new Thread(new Runnable() {
			public void run() {
				process();
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	void process() {
		final Intent intent = getIntent();
		final byte[] finger = intent.getByteArrayExtra("finger");
		final ArrayList<EmployeForAttendance> list = (ArrayList<EmployeForAttendance>) intent.getSerializableExtra("data");
		final int[] match = new int[1];
		final byte[][] template = new byte[1][];

		// Without a connected device (e.g. MainActivity2's test button) the attached sensor is
		// opened here for this one operation.
		MorphoDevice device = ProcessInfo.getInstance().getMorphoDevice();
		boolean own = device == null;
		if (own) {
			device = new MorphoDevice();
			device.openUsbDevice(device.getUsbDeviceName(0), 0);
		}
		final int code;
		if (finger != null) {
			code = device.verify(match, finger);
		} else if (list != null) {
			byte[][] templates = new byte[list.size()][];
			for (int i = 0; i < templates.length; i++)
				templates[i] = Base64.decode(list.get(i).getFingerPrint(), Base64.DEFAULT);
			code = device.verify(match, templates);
		} else {
			code = device.capture(CaptureInfo.getInstance().getTemplateType(), template);
		}
		final int internalError = device.getInternalError();
		if (own)
			device.closeDevice();

		runOnUiThread(new Runnable() {
			public void run() {
				status.setText(code == 0 ? "Done" : convertToInternationalMessage(code, internalError));
				String name = intent.getStringExtra("name");
				if (finger != null) {
					alertVerification(code, internalError, "Verify", "", intent.getStringExtra("name1"), name,
							intent.getStringExtra("fromDate"), intent.getStringExtra("toDate"), intent.getStringExtra("leave"));
				} else if (list != null) {
					alertVerification(code, internalError, "Verify", "", null,
							code == 0 ? list.get(match[0]).getfCode() : null, null, null, null);
				} else if (name != null) {
					alert(code, internalError, "Capture", code == 0 ? "Fingerprint captured" : "", template[0], name);
				} else {
					alert(code, internalError, "Capture", code == 0 ? "Fingerprint captured" : "");
				}
			}
		});
	}
}
