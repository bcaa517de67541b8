/*
 * Robolectric tests for leave submission and the View Attendance report screens. They run on a
 * MainActivity built in setUp against a freshly started AttendanceWebService. Fragments are put on
 * screen with TestSupport.show, and the helpers pickDate and select drive date pickers and
 * spinners, idling the main looper so posted listeners run before the next step. Lists and
 * spinners fill from service replies that arrive later, so tests poll with TestSupport.waitUntil
 * until the expected counts are there. Tests that verify a finger set the sensor just before the
 * tap, hand the capture to TestSupport.process, and wait for the reply toast.
 */
package com.talrotor.AttendanceApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrotor.AttendanceApp.Utility.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import webservice.AttendanceWebService;

/** Submit leave, View Attendance and its three report screens. */
@RunWith(RobolectricTestRunner.class)
public class LeaveAndReportsTest {

	/**
	 * Used as the sensor's finger for the leave approver and for the datewise row tap.
	 */
	static final String FINGER_101 = "dGVtcGxhdGU6MTAxOmFzaGEtdmVybWE6cmlnaHQtaW5kZXg=";

	AttendanceWebService service;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		MarkAttendanceFragment.marked = false; // a post in an earlier test would make the lists reload on resume
		service = AttendanceWebService.start();
		// Built fresh for each test without an explicit intent; TestSupport.show replaces the
		// fragment it displays.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/**
	 * Logs in through TestSupport and stores a distance of 10 in the session. Tests that submit,
	 * list reports or open View Attendance call it; the date-range check and the logged-out flow
	 * do not.
	 */
	void loggedInNearby() {
		TestSupport.logIn(activity);
		SessionManager.NewInstance(activity).setDistance(10f);
	}

	/** Picks the date on the DatePickerDialog the field opens, days from today. */
	static void pickDate(View field, int days) {
		// The click opens the field's DatePickerDialog, which is then taken as the latest dialog.
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year, so days of -1 on the first of a month gives the
		// last day of the month before. Calendar.MONTH is zero-based, which is what updateDate
		// expects.
		c.add(Calendar.DAY_OF_MONTH, days);
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets whatever the positive click posted run, so the field is updated by the time
		// this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void select(Spinner spinner, int position) {
		// setSelection reports the choice through a posted callback, so the looper is idled to
		// fire the spinner's listener before the test goes on.
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void submitLeaveVerifiesTheApproverAndRecordsTheLeave() throws Exception {
		loggedInNearby();
		final SubmitLeaveFragment fragment = TestSupport.show(activity, new SubmitLeaveFragment());
		// The three spinners fill from separate replies, so all counts are awaited together: five
		// on leave, three not on leave and three leave types.
		TestSupport.waitUntil(() -> fragment.spinEmployeeOnLeave.getCount() == 5
				&& fragment.spinEmployeeNotOnLeave.getCount() == 3 && fragment.spinLeaves.getCount() == 3);
		select(fragment.spinEmployeeOnLeave, 3);      // 104 Vikram Singh
		select(fragment.spinEmployeeNotOnLeave, 0); // approver 101 Asha Verma
		select(fragment.spinLeaves, 0);               // Casual Leave
		// From today to tomorrow, a two-day range.
		pickDate(fragment.frmD, 0);
		pickDate(fragment.toD, 1);

		// The approver's finger is set just before submit, matching approver 101 chosen above.
		TestSupport.sensor(TestSupport.SENSOR, FINGER_101);
		fragment.submit.performClick();
		TestSupport.process(activity);
		// The service's reply to the leave post is toasted as it stands; here it is the text 1.
		TestSupport.waitUntil(() -> TestSupport.toastText().equals("1"));

		// Reloading the employees and waiting on the row at index 3, the employee the leave was
		// submitted for, shows the leave was recorded with its type.
		fragment.getEmployees();
		TestSupport.waitUntil(() -> "Casual Leave".equals(fragment.employeForAttendanceArrayListFull.get(3).getAttendanceTypeForLeave()));
	}

	@Test
	public void leaveRangeTakesOneDayAndRefusesAToDateBeforeTheFromDate() {
		SubmitLeaveFragment fragment = TestSupport.show(activity, new SubmitLeaveFragment());
		// toD is picked first and frmD second, both on the same day, which must give equal texts.
		// toD is then cleared before a day earlier is tried.
		pickDate(fragment.toD, 0);
		pickDate(fragment.frmD, 0);
		assertEquals(fragment.toD.getText().toString(), fragment.frmD.getText().toString());
		fragment.toD.setText("");
		pickDate(fragment.toD, -1);
		// An earlier to date is refused with this toast and the field is left empty.
		assertEquals("To Date cannot be an earlier selectedDate then before selectedDate", TestSupport.toastText());
		assertEquals("", fragment.toD.getText().toString());
	}

	@Test
	public void submitLeaveWithoutDatesAsksForThem() {
		loggedInNearby();
		SubmitLeaveFragment fragment = TestSupport.show(activity, new SubmitLeaveFragment());
		// With no dates picked, submit shows a snackbar asking for them.
		fragment.submit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Select dates", TestSupport.snackbarText(activity));
	}

	@Test
	public void viewAttendanceOpensTheThreeReports() {
		loggedInNearby();
		activity.findViewById(R.id.view_attendance).performClick();
		assertTrue(TestSupport.shown(activity) instanceof ViewAttendanceFragment);
		// buttons and screens are parallel arrays: the button at index i must open the fragment at
		// index i.
		int[] buttons = {R.id.monthly_report, R.id.datewise_attendance, R.id.monthly_attendance};
		Class<?>[] screens = {MonthlyReportFragment.class, DatewiseAttendanceFragment.class, MonthlyAttendanceReportFragment.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], TestSupport.shown(activity).getClass());
			// Popping back shows ViewAttendanceFragment again, so the next button can be found
			// through the activity.
			activity.getSupportFragmentManager().popBackStackImmediate();
		}
	}

	@Test
	public void viewAttendanceLoggedOutLogsInFirst() throws Exception {
		// While logged out, View Attendance shows LoginFragment with a view argument. A good login
		// then lands on ViewAttendanceFragment rather than on AttendanceFragment, where Mark
		// Attendance leads.
		activity.findViewById(R.id.view_attendance).performClick();
		Fragment login = TestSupport.shown(activity);
		assertTrue(login instanceof LoginFragment);
		assertEquals("view", login.getArguments().getString("view"));
		((EditText) activity.findViewById(R.id.username)).setText("admin");
		((EditText) activity.findViewById(R.id.password)).setText("admin123");
		activity.findViewById(R.id.login).performClick();
		TestSupport.waitUntil(() -> TestSupport.shown(activity) instanceof ViewAttendanceFragment);
	}

	@Test
	public void monthlyReportListsTheEmployeesDays() throws Exception {
		Locale.setDefault(Locale.FRANCE); // the month still goes to the service in English
		loggedInNearby();
		final MonthlyReportFragment fragment = TestSupport.show(activity, new MonthlyReportFragment());
		// Waits for five employees, then picks the one at position 1.
		TestSupport.waitUntil(() -> fragment.employees.getCount() == 5);
		select(fragment.employees, 1); // 102 Rahul Mehta, on Sick Leave approved by 101
		fragment.enterDate.performClick();
		// The month picker is an AlertDialog list. Clicking index Calendar.MONTH assumes the list
		// starts at January, e.g. index 0 for January.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		int month = Calendar.getInstance().get(Calendar.MONTH);
		picker.getListView().performItemClick(null, month, month);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fragment.submit.performClick();

		// One row is expected per day from the 1st to today, so on the 15th there are 15 rows and
		// today's row sits at index 14.
		final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		TestSupport.waitUntil(() -> fragment.listView.getAdapter() != null && fragment.listView.getAdapter().getCount() == today);
		View row = fragment.listView.getAdapter().getView(today - 1, null, fragment.listView);
		assertEquals("Rahul Mehta", ((TextView) row.findViewById(R.id.employeeName)).getText().toString());
		// The row shows Leave, plus the leave type with the approver's name in brackets.
		assertEquals("Leave", ((TextView) row.findViewById(R.id.attendance)).getText().toString());
		assertEquals("Sick Leave (Asha Verma)", ((TextView) row.findViewById(R.id.leave_type)).getText().toString());
	}

	@Test
	public void monthlyReportWithNothingPickedAsksForOptions() {
		loggedInNearby();
		MonthlyReportFragment fragment = TestSupport.show(activity, new MonthlyReportFragment());
		fragment.submit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Submitting before choosing an employee or a month gives this snackbar.
		assertEquals("Select mandatory options", TestSupport.snackbarText(activity));
	}

	@Test
	public void datewiseListTapVerifiesAndMarks() throws Exception {
		loggedInNearby();
		final DatewiseAttendanceFragment fragment = TestSupport.show(activity, new DatewiseAttendanceFragment());
		pickDate(fragment.fromDate, 0);
		// Picking today's date loads that day's list; three rows are expected before the first is
		// tapped.
		TestSupport.waitUntil(() -> fragment.employees.getAdapter() != null && fragment.employees.getAdapter().getCount() == 3);
		tapFirstRowAndVerify(fragment.employees, FINGER_101, "Attendance marked");
	}

	@Test
	public void monthlyAttendanceFetchTapVerifiesAndMarks() throws Exception {
		loggedInNearby();
		final MonthlyAttendanceReportFragment fragment = TestSupport.show(activity, new MonthlyAttendanceReportFragment());
		// The month spinner's first selection fetches with no id; let those replies land first.
		TestSupport.waitUntil(() -> ((ThreadPoolExecutor) fragment.client.getThreadPool()).getActiveCount() == 0);
		// After the id-less fetches settle, id 103 is fetched and exactly one row is expected.
		fragment.userId.setText("103");
		activity.findViewById(R.id.fetch_user).performClick();
		TestSupport.waitUntil(() -> fragment.employees.getAdapter().getCount() == 1);
		// This row uses a different finger string, and the expected reply is the out-time text.
		tapFirstRowAndVerify(fragment.employees, "dGVtcGxhdGU6MTAzOnN1bml0YS1yYW86cmlnaHQtaW5kZXg=", "Out time marked");
	}

	/** Taps the first row with that finger on the sensor; the post's reply is toasted. */
	void tapFirstRowAndVerify(ListView list, String finger, final String reply) throws Exception {
		// The finger is set before the tap, which starts the capture handed to
		// TestSupport.process. The reply toast is then polled because the post completes later.
		TestSupport.sensor(TestSupport.SENSOR, finger);
		list.performItemClick(null, 0, 0);
		TestSupport.process(activity);
		TestSupport.waitUntil(() -> TestSupport.toastText().equals(reply));
	}
}
