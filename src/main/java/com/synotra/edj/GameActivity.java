/*
 * Runs one game screen: onCreate builds a Game in the mode taken from the "gamemode" extra, sizes
 * it to the display, and lays a 32 dp score strip over the bottom of the GameView. onResume and
 * onPause start and stop together the accelerometer feed into Game.tilt and the repeating score
 * redraw, and onPause also pauses the game and ends its loop. Game posts doShowDialog when a game
 * ends, and its restart button starts a new game on the same loop. The music helpers create the
 * player lazily and release it on destroy.
 */
package com.synotra.edj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The game screen: runs one game in the mode given by the "gamemode" extra.
 */
public class GameActivity extends Activity {

	/**
	 * Milliseconds between score-strip redraws, so the strip is invalidated up to ten times a
	 * second.
	 */
	private static final long SCORE_REFRESH_DELAY = 100;

	Game mGame;
	GameView mGameView;
	ScoreView mScoreView;
	MediaPlayer mMediaPlayer;
	private SensorManager mSensorManager;

	final Handler mHandler = new Handler();
	/**
	 * Not set in this class; the game-over dialog shows it followed by the formatted score.
	 */
	String mGameOverText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGame = new Game();
		// With no extra, the game runs in classic mode.
		mGame.mGameMode = getIntent().getIntExtra("gamemode", Game.MODE_CLASSIC);
		// Each mode keeps its own high score
		mGame.mHighscoreString = "highscore.mode" + mGame.mGameMode;
		mGameView = new GameView(this, mGame);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full display size in pixels is passed for both pairs of size arguments.
		mGame.bootstrap(this, dm.widthPixels, dm.heightPixels, dm.widthPixels, dm.heightPixels, mGameView);

		// The score strip lies over the bottom edge of the game
		mScoreView = new ScoreView(this, null);
		mScoreView.setGame(mGame);
		mScoreView.setHighScore(mGame.mCurrentHighScore);

		FrameLayout frame = new FrameLayout(this);
		frame.addView(mGameView);
		// Height is 32 density-independent pixels, e.g. 64 px at density 2.0, and Gravity.BOTTOM
		// pins the strip to the lower edge.
		frame.addView(mScoreView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				(int) (32 * dm.density), Gravity.BOTTOM));
		setContentView(frame);

		// Only looked up here; the listener is registered in onResume so tilt reaches the game
		// only while the screen is in front.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(mTiltListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		// A single post is enough: mUpdateScore posts itself again each run until onPause removes
		// it.
		mHandler.post(mUpdateScore);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes both registrations from onResume before the game itself is paused.
		mSensorManager.unregisterListener(mTiltListener);
		mHandler.removeCallbacks(mUpdateScore);
		mGame.pauseGame();
		if (mGame.mGameLoop != null) {
			// The loop has to end before the surface goes away
			mGame.destroy();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing here drops the player, so a later startMusic would build a new one.
		stopMusic();
	}

	private final SensorEventListener mTiltListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// Only the X axis is used; GameActivityTest shows that a positive value makes the
			// droid move left.
			mGame.tilt(event.values[0]);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private final Runnable mUpdateScore = new Runnable() {
		public void run() {
			mScoreView.invalidate();
			// Reposting from inside run keeps the chain going; removeCallbacks in onPause cancels
			// the pending post.
			mHandler.postDelayed(this, SCORE_REFRESH_DELAY);
		}
	};

	/*
	 * Game over dialog, posted by Game
	 */
	final Runnable doShowDialog = new Runnable() {
		public void run() {
			// Not cancelable, so only the restart and quit buttons close it.
			new AlertDialog.Builder(GameActivity.this)
				.setTitle(R.string.app_name)
				.setMessage(mGameOverText + ScoreView.SCORE_FORMAT.format(mGame.mScore))
				.setCancelable(false)
				.setPositiveButton(R.string.gameover_button_restart, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mGame.startNewGame();
						// The loop goes on with the new game
						mGame.mGameLoop.mGameOver = false;
						startMusic();
					}
				})
				.setNegativeButton(R.string.gameover_button_quit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Ends the activity; onDestroy then stops and releases the music.
						finish();
					}
				})
				.show();
		}
	};

	public void startMusic() {
		// When music is switched off, the player is never created and the other music calls do
		// nothing.
		if (!mGame.mMusicActivated) {
			return;
		}
		// Created once and reused, so pauseMusic followed by startMusic resumes the same player.
		if (mMediaPlayer == null) {
			mMediaPlayer = MediaPlayer.create(this, R.raw.music07);
			mMediaPlayer.setLooping(true);
		}
		mMediaPlayer.start();
	}

	public void pauseMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stopMusic() {
		if (mMediaPlayer != null) {
			// The field is cleared after release so that pauseMusic and stopMusic skip it and
			// startMusic creates a fresh player.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
