/*
 * Robolectric tests of drawing, the loop thread and sounds. One draws a prepared scene into a
 * bitmap and checks sprite pixels at positions flipped from game Y to canvas Y. One runs the real
 * loop thread through a game over, twice, and checks that only one dialog appears. One checks that
 * a bounce plays the bounce sound.
 */
package com.synotra.edj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void drawsEachSpriteInItsPlace() {
		Game game = Play.startGame(Game.MODE_CLASSIC).get().mGame;
		Play.frames(game, 1);
		// Only the sky is left before the three sprites are placed.
		Play.clearScreen(game);
		GameEntity platform = game.mPlatforms[0];
		platform.visible = true;
		platform.locationX = 50;
		platform.locationY = 2;
		GameEntity droid = game.mDroid;
		droid.locationX = 100;
		droid.locationY = 200;
		droid.faceAngle = 0;
		GameEntity cloud = game.mSky[0];
		cloud.locationX = 200;
		cloud.locationY = 300;

		Bitmap screen = Play.drawGame(game);
		int height = Game.mViewHeight;
		// For a 32-pixel-tall droid at Y 200, the top is height − 232, so its pixel row 16 lands
		// on height − 216.
		assertTrue(Play.sameColour(droid.bitmap.getPixel(16, 16), screen.getPixel(116, height - 216)));
		assertTrue(Play.sameColour(platform.bitmap.getPixel(24, 5), screen.getPixel(74, height - 7)));
		assertTrue(Play.sameColour(cloud.bitmap.getPixel(32, 16), screen.getPixel(232, height - 316)));
		// The sky: the default background tile
		Bitmap sky = BitmapFactory.decodeResource(game.mContext.getResources(), R.drawable.skytile7);
		// Middle of the left edge, where no sprite is drawn.
		assertTrue(Play.sameColour(sky.getPixel(0, 0), screen.getPixel(10, height / 2)));
	}

	@Test
	public void loopAdvancesTheGameAndStopsAtGameOver() throws Exception {
		GameActivity activity = Play.startGame(Game.MODE_CLASSIC).get();
		Game game = activity.mGame;
		Play.clearScene(game);
		// Clearing the loop lets surfaceCreated start a real loop thread.
		game.mGameLoop = null;
		game.mGameView.surfaceCreated(game.mGameView.getHolder());
		float y = game.mDroid.locationY;
		// Waits up to 100 steps of 50 ms for the loop to move the droid down.
		runLoop(100, () -> game.mDroid.locationY < y);
		assertTrue(game.mDroid.locationY < y);

		game.pauseGame();
		game.destroy();
		// With the droid below the bottom edge, the next physics step ends the game.
		game.mScore = 500;
		game.mDroid.locationY = -1;
		// Over, and again after leaving and coming back
		for (int i = 0; i < 2; i++) {
			game.mGameView.surfaceCreated(game.mGameView.getHolder());
			runLoop(100, () -> game.mGameOver);
			// Further frames
			runLoop(6, () -> false);
			game.pauseGame();
			game.destroy();
			Play.idle(10);
			assertTrue(game.mGameOver);
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		}
	}

	/** Lets the loop thread run while the clock moves on, 50 ms a step, until done. */
	private static void runLoop(int steps, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
			// Moves the emulated clock along with the real sleep, so code timed by the system
			// clock sees the time pass.
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	@Test
	public void bounceOnAPlatformPlaysTheBounceSound() {
		Game game = Play.startGame(Game.MODE_CLASSIC).get().mGame;
		// After a bounce, the droid rises at the current bounce speed and the bounce sound has
		// been played.
		Play.bounce(game);
		assertEquals(Game.mCurrentBounceSpeed, game.mDroid.velocityY, 0.01);
		assertTrue(shadowOf(game.mSoundManager.mSoundPool).wasResourcePlayed(R.raw.sound2));
	}
}
