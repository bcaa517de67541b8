package com.talrotor.AttendanceApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrotor.AttendanceApp.Utility.SessionManager;
import com.talrotor.AttendanceApp.info.ProcessInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Shared steps of the tests: waiting for the web service's replies on the main looper, reading
 * what the screen shows, and the sensor stand-in's switches.
 */
final class TestSupport {

	static final String SENSOR = "MSO1300-E3 FVP";

	private TestSupport() {
	}

	/** Attaches the sensor and lays the finger with these template bytes on it (null: none). */
	static void sensor(String name, String fingerBase64) {
		if (name == null) System.clearProperty("morpho.sensor"); else System.setProperty("morpho.sensor", name);
		if (fingerBase64 == null) System.clearProperty("morpho.finger"); else System.setProperty("morpho.finger", fingerBase64);
	}

	/** Forgets the sensor connection that an earlier test left in the process-wide ProcessInfo. */
	static void reset() {
		sensor(null, null);
		ProcessInfo.getInstance().setMorphoDevice(null);
		ProcessInfo.getInstance().setMSOSerialNumber(null);
	}

	/** The session of the seed's user "admin", logged in with a registered location. */
	static void logIn(Context context) {
		SessionManager sessionManager = SessionManager.NewInstance(context);
		sessionManager.setLoginDetails("1", "Office Admin", "admin", "1", "28.6139", "77.2090", SENSOR);
		sessionManager.setLogin(true);
	}

	/** Shows the fragment in MainActivity's R.id.parent, as the app's own buttons do. */
	static <T extends Fragment> T show(MainActivity activity, T fragment) {
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.parent, fragment).addToBackStack(null).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	/** The fragment that MainActivity's R.id.parent shows once pending transactions have run. */
	static Fragment shown(MainActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.parent);
	}

	/** Runs the ProcessActivity that the activity started last, as the system would. */
	static ProcessActivity process(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached", condition.call());
	}

	/** The message of the dialog shown last, or "" when none. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || dialog.findViewById(android.R.id.message) == null) return "";
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The text of the snackbar shown in the activity, or "" when none. */
	static String snackbarText(Activity activity) {
		View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
		return text == null ? "" : ((TextView) text).getText().toString();
	}

	static String toastText() {
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
	}
}
