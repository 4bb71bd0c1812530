/*
 * Robolectric tests of the news feed. They write a feed to a temporary file, point the
 * "pref.news.url" setting at it, run ESNewsManager.init and join its thread, then inspect the
 * notifications that were posted.
 */
package com.synotra.edj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ESNewsManagerTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Reads the posted notifications back from the shadow NotificationManager.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void setFeed(String url) {
		// commit writes synchronously, so init reads the new address at once.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("pref.news.url", url).commit();
	}

	@Test
	public void eachItemShowsOnce() throws Exception {
		File feed = File.createTempFile("news", ".txt");
		FileWriter writer = new FileWriter(feed);
		// Four lines: a one-field header, a line of unknown type and two valid items, so exactly
		// two notifications are expected.
		writer.write("news feed\nnewapp|Puzzle|http://blog.example/puzzle\nother|Skipped|http://blog.example/x\n"
				+ "appupdate|Racer 2|http://blog.example/racer\n");
		writer.close();
		setFeed(feed.toURI().toString());

		// join waits for the reader thread, so the notifications are all posted before they are
		// counted.
		ESNewsManager.init(mApp).join();
		List<Notification> shown = notifications();
		assertEquals(2, shown.size());
		String texts = "";
		for (Notification n : shown) {
			assertEquals(mApp.getString(R.string.electricsheepnews), n.extras.getString(Notification.EXTRA_TITLE));
			// Each notification's text is joined to its link, and contains checks both pairs in
			// any order.
			texts += n.extras.getString(Notification.EXTRA_TEXT) + " "
					+ shadowOf(n.contentIntent).getSavedIntent().getDataString() + ";";
		}
		assertTrue(texts.contains("New app: Puzzle http://blog.example/puzzle;"));
		assertTrue(texts.contains("App update: Racer 2 http://blog.example/racer;"));

		// The second read finds both lines marked as shown, so no new notification appears.
		ESNewsManager.init(mApp).join();
		assertEquals(2, notifications().size());
	}

	@Test
	public void unreadableFeedShowsNothingAndTheMenuIsUp() throws Exception {
		// The missing file makes the reader thread throw an IOException, which it logs.
		setFeed("file:///nonexistent/news.txt");
		// The started menu serves as the context, to show that a failed read leaves it running and
		// visible.
		DroidJumpActivity menu = Robolectric.buildActivity(DroidJumpActivity.class).setup().get();
		ESNewsManager.init(menu).join();
		assertTrue(notifications().isEmpty());
		assertFalse(menu.isFinishing());
		assertTrue(menu.findViewById(R.id.startButton).isShown());
	}
}
