/*
 * Follows the chain of activities from the launcher intent: each one is built and set up, the main
 * looper runs three seconds of simulated time, and the next intent the app started is followed
 * until none is left. The last activity built is then reported, with its texts found by a walk of
 * the view tree and any posted notifications listed.
 */
package com.synotra.edj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the launcher activity that the manifest names, as Android would,
 * runs on to the main menu, prints it and saves a picture of it under target/. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Written before any activity is built, so the first screens already read the local file
		// as the news feed address.
		Application app = RuntimeEnvironment.getApplication();
		// The news feed setting points at this machine
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString("pref.news.url", new File("stubs/news.txt").toURI().toString()).commit();

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (intent != null) {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("started " + activity.getClass().getSimpleName());
			// Three seconds of simulated time let delayed hand-offs such as a timed splash fire
			// before the next intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Reading the next started intent removes it from the queue; null ends the loop,
			// leaving activity as the last one built.
			intent = shadowOf(app).getNextStartedActivity();
		}
		// Gives other threads one real second, then runs whatever they posted to the main looper.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("showing: " + activity.getClass().getName());
		View content = activity.findViewById(android.R.id.content);
		printTexts(content);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}

		View root = activity.getWindow().getDecorView();
		// Sized from the decor view after layout; createBitmap throws if either size is zero.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// Relative to the working directory; the target folder must exist or the stream cannot be
		// opened.
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + file.getAbsolutePath());
	}

	/**
	 * Depth first; a TextView, buttons included, is printed and not entered, and other views that
	 * are not groups print nothing.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
