/*
 * Checks that the settings screen changes what later games and launches do: the tilt slider, the
 * sound, scenery and splash switches, and the background chooser. Each test drives the preference
 * list through tap, which finds the preference's position in the list adapter and clicks it. It
 * then starts a new classic game through Play to see the effect.
 */
package com.synotra.edj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Built and set up when the field is initialised, and JUnit makes a new instance for each test
	 * method, so each test gets its own resumed settings activity.
	 */
	private final SettingsActivity mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

	/** Taps the entry of the given key, as the list does. */
	private void tap(String key) {
		ListView list = mSettings.getListView();
		Preference preference = mSettings.findPreference(key);
		// Matches by identity (==) against the exact Preference object over every adapter
		// position; if the key is not in the list, nothing is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, 0);
			}
		}
		Play.idle(10);
	}

	private boolean checked(String key) {
		// Only works for check box keys; an unknown key gives null and a NullPointerException.
		return ((CheckBoxPreference) mSettings.findPreference(key)).isChecked();
	}

	@Test
	public void tiltSliderStoresAnIntThatTheGameUses() {
		// Baseline speed under the tilt value in place before the slider is touched.
		float tilt9 = tiltSpeed();
		tap("tilt_preference");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar slider = ((SliderPreference) mSettings.findPreference("tilt_preference")).mSlider;
		// The slider's progress is offset by SliderPreference.MIN_VALUE, so the shown value is
		// progress plus MIN_VALUE; the starting value must be 9.
		assertEquals(9, slider.getProgress() + SliderPreference.MIN_VALUE);

		// Progress 18 - MIN_VALUE means the value 18, which the positive button commits as an int.
		slider.setProgress(18 - SliderPreference.MIN_VALUE);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.idle(10);
		assertEquals(18, PreferenceManager.getDefaultSharedPreferences(mSettings).getInt("tilt_preference", 0));
		// Going from 9 to 18 must double the droid's speed for the same tilt of 1.
		assertEquals(2 * tilt9, tiltSpeed(), 0.001);
	}

	private static float tiltSpeed() {
		Game game = Play.startGame(Game.MODE_CLASSIC).get().mGame;
		game.tilt(1f);
		// The absolute value makes the result independent of which way a tilt of 1 moves the
		// droid.
		return Math.abs(game.mDroid.velocityX);
	}

	@Test
	public void switchesTakeEffectInTheNextGameAndLaunch() {
		// Sound, music and scenery start on and the splash starts off; each tap below flips one
		// switch.
		assertTrue(checked("sound_preference"));
		assertTrue(checked("music_preference"));
		assertTrue(checked("scenery_preference"));
		assertFalse(checked("splashscreen_preference"));
		tap("sound_preference");
		tap("scenery_preference");
		tap("splashscreen_preference");

		// No sound on a bounce
		Game game = Play.startGame(Game.MODE_CLASSIC).get().mGame;
		Play.bounce(game);
		// The bounce is checked first, so the missing sound comes from the setting and not from a
		// missed bounce.
		assertEquals(Game.mCurrentBounceSpeed, game.mDroid.velocityY, 0.01);
		assertFalse(shadowOf(game.mSoundManager.mSoundPool).wasResourcePlayed(R.raw.sound2));

		// No clouds
		Play.clearScreen(game);
		// Moves the first cloud near the sampled point; with scenery off, that point must match
		// open sky at the left middle of the screen.
		game.mSky[0].locationX = 200;
		game.mSky[0].locationY = 300;
		Bitmap screen = Play.drawGame(game);
		assertTrue(Play.sameColour(screen.getPixel(10, Game.mViewHeight / 2), screen.getPixel(232, Game.mViewHeight - 316)));

		// The splash shows
		assertFalse(Robolectric.buildActivity(SplashActivity.class).create().get().isFinishing());
	}

	@Test
	public void backgroundChosenFromSettingsTilesTheNextGame() {
		tap("background_preference");
		// The tap only asks for the chooser by intent, so the test builds the chooser itself from
		// that intent.
		Intent intent = shadowOf(mSettings).getNextStartedActivity();
		BackgroundChooserActivity chooser = Robolectric.buildActivity(BackgroundChooserActivity.class, intent).setup().get();
		((Gallery) chooser.findViewById(R.id.gallery)).performItemClick(null, 3, 3);
		// Gallery position 3, the fourth item, must store skytile4's resource id, show the
		// confirmation toast and close the chooser.
		assertEquals(R.drawable.skytile4, PreferenceManager.getDefaultSharedPreferences(chooser).getInt("pref.background.id", 0));
		assertEquals(chooser.getString(R.string.background_set), ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());

		Game game = Play.startGame(Game.MODE_CLASSIC).get().mGame;
		Play.frames(game, 1);
		Play.clearScreen(game);
		Bitmap sky = BitmapFactory.decodeResource(game.mContext.getResources(), R.drawable.skytile4);
		// The tile's top-left pixel must match the drawn game at x 10, half way down.
		assertTrue(Play.sameColour(sky.getPixel(0, 0), Play.drawGame(game).getPixel(10, Game.mViewHeight / 2)));
	}
}
