/*
 * Robolectric tests of MainActivity as started from the launcher: its start screen, the location
 * permission that gates LocationService, and the Connect Device button. launch builds the activity
 * from the package's launch intent and is also used by LoginFlowTest. Each test resets through
 * TestSupport first, and a sensor is present only where TestSupport.sensor is called.
 */
package com.talrotor.AttendanceApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.talrotor.AttendanceApp.info.ProcessInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start screen and Connect Device. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// No teardown is paired with this because no web service is started in these tests.
		TestSupport.reset();
	}

	static MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The package manager's launch intent is used, so MainActivity starts as it would from the
		// launcher rather than from a bare intent.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void startShowsHomeAndStartsLocationServiceOncePermitted() {
		MainActivity activity = launch();

		assertTrue(TestSupport.shown(activity) instanceof EntryFragment);
		for (int id : new int[]{R.id.connect_device, R.id.mark_attendance, R.id.view_attendance}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.user_name).getVisibility());

		// The permission is requested at start, and LocationService is not started until the grant
		// comes back.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		assertNull(shadowOf(activity).getNextStartedService());
		// Answered with the same request code and permission list that were asked for.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(LocationService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void refusedPermissionShowsTheDenyText() {
		MainActivity activity = launch();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// A denial shows the deny text and leaves the service unstarted.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.deny_permission).getVisibility());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void connectDeviceKeepsTheSensorAndItsName() {
		// After connect, the serial is held in ProcessInfo and also as the session's current
		// serial.
		TestSupport.sensor(TestSupport.SENSOR, null);
		MainActivity activity = launch();
		activity.findViewById(R.id.connect_device).performClick();

		assertNotNull(ProcessInfo.getInstance().getMorphoDevice());
		assertEquals(TestSupport.SENSOR, ProcessInfo.getInstance().getMSOSerialNumber());
		assertEquals(TestSupport.SENSOR, activity.sessionManager.getCurrentSerial());
		assertEquals("Biometric Successfully Connected", TestSupport.toastText());
	}

	@Test
	public void connectDeviceWithoutSensorSaysNotDetected() {
		// No sensor is set after reset, so connect finds no device, leaves ProcessInfo without one
		// and shows the not-detected dialog.
		MainActivity activity = launch();
		activity.findViewById(R.id.connect_device).performClick();

		assertNull(ProcessInfo.getInstance().getMorphoDevice());
		assertTrue(TestSupport.dialogText().startsWith("The device is not detected"));
	}
}
