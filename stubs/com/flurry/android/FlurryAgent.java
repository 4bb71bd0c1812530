/*
 * Stand-in for Flurry's analytics SDK (com.flurry.android.FlurryAgent), which no registry serves
 * with these calls. It keeps only the members that the app calls and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}
}
