/*
 * Draws one line of text at the left of the view: the game's current message when it is valid,
 * otherwise the game's score in the default locale format. Each case has its own cached paint,
 * with a text size scaled by screen density. A second method picks one of several rotating
 * game-over strings and keeps an index between calls. setGame must run before the first draw,
 * because draw reads the game's message and score.
 */
package com.synotra.edj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.text.NumberFormat;

public class ScoreView extends View 
{
	/**
	 * One default-locale number format shared by every instance, so in an English locale a score
	 * of 12345 prints as 12,345.
	 */
	static NumberFormat SCORE_FORMAT = NumberFormat.getInstance();

	Game game;

	// Cached objects to draw the score.
	final Paint scorePaint;
	final Paint textPaint;
	final Rect textRect;

	/**
	 * Index of the game-over message last returned, always kept in the range 0 to 2.
	 */
	int gameOverMessageIndex;
	int gameOverMessageCycleTime;

	long highScore;

	Long lastUpdateTime;

	public ScoreView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		this.scorePaint = new Paint();
		textPaint = new Paint();
		textRect = new Rect();

		gameOverMessageIndex = 0;
		gameOverMessageCycleTime = 3500;

		// Scale the dimensions to the current resolution.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		scorePaint.setColor(Color.BLACK);
		scorePaint.setAntiAlias(true);
		// Scaling by density keeps the text the same physical size on every screen; at density 2.0
		// this gives 32 pixels.
		scorePaint.setTextSize(16 * metrics.density);

		textPaint.setColor(Color.DKGRAY);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(12 * metrics.density);
		textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/samplefont.ttf"));
	}

	@Override
	public void draw(Canvas c) 
	{
		String displayString = null;
		Paint tmpPaint;

		GameMessage msg = game.getGameMessage();
		if (msg.valid)
			displayString = msg.text;

		// The paint is chosen before the score fallback fills displayString, so a message uses the
		// custom font and the score uses the larger black paint.
		tmpPaint = (displayString == null) ? scorePaint : textPaint;
		if (displayString == null)
			displayString = SCORE_FORMAT.format(game.mScore);


		// draw the text with its baseline at half the view height
		c.drawText(displayString, 5, (getHeight() / 2), tmpPaint);
	}
	
	/**
	 * When cycle is true the index moves on once, then keeps stepping until a case yields a
	 * string. Case 2 with no high score falls through to the empty cases, and case 0 always
	 * yields, so the loop ends within three steps.
	 */
	String displayedGameOverMessage(boolean cycle) {
		String displayString = null;
		boolean end = false;
		if (cycle) {
			gameOverMessageIndex = (gameOverMessageIndex + 1) % 3;
		}
		while (end == false) {
			switch (gameOverMessageIndex) {
				case 0:
					displayString = "Touch to Start";
					end = true;
					break;
				case 1: {
						long score = 0;
						if (score > 0) {
							displayString = "Last Score: " + SCORE_FORMAT.format(score);
							end = true;
						}
						break;
					}
				case 2:
					if (highScore > 0) {
						displayString = "High Score: " + SCORE_FORMAT.format(highScore);
						end = true;
						break;
					}
				case 3:
				default:
					break;
			}
			// keep the index of the message being returned
			if (!end)
				gameOverMessageIndex = (gameOverMessageIndex + 1) % 3;
		}
		return displayString;
	}
	
	public void setGame(Game value) {
		game = value;
	}

	/**
	 * Sets the updated high score.
	 *
	 * @param highScore the highScore to set
	 */
	public void setHighScore(long highScore) {
		this.highScore = highScore;
	}
}
