package com.synotra.edj;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	private Game mGame;
	SurfaceHolder mHolder;

	/** count of frames in fps calculation */
	private int mFrameCounter;
	/** calculated fps this frame */
	@SuppressWarnings("unused")
	private int mFps;
	/** the time at which we last recorded our frame count */
	private long mStartMillis;

	public GameView(Context context, Game game) {
		super(context);

		mGame = game;

		// Subscribe to be notified when the surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawSkyBackground(canvas);

		// Clouds and the top beam are drawn only with scenery on, and never in survival mode.
		if (mGame.mSceneryActivated && mGame.mGameMode != Game.MODE_SURVIVAL)
			drawSky(canvas);

		drawPlatforms(canvas);
		drawEffects(canvas);
		drawDroid(canvas);
		drawTexts(canvas);
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		// A touch spends one boost when the finger goes down, in any mode, but only classic and
		// falldown change the velocity, to twice their normal bounce speed.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mGame.mChromeBoost > 0) {
			if (mGame.mGameMode == Game.MODE_CLASSIC) {
				mGame.mDroid.velocityY = Game.BOUNCE_SPEED * 2;
			}
			if (mGame.mGameMode == Game.MODE_FALLDOWN) {
				mGame.mDroid.velocityY = Game.FALLDOWN_BOUNCE * 2;				
			}
			--mGame.mChromeBoost;
		}

		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
	/** Callback invoked when the Surface has been created and is ready to be used. */
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Start the GameLoop thread.
		if (mGame.mGameLoop == null || mGame.mGameLoop.getState() == Thread.State.TERMINATED) {
			mGame.mGameLoop = new GameLoop(holder, this, mGame);
			mGame.mGameLoop.setRunning(true);
			mGame.mGameLoop.start();
		} else {
			// resume the GameLoop thread.
			mGame.mGameLoop.setRunning(true);
			Log.d("EDJ", " surface created else " + mGame.mGameLoop.getState().name());
			// Calling start on a thread that was already started throws, so only a never-started
			// loop is started here.
			if (mGame.mGameLoop.isAlive() == false)
				mGame.mGameLoop.start();
		}

		mGame.resumeGame();
	}

	/** Callback invoked when the Surface has been destroyed and must no longer be touched. */
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Stop the GameLoop thread.
		mGame.mGameLoop.setRunning(false);
		// Interrupting wakes a loop blocked in sleep or wait, so it sees the cleared running flag
		// before the surface goes away.
		mGame.mGameLoop.interrupt();
	}

	/** Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		// nothing
	}
	
	private void drawSkyBackground(Canvas canvas) {
		// We display all static background here.
		if (mGame.mGameOver && mGame.mCurrentEffect == Game.DEATH_EFFECT)
			canvas.drawPaint(mGame.mPaint2);
		else
			canvas.drawPaint(mGame.mPaint);
	}

	private void drawDroid(Canvas canvas) {
		GameEntity droid = mGame.mDroid;
		droid.draw(canvas, droid.faceAngle);
	}

	private void drawPlatforms(Canvas canvas) {
		for (GameEntity platform : mGame.mPlatforms) {
			if (platform.visible) {
				platform.draw(canvas, platform.faceAngle);
			}
		}
	}
	// draw the bonuses, then the current effect, boost and extra life icons from the right edge
	private void drawEffects(Canvas canvas) {
		// Icons stack leftward from the right edge. For example, width 480 with 32-wide icons
		// gives 448, or 416 if the effect icon shows. Two boosts then draw at 416 and 384, and
		// lives start at 352.
		float extralife_location = Game.mViewWidth - mGame.mExtraLifeNbIcon.width;
		for (int i = 0 ; i < Game.SIMULTANEOUS_BONUSES ; i++) {
			GameEntity bonus = mGame.mBonuses[i];
			if (bonus.visible) {
				bonus.draw(canvas, bonus.moveAngle);
			}
		}
		if (mGame.mCurrentEffectIcon.visible) {
			mGame.mCurrentEffectIcon.draw(canvas, 0f);
			extralife_location -= mGame.mCurrentEffectIcon.width;
		}
		mGame.mChromeBoostNbIcon.locationX = (extralife_location);

		for (int i = 0 ; i < mGame.mChromeBoost ; i++) {
			mGame.mChromeBoostNbIcon.draw(canvas, 0f);
			mGame.mChromeBoostNbIcon.locationX = mGame.mChromeBoostNbIcon.locationX - mGame.mChromeBoostNbIcon.width;
		}
		// set the location based on the number of boost already displayed above
		mGame.mExtraLifeNbIcon.locationX = mGame.mChromeBoostNbIcon.locationX;
		for (int i = 0 ; i < mGame.mExtraLife ; i++) {
			mGame.mExtraLifeNbIcon.draw(canvas, 0f);
			mGame.mExtraLifeNbIcon.locationX = (mGame.mExtraLifeNbIcon.locationX) - mGame.mExtraLifeNbIcon.width;
		}
	}
	// Draw the clouds and the top beam
	private void drawSky(Canvas canvas) {
		GameEntity[] sky = mGame.mSky;

		for (int i = 0 ; i < Game.MAX_CLOUDS ; i++) {
			GameEntity cloud = sky[i];
			cloud.draw(canvas, 0.0f);
		}

		if (mGame.mSkyTopBeam.visible) {
			mGame.mSkyTopBeam.draw(canvas, 0.0f);
		}
	}
	// display text
	private void drawTexts(Canvas canvas) {
		// The x offset is 5 and the baseline is at y 20, in pixels.
		canvas.drawText(mGame.mStringToDisplay, 5f, 20f, mGame.mCurrentPaintScore);
	}
	
	public void destroy() {
	}
}
