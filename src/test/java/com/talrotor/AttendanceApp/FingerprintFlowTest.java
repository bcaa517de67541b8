/*
 * Robolectric tests of fingerprint registration and attendance marking run against the attendance
 * web service. Each test starts the service, grants the location permission, sets up MainActivity
 * and logs in. It then shows one list fragment, waits for its rows, and taps one. Next it runs the
 * ProcessActivity that the tap started against a sensor preset through TestSupport.sensor. Finally
 * it checks the toast, dialog or snackbar and, after a pause and resume, that the reloaded list
 * shows the change.
 */
package com.talrotor.AttendanceApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.util.Scanner;

import webservice.AttendanceWebService;

/** Registering fingerprints and marking attendance: from the list screens through ProcessActivity and the sensor to the web service. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintFlowTest {

	/**
	 * Template strings handed to the sensor in the tests below; they are compared only as opaque
	 * values.
	 */
	static final String ASHA = "dGVtcGxhdGU6MTAxOmFzaGEtdmVybWE6cmlnaHQtaW5kZXg=";
	static final String RAHUL = "dGVtcGxhdGU6MTAyOnJhaHVsLW1laHRhOnJpZ2h0LWluZGV4";
	static final String SUNITA = "dGVtcGxhdGU6MTAzOnN1bml0YS1yYW86cmlnaHQtaW5kZXg=";

	AttendanceWebService service;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// These static flags outlive a single test in the same JVM, so each test clears them
		// before the fragments are shown.
		MarkAttendanceFragment.marked = MarkAttendanceShortcutFragment.marked = ScanFingerFragment.scanned = false;
		service = AttendanceWebService.start();
		// The permission is granted before setup so that MainActivity.onCreate takes the
		// start-service branch instead of asking for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		TestSupport.logIn(activity);
	}

	@After
	public void tearDown() {
		// Stops the web service so the next test can start a fresh one.
		service.stop();
	}

	/** The fragment's list once the service's reply has filled it with n rows. */
	static ListView list(Fragment fragment, int n) throws Exception {
		ListView list = fragment.getView().findViewById(R.id.employeeList);
		// The list fills asynchronously from the service reply, so this polls until the adapter
		// exists and holds exactly n rows.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row view, which reflects the current
		// data.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	static void tap(ListView list, int i) {
		// Position and id are both i, which is what the fragments' item listeners receive.
		list.performItemClick(row(list, i), i, i);
	}

	/** Runs the ProcessActivity the tap started and waits for the service's answer to its post. */
	void process(String reply) throws Exception {
		TestSupport.process(activity);
		// The toast appears only after the service has answered the post that ProcessActivity
		// triggered.
		TestSupport.waitUntil(() -> TestSupport.toastText().equals(reply));
	}

	/** The screen answers with this snackbar and starts nothing. */
	void snackbar(String text) throws Exception {
		TestSupport.waitUntil(() -> TestSupport.snackbarText(activity).equals(text));
		// The snackbar must come with no started activity, which shows the sensor was never
		// invoked.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	ListView fetch(MarkAttendanceByIdFragment fragment, String id) throws Exception {
		((EditText) fragment.getView().findViewById(R.id.user_id)).setText(id);
		fragment.getView().findViewById(R.id.fetch_user).performClick();
		return list(fragment, 1);
	}

	@Test
	public void registerFingerprintUploadsTheCaptureAndTheRowShowsScanned() throws Exception {
		// The template is built here, so the later check can search the service's stored staff
		// data for exactly this string.
		String vikram = Base64.encodeToString("template:104:vikram-singh".getBytes(), Base64.NO_WRAP);
		TestSupport.sensor(TestSupport.SENSOR, vikram);
		ScanFingerFragment fragment = TestSupport.show(activity, new ScanFingerFragment());
		ListView list = list(fragment, 5);
		((EditText) fragment.getView().findViewById(R.id.inputSearch)).setText("vik");
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		tap(list, 0);
		process("Scanned Successfully");

		// Pausing and resuming makes the fragment fetch its list again from the service.
		controller.pause().resume();
		// Row 3 is the employee just registered; a disabled scanner button means the reloaded row
		// now counts as scanned.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 5 && !row(list, 3).findViewById(R.id.scanner).isEnabled());
		// Reads the staff list straight from the service with parameter 1 to prove that the
		// capture was uploaded.
		String staff = new Scanner(new URL(activity.getString(R.string.urlGetEmployeesToMark) + "?parameter=1").openStream()).useDelimiter("\\A").next();
		assertTrue(staff.contains("\"FingerPrint\":\"" + vikram + "\""));
	}

	@Test
	public void registerFingerprintWithNoFingerShowsTheFailureAndCloses() throws Exception {
		// With no template the capture fails, which leads to the failure dialog.
		TestSupport.sensor(TestSupport.SENSOR, null);
		tap(list(TestSupport.show(activity, new ScanFingerFragment()), 5), 3);
		ProcessActivity process = TestSupport.process(activity);
		TestSupport.waitUntil(() -> TestSupport.dialogText().startsWith(activity.getString(R.string.OP_FAILED)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(process::isFinishing);
	}

	@Test
	public void scannedRowSaysAlreadyScanned() throws Exception {
		// Row 0 is already scanned, so the tap is refused without starting the sensor.
		tap(list(TestSupport.show(activity, new ScanFingerFragment()), 5), 0);
		snackbar("Already scanned");
	}

	@Test
	public void markAttendanceVerifiesTheTappedPersonAndTheListShowsTheMark() throws Exception {
		TestSupport.sensor(TestSupport.SENSOR, ASHA);
		ListView list = list(TestSupport.show(activity, new MarkAttendanceFragment()), 3);
		// Row 2 already has an in time before anything is marked, while row 0 still shows the "In"
		// placeholder.
		assertEquals("08:55", text(list, 2, R.id.inText));
		tap(list, 0);
		process("Attendance marked");

		controller.pause().resume();
		TestSupport.waitUntil(() -> !text(list, 0, R.id.inText).equals("In"));
	}

	@Test
	public void markByIdWithinTheGeofenceVerifiesAndPosts() throws Exception {
		TestSupport.sensor(TestSupport.SENSOR, SUNITA);
		ListView list = fetch(TestSupport.show(activity, new MarkAttendanceByIdFragment()), "103");
		// These coordinates become the GPS last-known fix, which LocationService.onStartCommand
		// feeds into onLocationChanged to compute the distance.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(28.6140);
		here.setLongitude(77.2091);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The service runs directly because the fragment checks the distance that the service
		// stores in the session.
		Robolectric.buildService(LocationService.class).startCommand(0, 1);
		tap(list, 0);
		// The expected toast is "Out time marked", so this employee's in time is already recorded
		// for the day.
		process("Out time marked");

		controller.pause().resume();
		TestSupport.waitUntil(() -> !text(list, 0, R.id.outText).equals("Out"));
	}

	@Test
	public void markByIdWaitsWhileTheGeofenceIsUnknown() throws Exception {
		// No LocationService command runs in this test, so the distance stays at the 2987 that
		// MainActivity stored and the fragment waits for a fix.
		tap(fetch(TestSupport.show(activity, new MarkAttendanceByIdFragment()), "103"), 0);
		snackbar("Marking geofence. Please wait.....");
	}

	@Test
	public void markByIdRefusesOutsideTheRadius() throws Exception {
		// A distance of 201 m is beyond the permitted radius.
		activity.sessionManager.setDistance(201f);
		tap(fetch(TestSupport.show(activity, new MarkAttendanceByIdFragment()), "103"), 0);
		snackbar("You are outside the permitted radius for marking the attendance.");
	}

	@Test
	public void markByIdWithoutIdAsksForIt() throws Exception {
		// The fetch button is pressed with an empty id field.
		TestSupport.show(activity, new MarkAttendanceByIdFragment()).getView().findViewById(R.id.fetch_user).performClick();
		snackbar("Enter UserId to find");
	}

	@Test
	public void shortcutIdentifiesTheFingerPostsAndThanks() throws Exception {
		TestSupport.sensor(TestSupport.SENSOR, RAHUL);
		// Robolectric's MediaPlayer.create gives null for a clip it has no media info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.thankyou)),
				new ShadowMediaPlayer.MediaInfo());
		MediaPlayer[] played = new MediaPlayer[1];
		// Keeps the player that the fragment creates, so the test can check which clip it plays.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		MarkAttendanceShortcutFragment fragment = TestSupport.show(activity, new MarkAttendanceShortcutFragment());
		ListView list = list(fragment, 3);
		// The shortcut identifies the finger among all listed employees instead of marking a
		// tapped row.
		fragment.getView().findViewById(R.id.mark_attendance_button).performClick();
		process("Attendance marked");

		controller.pause().resume();
		// Row 1 should gain an in time, and the thank-you clip should be playing.
		TestSupport.waitUntil(() -> !text(list, 1, R.id.inText).equals("In") && played[0] != null && played[0].isPlaying());
		assertEquals(R.raw.thankyou, shadowOf(played[0]).getSourceResId());
	}

	@Test
	public void fingerOfNobodyGetsTheFailureAlertAndNothingIsPosted() throws Exception {
		// A template that matches no listed employee, so identification finds no hit.
		TestSupport.sensor(TestSupport.SENSOR, Base64.encodeToString("template:999:nobody".getBytes(), Base64.NO_WRAP));
		MarkAttendanceShortcutFragment fragment = TestSupport.show(activity, new MarkAttendanceShortcutFragment());
		ListView list = list(fragment, 3);
		fragment.getView().findViewById(R.id.mark_attendance_button).performClick();
		ProcessActivity process = TestSupport.process(activity);
		// The dialog shows the failure title and the no-hit reason on separate lines.
		String failure = activity.getString(R.string.OP_FAILED) + "\n" + activity.getString(R.string.MORPHOERR_NO_HIT);
		TestSupport.waitUntil(() -> TestSupport.dialogText().equals(failure));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(process::isFinishing);

		// Keeps the current adapter, so the wait below can tell when a new reply has replaced it.
		Adapter shown = list.getAdapter();
		fragment.getEmployees();
		TestSupport.waitUntil(() -> list.getAdapter() != shown);
		// Only row 2 keeps its existing 08:55 and the others still show "In", which proves no mark
		// was posted.
		for (int i = 0; i < 3; i++) assertEquals(i == 2 ? "08:55" : "In", text(list, i, R.id.inText));
	}
}
