/*
 * Shows a splash layout whose target view bounces up from below the screen, then opens the main
 * game activity and closes itself. The splash runs only when the splash preference is on and the
 * platform reports API level 4 or higher; otherwise the main activity starts at once. A delayed
 * handler message with the same delay as the animation length triggers the switch, so both end
 * together.
 */
package com.synotra.edj;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

public class SplashActivity extends Activity {
	private static final int STOPSPLASH = 0;
	private static final long SPLASHTIME = 2000;
	/**
	 * Handles the delayed STOPSPLASH message on the main thread: it starts the game screen and
	 * then finishes this activity, so going back does not return to the splash.
	 */
	private Handler splashHandler = new Handler() {
       
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:  
				Intent intent = new Intent(SplashActivity.this, DroidJumpActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// check if we have to display the splash screen or not
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		boolean skipdisplay = false;

		try {
		    // If the stored value has another type, getBoolean throws; skipdisplay then stays
		    // false and the splash is shown.
		    boolean check = settings.getBoolean("splashscreen_preference", false);
		    skipdisplay = !check;
		} catch(Exception e) {
		    e.printStackTrace();
		}
		if (skipdisplay || (Integer.parseInt(Build.VERSION.SDK) < 4)) {
			Intent mainIntent = new Intent(this, DroidJumpActivity.class);
			this.startActivity(mainIntent);
			this.finish();
		} else {
			Message msg = new Message();    
			msg.what = STOPSPLASH;  
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
			View targetView = findViewById(R.id.target);
			// Get the screen dimensions
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The view starts one full screen height below its layout position and ends there, for
			// example 800 pixels down on a display 800 pixels tall.
			Animation anim = new TranslateAnimation(0.0f, 0.0f, 1.0f * dm.heightPixels, 0.0f);
			anim.setDuration(SPLASHTIME);
			anim.setStartOffset(0);
			anim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
			targetView.startAnimation(anim);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during the splash opens no main screen afterwards.
		splashHandler.removeMessages(STOPSPLASH);
	}
}
