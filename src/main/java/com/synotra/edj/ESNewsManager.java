package com.synotra.edj;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * News feed: reads the feed in the background and shows each item that was not shown before as a
 * notification. The feed is plain text, one item a line, newapp|name|link or appupdate|name|link;
 * other lines are skipped.
 */
public class ESNewsManager {

	static final String PREF_NEWS_URL = "pref.news.url";
	static final String DEFAULT_NEWS_URL = "http://blog.example/news.txt";
	// Holds the items already shown
	private static final String PREFS_NEWS_SHOWN = "ESNews";

	/**
	 * Returns at once; the returned thread reads the feed whose address the "pref.news.url"
	 * setting gives.
	 */
	public static Thread init(Context context) {
		// The thread can outlive the caller, so it holds the application context rather than the
		// one passed in.
		final Context appContext = context.getApplicationContext();
		// The address is read once, before the thread starts; a later change of the setting only
		// affects the next init.
		final String url = PreferenceManager.getDefaultSharedPreferences(appContext)
				.getString(PREF_NEWS_URL, DEFAULT_NEWS_URL);
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					showNews(appContext, new URL(url));
				} catch (IOException e) {
					// A bad address or a failed read is an IOException; it is only logged, and the
					// caller's screen goes on.
					Log.w(Game.TAG, "News feed not read: " + e);
				}
			}
		});
		reader.start();
		return reader;
	}

	static void showNews(Context context, URL url) throws IOException {
		SharedPreferences shown = context.getSharedPreferences(PREFS_NEWS_SHOWN, Context.MODE_PRIVATE);
		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] item = line.split("\\|");
				// The whole line is the key in the shown set, so any change to a line shows it
				// again. split drops trailing empty fields: "newapp|x|" gives 2 fields and is
				// skipped.
				if (item.length != 3 || shown.getBoolean(line, false)) {
					continue;
				}
				int text;
				if ("newapp".equals(item[0])) {
					text = R.string.news_newapp;
				} else if ("appupdate".equals(item[0])) {
					text = R.string.news_appupdate;
				} else {
					continue;
				}
				Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(item[2]));
				Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(context.getString(R.string.electricsheepnews))
					.setContentText(context.getString(text) + item[1])
					.setContentIntent(PendingIntent.getActivity(context, 0, open, 0))
					.setAutoCancel(true)
					.build();
				// The same line always gets the same id.
				notificationManager.notify(line.hashCode(), notification);
				// Marked only after the notification is posted. commit writes at once, which is
				// fine on this background thread.
				shown.edit().putBoolean(line, true).commit();
			}
		} finally {
			in.close();
		}
	}
}
