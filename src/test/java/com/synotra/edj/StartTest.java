/*
 * Checks what launching the app's launcher activity does with the splash setting off and on.
 * launch resolves the launcher intent as the system would and takes the activity only through
 * create, start and resume. With the splash off, the activity finishes at once and hands over to
 * DroidJumpActivity; with it on, nothing starts until 2000 ms have passed.
 */
package com.synotra.edj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	private Activity launch() throws Exception {
		Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).create().start().resume().get();
	}

	@Test
	public void withoutSplashTheMenuOpensAtOnce() throws Exception {
		Activity splash = launch();
		assertTrue(splash.isFinishing());
		assertEquals(DroidJumpActivity.class.getName(),
				shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSplashShowsForTwoSeconds() throws Exception {
		// commit writes synchronously, so the launched activity reads true.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("splashscreen_preference", true).commit();
		Activity splash = launch();
		assertFalse(splash.isFinishing());
		// Nothing may start before the splash time is up.
		assertNull(shadowOf(mApp).getNextStartedActivity());
		Play.idle(2000);
		assertTrue(splash.isFinishing());
		assertEquals(DroidJumpActivity.class.getName(),
				shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}
}
