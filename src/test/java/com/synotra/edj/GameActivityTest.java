/*
 * Robolectric tests of GameActivity in each game mode. Play.startGame gives each game an unstarted
 * loop, and most tests step the physics directly with Play.frames; the lifecycle test and GameTest
 * start the real loop thread instead. The tests cover scrolling and scoring, game over with its
 * dialog and per-mode high score, the survival floor, falldown recycling, kidz rules, bonus
 * effects, the touch boost, tilt and pausing.
 */
package com.synotra.edj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void classicClimbsScoresAndEndsOnce() {
		Game game = Play.startGame(Game.MODE_CLASSIC).get().mGame;
		Play.clearScene(game);
		GameEntity droid = game.mDroid;
		// Saved so the test can show that the platforms move down while the view scrolls.
		float platformY = game.mPlatforms[0].locationY;

		// Starting at mid-screen on the way up, the view scrolls instead of the droid
		Play.frames(game, 3);
		assertTrue(game.mPlatforms[0].locationY < platformY);
		assertTrue(game.mScore > 0);

		// Then it falls, with no platform below to bounce on
		for (GameEntity platform : game.mPlatforms) {
			// With every platform at x -1000 there is nothing left to land on.
			platform.locationX = -1000;
		}
		float top = droid.locationY;
		Play.frames(game, 30);
		assertTrue(droid.locationY < top);

		// Game over once the score reached 150
		game.mScore = 200;
		// Below the bottom edge and falling, so the next frame ends the game.
		droid.locationY = -1;
		droid.velocityY = -100;
		Play.frames(game, 1);
		assertTrue(game.mGameOver);
		// The high score is saved under the per-mode key in the "DroidJump" preferences.
		assertEquals(200, game.mContext.getSharedPreferences("DroidJump", Context.MODE_PRIVATE)
				.getLong(game.mHighscoreString, 0));
		// Lets the main looper run the dialog that Game posted.
		Play.idle(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("New high score"));

		// Restart resets the score and both game-over flags but keeps the new high score.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.idle(10);
		assertEquals(0, game.mScore);
		assertFalse(game.mGameOver);
		assertFalse(game.mGameLoop.mGameOver);
		assertEquals(200, game.mCurrentHighScore);
		// Each mode keeps its own high score
		assertEquals(0, Play.startGame(Game.MODE_SURVIVAL).get().mGame.mCurrentHighScore);
	}

	@Test
	public void survivalLosesAFloorTileAfter1000() {
		Game game = Play.startGame(Game.MODE_SURVIVAL).get().mGame;
		// At least six platforms; index 1 is treated as a floor tile.
		assertTrue(game.mPlatforms.length >= 6);
		Play.frames(game, 1);
		assertTrue(game.mPlatforms[1].visible);
		// A score over 1000 removes the tile on the next frame.
		game.mScore = 1001;
		Play.frames(game, 1);
		assertFalse(game.mPlatforms[1].visible);

		// A game restarted from the game-over dialog loses its tiles again
		game.mDroid.locationY = -1;
		game.mDroid.velocityY = -100;
		Play.frames(game, 1);
		assertTrue(game.mGameOver);
		Play.idle(10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.frames(game, 1);
		assertTrue(game.mPlatforms[1].visible);
		game.mScore = 1001;
		Play.frames(game, 1);
		assertFalse(game.mPlatforms[1].visible);
	}

	@Test
	public void falldownPutsALeavingPlatformBackBelow() {
		Game game = Play.startGame(Game.MODE_FALLDOWN).get().mGame;
		Play.clearScene(game);
		// With every platform at 0, only platform 0 is above the view.
		for (GameEntity platform : game.mPlatforms) {
			platform.locationY = 0;
		}
		GameEntity platform = game.mPlatforms[0];
		// One pixel above the top of the view.
		platform.locationY = Game.mViewHeight + 1;
		long score = game.mScore;
		Play.frames(game, 1);
		assertTrue(platform.locationY < 0);
		// Falldown adds 20 points for each platform put back below.
		assertEquals(score + 20, game.mScore);
	}

	@Test
	public void kidzKeepsNoScoreAndSurvivesDeath() {
		// Kidz mode neither scores nor ends on a death bonus.
		Game game = Play.startGame(Game.MODE_CLASSIC_KIDZ).get().mGame;
		Play.clearScene(game);
		Play.frames(game, 5);
		assertEquals(0, game.mScore);
		Play.collect(game, Game.DEATH_EFFECT);
		assertFalse(game.mGameOver);
	}

	@Test
	public void bonusesApplyTheirEffects() {
		Game game = Play.startGame(Game.MODE_CLASSIC).get().mGame;
		Play.clearScene(game);
		GameEntity droid = game.mDroid;
		// Below mid-screen and falling: nothing scrolls
		droid.locationY = 100;
		droid.velocityY = -1;
		Play.frames(game, 1);
		long score = game.mScore;

		Play.collect(game, Game.CUPCAKE_EFFECT);
		assertEquals(score + Game.CUPCAKE_BONUS, game.mScore);
		assertEquals("Cupcake bonus: +150", game.getGameMessage().text);

		// At the cap, an extra-life bonus adds nothing and shows the limit message instead.
		game.mExtraLife = Game.MAX_EXTRA_LIFE;
		Play.collect(game, Game.EXTRA_LIFE_EFFECT);
		assertEquals(Game.MAX_EXTRA_LIFE, game.mExtraLife);
		assertEquals(game.mContext.getString(R.string.maxextralifereached), game.getGameMessage().text);

		// One spare life absorbs the first death bonus; the second one ends the game.
		game.mExtraLife = 1;
		Play.collect(game, Game.DEATH_EFFECT);
		assertEquals(0, game.mExtraLife);
		assertFalse(game.mGameOver);
		Play.collect(game, Game.DEATH_EFFECT);
		assertTrue(game.mGameOver);
	}

	@Test
	public void touchSpendsTheChromeBoost() {
		Game game = Play.startGame(Game.MODE_CLASSIC).get().mGame;
		// All events share one timestamp; only their actions and positions matter here.
		long now = SystemClock.uptimeMillis();
		// A boost collected while the finger stays down waits for the next touch
		game.mGameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Play.collect(game, Game.CHROME_EFFECT);
		assertEquals(1, game.mChromeBoost);
		game.mGameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 12, 10, 0));
		game.mGameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 10, 0));
		assertEquals(1, game.mChromeBoost);

		// While falling at -50, spending the boost sets the speed to twice BOUNCE_SPEED.
		game.mDroid.velocityY = -50;
		game.mGameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(Game.BOUNCE_SPEED * 2, game.mDroid.velocityY, 0.01);
		assertEquals(0, game.mChromeBoost);
	}

	@Test
	public void tiltMovesTheDroidAgainstItsSign() {
		// The accelerometer is added before the activity starts, so onResume finds a sensor to
		// register with.
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
		Game game = Play.startGame(Game.MODE_CLASSIC).get().mGame;
		Play.clearScene(game);
		float x = game.mDroid.locationX;

		// An X value of 2 should give a negative horizontal speed and, two frames later, a smaller
		// X.
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 2f, 0f, 9.8f }).build());
		assertTrue(game.mDroid.velocityX < 0);
		Play.frames(game, 2);
		assertTrue(game.mDroid.locationX < x);
	}

	@Test
	public void leavingPausesLoopAndMusic() throws Exception {
		ActivityController<GameActivity> controller = Play.startGame(Game.MODE_CLASSIC);
		GameActivity activity = controller.get();
		Game game = activity.mGame;
		// Clearing the loop makes surfaceCreated build and start a real loop thread in place of
		// Play's unstarted one.
		game.mGameLoop = null;
		game.mGameView.surfaceCreated(game.mGameView.getHolder());
		assertTrue(game.mGameLoop.isAlive());
		assertTrue(activity.mMediaPlayer.isPlaying());

		// Back while the stopped loop still sleeps in its frame: the same loop goes on
		while (game.mGameLoop.getState() != Thread.State.TIMED_WAITING) {
			Thread.yield();
		}
		game.pauseGame();
		game.resumeGame();
		assertTrue(game.mGameLoop.isAlive());

		// onPause ends the loop thread and the music stops playing.
		controller.pause();
		assertFalse(game.mGameLoop.isAlive());
		assertFalse(activity.mMediaPlayer.isPlaying());

		controller.resume();
		// After resuming, a recreated surface starts a new loop and the music plays again.
		game.mGameView.surfaceCreated(game.mGameView.getHolder());
		assertTrue(game.mGameLoop.isAlive());
		assertTrue(activity.mMediaPlayer.isPlaying());
		// Pauses again so that no loop thread outlives the test.
		controller.pause();
	}
}
