/*
 * Starts the attendance web service and marks a sensor as attached without a template. It then
 * launches MainActivity, prints every visible non-empty text on screen, and renders the window at
 * 480 by 800 into target/screenshot.png. The web service is stopped in a finally block even when a
 * step fails.
 */
package com.talrotor.AttendanceApp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import webservice.AttendanceWebService;

/**
 * Not a test: the README's start command. Starts the app from its launcher intent with the
 * stand-ins (web service, sensor attached), prints the texts on screen and writes
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AttendanceWebService service = AttendanceWebService.start();
		try {
			// A null template means the sensor is present but has no finger to return.
			TestSupport.sensor(TestSupport.SENSOR, null);
			MainActivity activity = MainActivityTest.launch();
			TestSupport.waitUntil(() -> true);
			View root = activity.getWindow().getDecorView();
			print(root);
			// Exact measure specs make the layout independent of the host's screen size.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The target directory must already exist, or FileOutputStream throws here.
			try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/screenshot.png");
		} finally {
			service.stop();
		}
	}

	static void print(View view) {
		// Invisible views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// Only text views with text are printed, for example "[TextView] Login".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
