/*
 * Robolectric tests of the login path from MainActivity, launched through MainActivityTest.launch
 * against a fresh AttendanceWebService with a sensor set in setUp. logIn fills LoginFragment's
 * fields and taps Login, opening the fragment first only when it is not already shown, so tests
 * can call it repeatedly. Results are read from the visible fragment, snackbars, toasts and
 * SessionManager, and are polled with TestSupport.waitUntil because login replies arrive later.
 * Users without a stored location get SaveLocationDialogFragment, found by its class-name tag. It
 * logs them in when a fix is saved and confirmed with Yes, and not after No.
 */
package com.talrotor.AttendanceApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.talrotor.AttendanceApp.Utility.SessionManager;
import com.talrotor.AttendanceApp.info.ProcessInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

import webservice.AttendanceWebService;

/** Mark Attendance entry, log in, register location, log out, dashboard chart. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	AttendanceWebService service;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Every test here has the sensor present, so Mark Attendance can connect before showing
		// the login.
		TestSupport.sensor(TestSupport.SENSOR, null);
		service = AttendanceWebService.start();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** Mark Attendance, then the user name and password typed into LoginFragment and Login tapped. */
	static void logIn(MainActivity activity, String userName, String password) {
		// A later call finds LoginFragment already shown and skips the click, so the loop in the
		// location test can log in again after answering No.
		if (!(TestSupport.shown(activity) instanceof LoginFragment)) activity.findViewById(R.id.mark_attendance).performClick();
		// Idling lets the fragment transaction commit, so the username and password fields exist
		// before they are filled.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.username)).setText(userName);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
	}

	@Test
	public void markAttendanceConnectsThenOpensLoginOrAttendance() throws Exception {
		MainActivity activity = MainActivityTest.launch();
		// The first press connects the device and then shows LoginFragment, since no one is logged
		// in yet.
		activity.findViewById(R.id.mark_attendance).performClick();
		TestSupport.waitUntil(() -> TestSupport.shown(activity) instanceof LoginFragment);
		assertNotNull(ProcessInfo.getInstance().getMorphoDevice());

		TestSupport.logIn(activity);
		// After logging in and pressing back, the same button opens AttendanceFragment instead of
		// the login.
		activity.onBackPressed();
		activity.findViewById(R.id.mark_attendance).performClick();
		TestSupport.waitUntil(() -> TestSupport.shown(activity) instanceof AttendanceFragment);
	}

	@Test
	public void logInWithRegisteredLocationStoresDetailsAndOpensAttendance() throws Exception {
		MainActivity activity = MainActivityTest.launch();
		// admin already has a location on the service, so no save dialog appears and the session
		// is filled from the reply, latitude included.
		logIn(activity, "admin", "admin123");
		TestSupport.waitUntil(() -> TestSupport.shown(activity) instanceof AttendanceFragment);

		SessionManager session = SessionManager.NewInstance(activity);
		assertTrue(session.isLogin());
		assertEquals("1", session.getUserCode());
		assertEquals("Office Admin", session.getName());
		assertEquals("28.6139", session.getLatitude());
	}

	@Test
	public void emptyFieldsOrWrongPasswordKeepTheLoginWithAMessage() throws Exception {
		MainActivity activity = MainActivityTest.launch();
		// An empty password gets one snackbar and a wrong one gets another. Either way the login
		// stays on screen and the session stays logged out.
		logIn(activity, "admin", "");
		TestSupport.waitUntil(() -> TestSupport.snackbarText(activity).equals("Enter user name and password"));

		logIn(activity, "admin", "wrong");
		TestSupport.waitUntil(() -> TestSupport.snackbarText(activity).equals("Invalid user name or password"));
		assertTrue(TestSupport.shown(activity) instanceof LoginFragment);
		assertFalse(SessionManager.NewInstance(activity).isLogin());
	}

	@Test
	public void userWithoutLocationRegistersTheServiceFixOnYesAndNotOnNo() throws Exception {
		// The permission is granted before launch, so MainActivity starts LocationService
		// directly, with no request to answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = MainActivityTest.launch();
		assertEquals(LocationService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		ShadowLocationManager shadowManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// The GPS provider is enabled before the service starts, and the simulated fix supplies
		// the coordinates the dialog then shows.
		shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.9716);
		fix.setLongitude(77.5946);
		shadowManager.simulateLocation(fix);

		// No is answered first: the dialog closes without a login and the next logIn brings it
		// back. Yes then saves the fix and logs in.
		for (String answer : new String[]{"No", "Yes"}) {
			logIn(activity, "clerk", "clerk123");
			TestSupport.waitUntil(() -> dialog(activity) != null);
			View view = dialog(activity).getView();
			assertEquals("12.9716", ((TextView) view.findViewById(R.id.latitude)).getText().toString());
			assertEquals("77.5946", ((TextView) view.findViewById(R.id.longitude)).getText().toString());
			view.findViewById(R.id.save).performClick();
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			// On the confirmation, BUTTON_POSITIVE is Yes and BUTTON_NEGATIVE is No.
			confirm.getButton(answer.equals("Yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			TestSupport.waitUntil(() -> dialog(activity) == null);
			assertEquals(answer.equals("Yes"), SessionManager.NewInstance(activity).isLogin());
		}
		TestSupport.waitUntil(() -> TestSupport.shown(activity) instanceof AttendanceFragment);
		// After Yes the session holds the saved latitude and the reply is toasted.
		assertEquals("12.9716", SessionManager.NewInstance(activity).getLatitude());
		assertEquals("Location registered successfully", TestSupport.toastText());
	}

	@Test
	public void userWithoutLocationBeforeAnyFixIsToldToWait() throws Exception {
		// No permission is granted and no fix is simulated here, so the dialog has no coordinates
		// yet.
		MainActivity activity = MainActivityTest.launch();
		logIn(activity, "clerk", "clerk123");
		TestSupport.waitUntil(() -> dialog(activity) != null);
		assertEquals("Getting Current Location", TestSupport.snackbarText(activity));
		Dialog shown = ShadowDialog.getLatestDialog();
		// Save with no fix opens no confirmation and logs no one in.
		dialog(activity).getView().findViewById(R.id.save).performClick();
		assertEquals(shown, ShadowDialog.getLatestDialog()); // no confirmation without a location
		assertFalse(SessionManager.NewInstance(activity).isLogin());
	}

	static SaveLocationDialogFragment dialog(MainActivity activity) {
		// Looked up by its class-name tag; null means the dialog is not shown.
		return (SaveLocationDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(SaveLocationDialogFragment.class.getName());
	}

	@Test
	public void logoutClearsTheSessionAndHidesTheWelcome() {
		// Logged in on the application before launch, so MainActivity opens with the welcome name
		// and logout shown.
		TestSupport.logIn(RuntimeEnvironment.getApplication());
		MainActivity activity = MainActivityTest.launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.user_name).getVisibility());
		activity.findViewById(R.id.logout).performClick();

		SessionManager session = SessionManager.NewInstance(activity);
		assertFalse(session.isLogin());
		// After logout the session returns an empty user code and a latitude that reads as the
		// text null.
		assertEquals("", session.getUserCode());
		assertEquals("null", session.getLatitude());
		assertEquals(View.GONE, activity.findViewById(R.id.user_name).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());
	}

	@Test
	public void dashboardChartsTheCountsOfTheService() throws Exception {
		TestSupport.logIn(RuntimeEnvironment.getApplication());
		MainActivity activity = MainActivityTest.launch();
		// The dashboard is shown directly on a logged-in session; the chart gets its data only
		// after the service reply, so the data is polled.
		TestSupport.show(activity, new AttendanceFragment());
		PieChart chart = (PieChart) activity.findViewById(R.id.piechart);
		TestSupport.waitUntil(() -> chart.getData() != null);
		// The labels come in this order with each count in brackets, for example Present (1).
		assertEquals(Arrays.asList("Present (1)", "Unmarked (3)", "OnLeave (1)"), chart.getData().getXVals());
	}
}
