/*
 * Main menu screen that wires four menu buttons, slides them in again on every resume, and runs
 * one-off dialogs driven by activity-private preferences. onCreate shows the what's-new dialog
 * when the stored launch version code is below the installed one, and counts launches down toward
 * a rate-the-app prompt. Start opens a mode picker. Settings, high scores and a chosen mode all
 * fade the menu out through one shared fade animation, whose StartActivityAfterAnimation listener
 * hides the buttons and launches the target once the fade ends. onStart and onStop open and close
 * a FlurryAgent session.
 */
package com.synotra.edj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import java.util.HashMap;

public class DroidJumpActivity extends Activity {
	
	/**
	 * Keys in the activity-private preferences from getPreferences. The background key lives
	 * separately, in the default shared preferences.
	 */
	private static final String PREF_LAST_APP_LAUNCH_VERSIONCODE_ID = "last.app.launch.versioncode";
	private static final String PREF_ASK2RATE_NB_RUN_ID = "ask2rate.nb.run";
	private static final String PREF_ASK2RATE_DONTSHOW_ID = "ask2rate.dont.show";
	
	/**
	 * Ids passed to showDialog. onCreateDialog returns null for any other id.
	 */
	private static final int DIALOG_ABOUT = 1;
	private static final int DIALOG_WHATSNEW = 2;
	private static final int DIALOG_ASK2RATE = 3;
	private static final int DIALOG_HELP = 4;
	private static final int DIALOG_SELECT_MODE = 5;

	private View mStartButton;
	private View mSettingsButton;
	private View mHighscoresButton;
	private View mAboutButton;
	private View mBackground;
	/**
	 * Only mFadeOutAnimation carries the listener that launches the next screen. A separate
	 * instance of the same resource fades the remaining buttons without a listener.
	 */
	private Animation mButtonFlickerAnimation;
	private Animation mFadeOutAnimation;
	private Animation mAlternateFadeOutAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);

		mStartButton = findViewById(R.id.startButton);
		mSettingsButton = findViewById(R.id.settingsButton);
		mHighscoresButton = findViewById(R.id.highscoresButton);
		mAboutButton = findViewById(R.id.aboutButton);
		mBackground = findViewById(R.id.mainMenuBackground);

		// Click listeners are attached only to views the layout actually contains.
		if(mStartButton != null) { 
			mStartButton.setOnClickListener(sStartButtonListener);
		}

		if(mSettingsButton != null) { 
			mSettingsButton.setOnClickListener(sSettingsButtonListener);
		}

		if(mHighscoresButton != null) { 
			mHighscoresButton.setOnClickListener(sHighscoresButtonListener);
		}

		if(mAboutButton != null) { 
			mAboutButton.setOnClickListener(sAboutButtonListener);
		}

		mButtonFlickerAnimation = AnimationUtils.loadAnimation(this, R.anim.button_flicker);
		mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mAlternateFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		// Bind the background music volume to the sfx 'channel' 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// manage 'whats new' dialog
		SharedPreferences prefs = getPreferences(MODE_PRIVATE); 
		// getVersionCode returns -1 on a failed lookup, and the stored default is also -1, so a
		// failed lookup never counts as a new version. A fresh install does count: stored -1 is
		// below an installed code of, say, 5.
		int currentVersionCode = getVersionCode();
		int lastAppLaunchVersionCode = prefs.getInt(PREF_LAST_APP_LAUNCH_VERSIONCODE_ID, -1);

		if(lastAppLaunchVersionCode < currentVersionCode) {
			showDialog(DIALOG_WHATSNEW);
			// On a new version, the code is recorded and the rating prompt's don't-show flag is
			// cleared so the prompt can return. The background preference that
			// BackgroundChooserActivity writes is also reset to skytile7.
			prefs.edit().putInt(PREF_LAST_APP_LAUNCH_VERSIONCODE_ID, currentVersionCode).commit();
			prefs.edit().putBoolean(PREF_ASK2RATE_DONTSHOW_ID, false).commit();
        
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(DroidJumpActivity.this);
			defaultPrefs.edit().putInt("pref.background.id", R.drawable.skytile7).commit();
		}

		// manage 'ask2rate' dialog
        if(!prefs.getBoolean(PREF_ASK2RATE_DONTSHOW_ID, false)) {
            // The countdown starts at 11, and each launch stores one less, so launches store 10
            // down to 0. The twelfth launch reaches -1 and shows the prompt without storing
            // anything, so the prompt reappears on every later launch until one of its buttons
            // stores a new count or the don't-show flag.
            int nb = prefs.getInt(PREF_ASK2RATE_NB_RUN_ID, 11);
            if(--nb < 0) {
                showDialog(DIALOG_ASK2RATE);
            } else {
                prefs.edit().putInt(PREF_ASK2RATE_NB_RUN_ID, nb).commit();
            }
        }
		
        // activate news feeds
        try {
        	// Any exception from starting the news feeds is caught and dropped, so the menu still
        	// opens.
        	ESNewsManager.init(this);
        } catch(Exception e) {
        	
        }       
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The buttons are made visible again because StartActivityAfterAnimation left them
		// invisible. Each then slides in 100 ms after the one before: offsets 0, 100, 200 and 300.
		if(mStartButton != null) {
			mStartButton.setVisibility(View.VISIBLE); 
			mStartButton.clearAnimation();
			mStartButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_slide));
		}

		if(mSettingsButton != null) {
			mSettingsButton.setVisibility(View.VISIBLE); 
			mSettingsButton.clearAnimation();
			
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.button_slide);
			anim.setStartOffset(100);
			mSettingsButton.startAnimation(anim);
		}

		if(mHighscoresButton != null) {
			mHighscoresButton.setVisibility(View.VISIBLE); 
			mHighscoresButton.clearAnimation();
			
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.button_slide);
			anim.setStartOffset(200);
			mHighscoresButton.startAnimation(anim);
		}

		if(mAboutButton != null) {
			mAboutButton.setVisibility(View.VISIBLE);
			mAboutButton.clearAnimation();
			
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.button_slide);
			anim.setStartOffset(300);
			mAboutButton.startAnimation(anim);
		}

		// Drops any fade-out left on the background from the last exit.
		if(mBackground != null) {
			mBackground.clearAnimation();
		}
	}

	protected void onStop()
	{
	    super.onStop();
	    // Ends the session opened in onStart.
	    FlurryAgent.onEndSession(this);
	}

	/** 
	 * FlurryAgent events tracking
	 * 
	 */

	public void onStart()
	{
	    super.onStart();
	    // Each start opens a session and logs a DroidJump event with the user agent, OS release
	    // and device model. A WebView is built only to read its default user agent string.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("UserAgent", new WebView(this).getSettings().getUserAgentString());
		parameters.put("Version", Build.VERSION.RELEASE);
		parameters.put("Model", Build.MODEL);
	    FlurryAgent.onEvent("DroidJump", parameters);
	}

	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		// showDialog calls this the first time each id is requested and reuses the built dialog
		// for later requests.
		switch(id) {
		case DIALOG_ABOUT:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.about)
			.setTitle("-")
			.setItems(R.array.select_contact_items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// which indexes R.array.select_contact_items, so the cases must follow that
					// array's order.
					switch(which) {
					case 0: /* Change log */
							
							showDialog(DIALOG_WHATSNEW);
						break;

					case 1: /* Help */
							
							showDialog(DIALOG_HELP);
						break;
						
					case 2: /* E-Mail */
						{	
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@mail.example"));
							// The subject carries the app name, the version name (empty if
							// unavailable), the device model and the OS release.
							i.putExtra(Intent.EXTRA_SUBJECT, "About " + getString(R.string.app_name) + " " 
									+ getVersionName(getPackageManager(), getPackageName()) 
									+ " on " 
									+ Build.MODEL + " " + Build.VERSION.RELEASE);
							startActivity(i);
						}
						break;

					case 3: /* Blog */
						{
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example/"));
							startActivity(i);
						}
						break;

					case 4: /* Android Market*/
						// A failure to open the store link, such as no installed handler, is
						// caught and ignored.
						try { 
							
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SynoTra"));
							startActivity(i);
						}
						catch (Exception e){
							;
						}
						break;
					}
				}
			})
			.create();	
			break;
		
		case DIALOG_WHATSNEW: 
			{
				// The view is inflated with no parent because the builder sets it as the dialog's
				// content.
				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
				View whatsNewView = layoutInflater.inflate(R.layout.whatsnew, null); 
			    dialog = new AlertDialog.Builder(this)
		        .setTitle(R.string.whatsnew)
		        .setView(whatsNewView)
		        .setIcon(R.drawable.change_logs)
		        .setPositiveButton(android.R.string.ok, null)
		        .create();
				break;
			}
		
		case DIALOG_HELP:
			{
				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
				View helpView = layoutInflater.inflate(R.layout.help, null); 
			    dialog = new AlertDialog.Builder(this)
		        .setTitle(R.string.help)
		        .setView(helpView)
		        .setIcon(R.drawable.about_menu)
		        .setPositiveButton(android.R.string.ok, null)
		        .create();
				break;
			}
		
		case DIALOG_ASK2RATE:
		    dialog = new AlertDialog.Builder(this)
		        .setIcon(R.drawable.icon)
		        .setTitle(R.string.app_name)
		        .setMessage(R.string.ask2rate_text)
		        .setPositiveButton(R.string.ask2rate_yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Rating resets the countdown to 30, so the prompt returns on the 31st
		            	// launch after. The count is stored even if opening the store fails.
		            	FlurryAgent.onEvent("ASK2RATE RATE", null);
		            	Toast.makeText(getApplicationContext(), R.string.thanksinadvance, Toast.LENGTH_SHORT).show();
		            	try{
			            	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.synotra.edj")));
		            	}
		            	catch (Exception e){
		            		;
		            	}
	            		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		                prefs.edit().putInt(PREF_ASK2RATE_NB_RUN_ID, 30).commit();
		            }
		        })

		        .setNeutralButton(R.string.ask2rate_later, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	FlurryAgent.onEvent("ASK2RATE LATER", null);
		                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		                // Later resets the countdown to 15, so the prompt returns on the sixteenth
		                // launch after.
		                prefs.edit().putInt(PREF_ASK2RATE_NB_RUN_ID, 15).commit();
		            }
		        })

		        .setNegativeButton(R.string.ask2rate_checkbox, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
				    	FlurryAgent.onEvent("ASK2RATE DONTSHOW", null);
		                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		                // Sets the flag that skips the countdown entirely until a version upgrade
		                // clears it in onCreate.
		                prefs.edit().putBoolean(PREF_ASK2RATE_DONTSHOW_ID, true).commit();
		            }
		        })
		        .create();
		    break;
		    
		case DIALOG_SELECT_MODE:
		    dialog = new AlertDialog.Builder(this)
		    	.setIcon(R.drawable.icon)
		    	.setTitle(R.string.select_mode)
			
		    	.setItems(R.array.select_mode, new DialogInterface.OnClickListener() {

	                // which indexes R.array.select_mode and is passed unchanged to GameActivity as
	                // the gamemode extra, 0 to 3.
	                public void onClick(DialogInterface dialog, int which) {
		                Intent intent = null;
	                    switch(which)
	                    {
	                    case 0: /* Classic */
	            		    FlurryAgent.onEvent("Start Classic", null);		
	            		    
	            		    Runtime.getRuntime().gc();
	            		    intent = new Intent(DroidJumpActivity.this, GameActivity.class);
	            		    intent.putExtra("gamemode", 0);
	                        break;

	                    case 1: /* Survival */
	            		    FlurryAgent.onEvent("Start Survival", null);
	            		    
	            		    Runtime.getRuntime().gc();
	            		    intent = new Intent(DroidJumpActivity.this, GameActivity.class);
	            		    intent.putExtra("gamemode", 1);
	                        break;

	                    case 2: /* Classic Falldown */
	            		    FlurryAgent.onEvent("Start Falldown", null);	
	            		    
	            		    Runtime.getRuntime().gc();
	            		    intent = new Intent(DroidJumpActivity.this, GameActivity.class);
	            		    intent.putExtra("gamemode", 2);
	                        break;
	                        
	                    case 3: /* Classic kidz */
	            		    FlurryAgent.onEvent("Start classic kidz", null);	
	            		    
	            		    Runtime.getRuntime().gc();
	            		    intent = new Intent(DroidJumpActivity.this, GameActivity.class);
	            		    intent.putExtra("gamemode", 3);
	                        break;
	                    }
	            	    
	            	    // This is the same exit sequence the settings and high-score buttons use.
	            	    // The start button flickers, and the background fades with the listener
	            	    // that launches the chosen game. The other buttons fade with the
	            	    // listener-free copy.
	            	    mStartButton.startAnimation(mButtonFlickerAnimation);

	            		// The listener is replaced on each use, so only the most recently chosen
	            		// target is launched.
	            		mFadeOutAnimation.setAnimationListener(new StartActivityAfterAnimation(intent));
	            	    mBackground.startAnimation(mFadeOutAnimation);
	            	    mSettingsButton.startAnimation(mAlternateFadeOutAnimation);
	            	    mHighscoresButton.startAnimation(mAlternateFadeOutAnimation);
	            	    mAboutButton.startAnimation(mAlternateFadeOutAnimation);
				    }
		    	})
		    	.create();
			break;
		}
	    return dialog;
	}
	
	/*
	 * start button
	 */
    public View.OnClickListener sStartButtonListener = new View.OnClickListener() {
        
    	public void onClick(View v) {
    		
    		// No fade-out starts here; the exit begins only once a mode is picked in the dialog.
    		showDialog(DIALOG_SELECT_MODE);
    	}
    };
	
	/*
	 * settings button
	 */
    public View.OnClickListener sSettingsButtonListener = new View.OnClickListener() {
        
    	public void onClick(View v) {
    		
    		// The tapped button flickers while the background fades, and the end of that fade
    		// launches SettingsActivity. The other buttons fade at the same time.
    		v.startAnimation(mButtonFlickerAnimation);

    		mFadeOutAnimation.setAnimationListener(new StartActivityAfterAnimation(new Intent(DroidJumpActivity.this, SettingsActivity.class)));
    	    mBackground.startAnimation(mFadeOutAnimation);
    	    mHighscoresButton.startAnimation(mAlternateFadeOutAnimation);
    	    mStartButton.startAnimation(mAlternateFadeOutAnimation);
    	    mAboutButton.startAnimation(mAlternateFadeOutAnimation);
    	}
    };
    
	/*
	 * Highscores button
	 */
    public View.OnClickListener sHighscoresButtonListener = new View.OnClickListener() {
        
    	public void onClick(View v) {
    		
    		v.startAnimation(mButtonFlickerAnimation);

    		// The Scoreloop leaderboard screen opens the same way, once the background fade ends.
    		mFadeOutAnimation.setAnimationListener(new StartActivityAfterAnimation(new Intent(DroidJumpActivity.this, LeaderboardsScreenActivity.class)));
    	    mBackground.startAnimation(mFadeOutAnimation);
    	    mSettingsButton.startAnimation(mAlternateFadeOutAnimation);
    	    mStartButton.startAnimation(mAlternateFadeOutAnimation);
    	    mAboutButton.startAnimation(mAlternateFadeOutAnimation);
    	}
    };

	/*
	 * About button
	 */
    public View.OnClickListener sAboutButtonListener = new View.OnClickListener() {
        
    	public void onClick(View v) {
   			// Opens the list of change log, help, e-mail, blog and store links.
   			showDialog(DIALOG_ABOUT);
    	}
    };
    
	/*
	 * Hides the menu buttons and starts the given activity once the fade-out animation ends
	 */
	protected class StartActivityAfterAnimation implements Animation.AnimationListener {

		/**
		 * Activity started when the animation carrying this listener ends.
		 */
		private Intent mIntent;
		
		StartActivityAfterAnimation(Intent intent) {
			mIntent = intent;
		}
		
		/**
		 * All four buttons are hidden and their animations cleared before the launch, and they
		 * stay hidden until onResume shows them again.
		 */
		public void onAnimationEnd(Animation animation) {

			mStartButton.setVisibility(View.INVISIBLE);
			mStartButton.clearAnimation();

			mSettingsButton.setVisibility(View.INVISIBLE);
			mSettingsButton.clearAnimation();

			mHighscoresButton.setVisibility(View.INVISIBLE);
			mHighscoresButton.clearAnimation();

			mAboutButton.setVisibility(View.INVISIBLE);
			mAboutButton.clearAnimation();
			
			startActivity(mIntent);
		}

		public void onAnimationRepeat(Animation animation) {		
		}

		public void onAnimationStart(Animation animation) {	
		}

	}
	
	// First time managing

	public boolean isFirstTime(String pKey)
	{
		// Returns true only on the first call for a key. A missing key reads as true and is then
		// stored as false, so every later call sees false.
		boolean isFirstTime = true;
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs.getBoolean(pKey, true)) 
		{ 
			prefs.edit().putBoolean(pKey, false).commit(); 
		} else
		{
			isFirstTime = false;
		}
		
		return isFirstTime;
	}
	
	public int getVersionCode()
	{
		// -1 marks a failed lookup; onCreate's version comparison relies on it matching the stored
		// default.
		int version = -1;
		
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		
		return version;
	}
		
	static String getVersionName(final PackageManager pm, final String pkgName) {
		String ver = null;
		try {
			ver = pm.getPackageInfo(pkgName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(DroidJumpActivity.class.getName(), e.getLocalizedMessage(), e);
		}
		// A null version name and a failed lookup both return an empty string, so callers can
		// concatenate the result without a null check.
		return ver != null ? ver : "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
