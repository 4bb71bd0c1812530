/*
 * Robolectric tests of the main menu, DroidJumpActivity. Each launch runs the full activity start,
 * and the menu counts launches in its own preferences. The tests cover the what's-new dialog and
 * the default background on first launch, the rating prompt on the twelfth launch with each
 * button's effect, the mode picker that starts GameActivity after a delay, the settings and
 * high-score screens, and each item of the about list.
 */
package com.synotra.edj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private DroidJumpActivity launch() {
		// setup runs create, start and resume, so each call counts as one launch.
		return Robolectric.buildActivity(DroidJumpActivity.class).setup().get();
	}

	private static String latestMessage() {
		// String.valueOf turns a missing message into "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Lets posted work on the main looper run after the click.
		Play.idle(10);
	}

	@Test
	public void firstLaunchShowsWhatsNewAndSetsTheBackground() {
		DroidJumpActivity menu = launch();
		assertEquals(menu.getString(R.string.whatsnew), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(R.drawable.skytile7,
				PreferenceManager.getDefaultSharedPreferences(menu).getInt("pref.background.id", 0));
	}

	@Test
	public void askToRateComesOnTheTwelfthLaunchAndEachButtonWorks() {
		// Launches one to eleven must not show the rating prompt.
		for (int i = 1; i < 12; i++) {
			assertNotEquals(launch().getString(R.string.ask2rate_text), latestMessage());
		}
		DroidJumpActivity menu = launch();
		// Activity.getPreferences uses a file named after the activity class, so every launch
		// shares these counters.
		SharedPreferences prefs = menu.getPreferences(0);
		assertEquals(menu.getString(R.string.ask2rate_text), latestMessage());

		click(DialogInterface.BUTTON_POSITIVE);
		// Accepting sets the counter to 30, shows a toast and opens the store page.
		assertEquals(30, prefs.getInt("ask2rate.nb.run", 0));
		assertEquals(menu.getString(R.string.thanksinadvance), ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.synotra.edj", shadowOf(menu).getNextStartedActivity().getDataString());

		// Resets the counter so the next launch asks again; the neutral button then sets it to 15.
		prefs.edit().putInt("ask2rate.nb.run", 0).commit();
		launch();
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(15, prefs.getInt("ask2rate.nb.run", 0));

		prefs.edit().putInt("ask2rate.nb.run", 0).commit();
		launch();
		click(DialogInterface.BUTTON_NEGATIVE);
		// Declining stores a flag that suppresses the prompt even after the counter is reset.
		assertTrue(prefs.getBoolean("ask2rate.dont.show", false));
		prefs.edit().putInt("ask2rate.nb.run", 0).commit();
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A new version asks again
		prefs.edit().putInt("last.app.launch.versioncode", 0).commit();
		launch();
		assertEquals(menu.getString(R.string.ask2rate_text), latestMessage());
	}

	@Test
	public void startPicksAModeAndStartsTheGameAfterTheFadeOut() {
		DroidJumpActivity menu = launch();
		menu.findViewById(R.id.startButton).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new String[] { "Classic", "Survival", "Classic Falldown", "Classic Kidz" },
				menu.getResources().getStringArray(R.array.select_mode));
		assertEquals(4, picker.getAdapter().getCount());

		// Item indexes match the mode constants, so the item at MODE_FALLDOWN picks falldown.
		picker.clickOnItem(Game.MODE_FALLDOWN);
		// Nothing starts at once; the game starts only after a second of main-looper time.
		assertNull(shadowOf(menu).getNextStartedActivity());
		Play.idle(1000);
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(Game.MODE_FALLDOWN, game.getIntExtra("gamemode", -1));
	}

	@Test
	public void settingsAndHighscoresOpenTheirScreens() {
		DroidJumpActivity menu = launch();
		menu.findViewById(R.id.settingsButton).performClick();
		Play.idle(1000);
		assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.highscoresButton).performClick();
		Play.idle(1000);
		assertEquals(LeaderboardsScreenActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutItemsDoTheirJobs() {
		DroidJumpActivity menu = launch();
		AlertDialog about = null;
		// The first two about items open the what's-new and help dialogs.
		String[] titles = { menu.getString(R.string.whatsnew), menu.getString(R.string.help) };
		for (int item = 0; item < 2; item++) {
			menu.findViewById(R.id.aboutButton).performClick();
			about = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(about).clickOnItem(item);
			assertEquals(titles[item], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
		menu.findViewById(R.id.aboutButton).performClick();
		// Item 2 starts a mail whose subject carries the app version and the device details.
		shadowOf(about).clickOnItem(2);
		Intent mail = shadowOf(menu).getNextStartedActivity();
		assertEquals("mailto:support@mail.example", mail.getDataString());
		assertEquals("About Droid Jump 1.0 on robolectric 15", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		menu.findViewById(R.id.aboutButton).performClick();
		// Item 3 opens a web page and item 4 a store search.
		shadowOf(about).clickOnItem(3);
		assertEquals("http://blog.example/", shadowOf(menu).getNextStartedActivity().getDataString());

		menu.findViewById(R.id.aboutButton).performClick();
		shadowOf(about).clickOnItem(4);
		assertEquals("market://search?q=pub:SynoTra", shadowOf(menu).getNextStartedActivity().getDataString());
		// Without a market app the item does nothing
		shadowOf(menu.getApplication()).checkActivities(true);
		menu.findViewById(R.id.aboutButton).performClick();
		shadowOf(about).clickOnItem(4);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
	}
}
