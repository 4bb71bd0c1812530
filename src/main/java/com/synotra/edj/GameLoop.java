package com.synotra.edj;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The thread that runs a game: each frame updates the physics, then draws the view.
 */
public class GameLoop extends Thread {

	// About 30 frames per second
	private static final long FRAME_DELAY = 33;

	private final SurfaceHolder mSurfaceHolder;
	private final GameView mGameView;
	private final Game mGame;
	/**
	 * Written from the UI thread and read by this one, hence volatile.
	 */
	private volatile boolean mRunning = false;

	volatile boolean mPaused = false;
	// Set by Game once the game is over: physics stops until a new game is started
	volatile boolean mGameOver = false;

	public GameLoop(SurfaceHolder surfaceHolder, GameView gameView, Game game) {
		mSurfaceHolder = surfaceHolder;
		mGameView = gameView;
		mGame = game;
		// A loop made again for the same game goes on where the last one stopped
		mGameOver = game.mGameLoop != null && game.mGameLoop.mGameOver;
	}

	public void setRunning(boolean running) {
		mRunning = running;
	}

	@Override
	public void run() {
		while (mRunning) {
			// After game over the view is still drawn, but nothing moves.
			if (!mGameOver) {
				mGame.updatePhysics();
			}

			Canvas canvas = mSurfaceHolder.lockCanvas();
			// No canvas while the surface is not there
			if (canvas != null) {
				try {
					mGameView.onDraw(canvas);
				} finally {
					// In finally, so an exception in onDraw still releases the canvas.
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

			try {
				// A fixed sleep that does not count the frame's own time, so slow frames run below
				// 30 per second.
				sleep(FRAME_DELAY);
			} catch (InterruptedException e) {
				// An interrupt ends the loop at once, even while mRunning is still true.
				return;
			}
		}
	}
}
