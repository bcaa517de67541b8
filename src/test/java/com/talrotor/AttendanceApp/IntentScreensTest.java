/*
 * Robolectric tests that open FirstActivity, MainActivity2, FormActivity and
 * MarkAttendanceActivity by explicit intent, each against an AttendanceWebService started before
 * the test and stopped after it. A test first sets the sensor through TestSupport, then clicks the
 * screen's button. It then asserts on what the screens leave behind: the ProcessInfo and
 * MorphoInfo statics, toasts and dialogs, and the next started activity. connectInMainActivity2
 * grants the permission and clicks connect, which FormActivity and MarkAttendanceActivity need
 * first, and FormActivity is built with the intent it returns. Flows that hand off to
 * ProcessActivity are polled with TestSupport.waitUntil instead of being asserted at once.
 */
package com.talrotor.AttendanceApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrotor.AttendanceApp.info.MorphoInfo;
import com.talrotor.AttendanceApp.info.ProcessInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;

import webservice.AttendanceWebService;

/** The screens started by intent (FirstActivity, MainActivity2, FormActivity, MarkAttendanceActivity). */
@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest {

	/**
	 * Passed as the finger to TestSupport.sensor. In the marking test it is also decoded from
	 * Base64 and stored as staff 101's template, so the sensor and the database hold the same
	 * bytes.
	 */
	static final String ASHA = "dGVtcGxhdGU6MTAxOmFzaGEtdmVybWE6cmlnaHQtaW5kZXg=";
	AttendanceWebService service;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Started after reset and stopped in tearDown, so each test runs against a service it
		// started itself.
		service = AttendanceWebService.start();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/**
	 * Builds the screen with an explicit intent naming its own class. setup() runs it through
	 * create, start and resume, so its views and any permission request exist when this returns.
	 */
	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** MainActivity2 with the location permission granted and its connect dialog's button pressed: the intent it starts. */
	static Intent connectInMainActivity2() {
		MainActivity2 activity = start(MainActivity2.class);
		// MainActivity2 asks for a permission while starting. The grant is fed back through
		// onRequestPermissionsResult with the same request code, and the connect dialog is shown
		// and clicked only after that.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
		ShadowDialog.getLatestDialog().findViewById(R.id.connect).performClick();
		// The started intent is read before the queue is cleared so the caller still receives it.
		// The clear leaves nothing behind for later getNextStartedActivity checks on this
		// activity.
		Intent next = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clearNextStartedActivities(); // the permission request
		return next;
	}

	/** The layout's last view: the button that has no id but an android:onClick. */
	static View lastButton(Activity activity) {
		// Takes the parent of the id field and returns its last child, so the id field and the
		// button must stay siblings with the button last. The group is never empty because the id
		// field is one of its children.
		ViewGroup form = (ViewGroup) activity.findViewById(R.id.id).getParent();
		return form.getChildAt(form.getChildCount() - 1);
	}

	@Test
	public void firstActivityConnectsTheSensorAndOpensHome() {
		TestSupport.sensor(TestSupport.SENSOR, null);
		// Cleared first, so the true asserted after the click can only come from the connect.
		MorphoInfo.m_b_fvp = false;
		FirstActivity activity = start(FirstActivity.class);
		View connect = activity.findViewById(R.id.connect);
		assertTrue(connect.isEnabled());
		connect.performClick();

		assertEquals(TestSupport.SENSOR, ProcessInfo.getInstance().getMSOSerialNumber());
		assertTrue(MorphoInfo.m_b_fvp);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// isFinishing shows that FirstActivity closes itself after starting MainActivity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstActivityWithoutSensorSaysNotDetectedAndStays() {
		// The sensor is present while the screen starts and is removed only before the click, so
		// the not-detected path is taken at connect time.
		TestSupport.sensor(TestSupport.SENSOR, null);
		FirstActivity activity = start(FirstActivity.class);
		TestSupport.sensor(null, null); // unplugged after the permission was there
		activity.findViewById(R.id.connect).performClick();

		assertTrue(TestSupport.dialogText().startsWith("The device is not detected"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void mainActivity2ConnectsThroughItsDialogAndOpensTheForm() {
		TestSupport.sensor(TestSupport.SENSOR, null);
		// TestSupport.sensor runs before connectInMainActivity2, so the connect finds the sensor
		// and records its serial.
		Intent next = connectInMainActivity2();

		assertNotNull(ProcessInfo.getInstance().getMorphoDevice());
		assertEquals(TestSupport.SENSOR, ProcessInfo.getInstance().getMSOSerialNumber());
		assertEquals("Biometric Successfully Connected", TestSupport.toastText());
		assertEquals(FormActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void mainActivity2RefusedPermissionShowsTheDenyText() {
		MainActivity2 activity = start(MainActivity2.class);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// With a denial the deny text shows and no dialog is opened, unlike the grant in
		// connectInMainActivity2.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});

		assertEquals(View.VISIBLE, activity.findViewById(R.id.deny_permission).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void mainActivity2TestButtonCaptures() throws Exception {
		TestSupport.sensor(TestSupport.SENSOR, ASHA);
		MainActivity2 activity = start(MainActivity2.class);
		activity.findViewById(R.id.temp).performClick();
		// The capture is handed to TestSupport.process, and its result dialog can appear later, so
		// the dialog text is polled.
		TestSupport.process(activity);

		TestSupport.waitUntil(() -> "Fingerprint captured".equals(TestSupport.dialogText().trim()));
	}

	@Test
	public void formActivityCaptureShowsTheResult() throws Exception {
		TestSupport.sensor(TestSupport.SENSOR, ASHA);
		// Built with the intent MainActivity2 actually started, not a bare one, after the connect
		// has put the device in ProcessInfo.
		FormActivity form = Robolectric.buildActivity(FormActivity.class, connectInMainActivity2()).setup().get();
		lastButton(form).performClick();
		TestSupport.process(form);

		TestSupport.waitUntil(() -> "Fingerprint captured".equals(TestSupport.dialogText().trim()));
	}

	@Test
	public void markAttendanceActivityVerifiesTheStoredFingerAndPosts() throws Exception {
		TestSupport.sensor(TestSupport.SENSOR, ASHA);
		// Called only for its connect; the returned intent is not needed here.
		connectInMainActivity2();
		// Staff 101 is stored with the decoded bytes of ASHA, the same string the sensor was given
		// above.
		new DBHelper(RuntimeEnvironment.getApplication()).insertValuesStaff("101", "Asha Verma", Base64.getDecoder().decode(ASHA));
		MarkAttendanceActivity activity = start(MarkAttendanceActivity.class);
		((EditText) activity.findViewById(R.id.id)).setText("101");
		lastButton(activity).performClick();
		ProcessActivity process = TestSupport.process(activity);

		// The reply toast is checked only once the ProcessActivity is finishing.
		TestSupport.waitUntil(process::isFinishing);
		assertEquals("Attendance marked", TestSupport.toastText());
	}

	@Test
	public void markAttendanceActivityUnknownIdSaysUserDoesntExist() {
		TestSupport.sensor(TestSupport.SENSOR, ASHA);
		// The sensor and device are ready as in the test above, but no staff row is inserted. The
		// refusal therefore comes from the lookup of id 101 alone, and no activity is started.
		connectInMainActivity2();
		MarkAttendanceActivity activity = start(MarkAttendanceActivity.class);
		((EditText) activity.findViewById(R.id.id)).setText("101");
		lastButton(activity).performClick();

		assertEquals("User doesnt exist", TestSupport.toastText());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
