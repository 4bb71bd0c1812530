package com.synotra.edj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests share: starting a game as the menu does, running its frames, drawing screens. */
final class Play {

	static ActivityController<GameActivity> startGame(int mode) {
		// The media that the host knows, so that the music can play
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra("gamemode", mode);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		Game game = controller.get().mGame;
		// The loop that GameView.surfaceCreated makes, here left for the test to step
		game.mGameLoop = new GameLoop(game.mGameView.getHolder(), game.mGameView, game);
		return controller;
	}

	/** Runs frames of the game, 20 ms apiece. */
	static void frames(Game game, int count) {
		for (int i = 0; i < count; i++) {
			// 20 ms of main-looper time before each step, so posted work runs between frames.
			idle(20);
			game.updatePhysics();
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Keeps the bonuses and clouds away from the droid and from what a test looks at. */
	static void clearScene(Game game) {
		for (GameEntity bonus : game.mBonuses) {
			// Far off to the side, so no overlap.
			bonus.locationX = -1000;
		}
		if (game.mSky != null) {
			for (GameEntity cloud : game.mSky) {
				cloud.locationX = -1000;
				cloud.velocityX = 0;
			}
		}
	}

	/** Leaves only the sky on the screen: no bonus, cloud, platform or droid. */
	static void clearScreen(Game game) {
		clearScene(game);
		for (GameEntity platform : game.mPlatforms) {
			platform.visible = false;
		}
		game.mDroid.locationX = -1000;
	}

	/** Drops the droid onto a platform just below it, and runs the frame of the bounce. */
	static void bounce(Game game) {
		clearScene(game);
		GameEntity droid = game.mDroid;
		droid.locationY = 100;
		droid.velocityY = -100;
		// 8 pixels to the left and 4 below a droid falling at 100, so it lands in one frame.
		game.mPlatforms[0].locationX = droid.locationX - 8;
		game.mPlatforms[0].locationY = 96;
		frames(game, 1);
	}

	/** Puts a bonus of the given effect where the droid is, and runs the frame that collects it. */
	static void collect(Game game, int effect) {
		clearScene(game);
		GameEntity bonus = game.mBonuses[0];
		bonus.value = effect;
		// The bitmap matches the effect, so the size used for the overlap is right.
		bonus.setBitmap(game.mBonusesBitmaps[effect]);
		bonus.visible = true;
		bonus.locationX = game.mDroid.locationX;
		bonus.locationY = game.mDroid.locationY;
		frames(game, 1);
	}

	static Bitmap drawGame(Game game) {
		Bitmap bitmap = Bitmap.createBitmap(Game.mViewWidth, Game.mViewHeight, Bitmap.Config.ARGB_8888);
		game.mGameView.onDraw(new Canvas(bitmap));
		return bitmap;
	}

	static boolean sameColour(int expected, int actual) {
		// Compares blue, green and red and ignores alpha, allowing 8 per channel: 0x808080 and
		// 0x888888 match.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}
}
