package com.synotra.edj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * One sprite of the game (droid, platform, bonus, cloud, beam, icon). Locations are in Game's
 * coordinates, where Y grows upward from the bottom of the view.
 */
public class GameEntity {

	public float locationX;
	public float locationY;
	public float velocityX;
	public float velocityY;
	public int width;
	public int height;
	public boolean visible;
	// Effect number of a bonus
	public int value;
	public Bitmap bitmap;
	public final Matrix matrix = new Matrix();
	public float faceAngle;
	public float moveAngle;

	public GameEntity(Bitmap bitmap) {
		setBitmap(bitmap);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// A null bitmap gives a 0 by 0 entity, which draw skips.
		width = (bitmap == null) ? 0 : bitmap.getWidth();
		height = (bitmap == null) ? 0 : bitmap.getHeight();
	}

	/**
	 * Draws the bitmap at the entity's location, turned by angle degrees about its centre.
	 */
	public void draw(Canvas canvas, float angle) {
		if (bitmap == null) {
			return;
		}
		// Game Y grows upward while canvas Y grows downward.
		float top = Game.mViewHeight - locationY - height;
		canvas.save();
		// Turned about the centre. save and restore keep the rotation from reaching the next
		// sprite.
		canvas.rotate(angle, locationX + width / 2f, top + height / 2f);
		canvas.drawBitmap(bitmap, locationX, top, null);
		canvas.restore();
	}
}
