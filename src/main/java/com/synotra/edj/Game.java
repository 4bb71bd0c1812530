package com.synotra.edj;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Game {

	static final String TAG = "DroidJump";

	static final boolean DEBUG_MODE = false;
	static final boolean DEBUG_TRACE = false;	
	// Maximun number of platforms on the screen
	final static int MAX_PLATFORMS = 15;
	// Maximun number of clouds on the screen
	final static int MAX_CLOUDS = 3;
	final static int UNFRAGMENTED_EFFECT = 16;

	// Random number generator
	protected final Random mRandom = new Random();

	protected SoundManager mSoundManager;
	
	// Message handling
	final Handler mHandler = new Handler();

	public int mGameWidth;
	public int mGameHeight;
	public float mViewScaleX;
	public float mViewScaleY;

	GameEntity mDroid = null;
	GameEntity[] mPlatforms = null;
	GameEntity[] mSky = null;
	GameEntity[] mBonuses = null;
	Bitmap[] mDroidBitmaps = null;
	Bitmap[] mPFBitmaps = null;
	GameEntity mSkyTopBeam = null;
	int mLastTopBeamRes = 0; 
	public DrawFilter mFastDF;
	public Paint mPaint;
	public Paint mPaint2;
	public Shader mShader1;
	public Shader mShader2;

	final Paint mPaintBlack = new Paint(); //Foreground, black
	final Paint mPaintEvent = new Paint(); //Foreground, green
	Paint mCurrentPaintScore = mPaintBlack;
	public String mStringToDisplay;

	protected Bitmap[] mSkyObjectsBitmaps = null; // The falling stars and the
													// UFO
	protected Bitmap[] mSkyTopBeamBitmaps = null; // Frozen beam
	protected Bitmap mCloudBitmap = null;
	protected Bitmap[] mBonusesBitmaps = null;
	final static int MAX_EXTRA_LIFE = 3;
	final static int MAX_CHROME_BOOST = 1;
	final static int SIMULTANEOUS_BONUSES = 4;
	int mCurrentEffectBounce = 0;
	protected static final int[] DROID_IMG_RES = { R.drawable.android1,
			R.drawable.android2, R.drawable.android3, R.drawable.android4,
			R.drawable.android5, R.drawable.android6, R.drawable.android7,
			R.drawable.android8, R.drawable.android9, R.drawable.android10,
			R.drawable.android11 };

    static final int CUPCAKE_EFFECT = 0;
    static final int DONUT_EFFECT = 1;
    static final int ECLAIR_EFFECT = 2;
    static final int FROYO_EFFECT = 3;
    static final int GINGER_EFFECT = 4;
    static final int HONEY_EFFECT = 5;
    static final int ICECREAM_EFFECT = 6;
    static final int CHROME_EFFECT = 7;
    static final int EXTRA_LIFE_EFFECT = 8;
    static final int UMBRELLA_EFFECT = 9;
    static final int CYANOGEN_EFFECT = 10;
    static final int FLASH_EFFECT = 11;
    static final int WALL_EFFECT = 12;
    static final int APPLE_EFFECT = 13;
    static final int W7_EFFECT = 14;
    static final int FRAGMENTED_EFFECT = 15;
    static final int EXTRA_LIFE_EFFECT_FULL = 99;
    static final int DEATH_EFFECT = 17;
    //This special value is not an effect, it is used to say that a CHROME EFFECT is used
	static final int CHROME_BOOST_USED = 98;

	//Score bonus of the effects
	static final long CUPCAKE_BONUS = 150; 
	static final long DONUT_BONUS = 160; 
	static final long ECLAIR_BONUS = 200;  
	static final long FROYO_BONUS = 220; 
	static final long GINGER_BONUS = 230; 
	static final long HONEY_BONUS = 300; 
	static final long ICECREAM_BONUS = 350; 
	//Below this score, falling down does not end the game
	static final long NO_FALL_SCORE = 150; 

	// Value used to scale the tilt result
	protected float mTiltValue = 9;
	// Preferences
	// Does the player use sound?
	protected boolean mSoundActivated = true;
	// Does the player use music?
	protected boolean mMusicActivated = true;
	boolean mSceneryActivated = true; // Foreground and background scenery
	protected boolean mToastBool = false;
	
	public static final String PREF_BACKGROUND_ID = "pref.background.id";

	final static int EFFECT_BOUNCE_DURATION = 5;
	final static long EFFECT_DURATION = 700;
	final static long SCROLL_LETTER_DURATION = 200;

	// Gravitation acceleration (pixels/second^2)
	static float GRAVITY = 700;
	// Bounce speed when droid touches a platform (pixels/second)
	static float BOUNCE_SPEED = 480;
	static float FALLDOWN_SPEED = 100;
	static float FALLDOWN_BOUNCE = 300;
	static float mCurrentGravity = GRAVITY;
	static float mCurrentBounceSpeed = BOUNCE_SPEED;

	protected static final int[] EFFECTS_IMG_RES = { R.drawable.cupcake,
			R.drawable.donut, R.drawable.eclair, R.drawable.froyo,
			R.drawable.ginger, R.drawable.honeycomb, R.drawable.icecream,
			R.drawable.chrome, R.drawable.extralife, R.drawable.umbrella,
			R.drawable.cyanogen, R.drawable.flash, R.drawable.wall,
			R.drawable.apple, R.drawable.win7, R.drawable.fragmentation,
			R.drawable.unfragmentation, R.drawable.death };

	protected static final int[] PF_IMG_RES = { R.drawable.plateform,
			R.drawable.plateform2, R.drawable.plateform4 };

	protected static final int[] SKY_TOP_BEAM_IMG_RES = { R.drawable.topbeam_1,
			R.drawable.topbeam_2 };

	static int mMessageToToast = -1;

	public GameView mGameView;

	public static int mViewWidth;
	public static int mViewHeight;

	public GameActivity mContext; //Root class of the game activity

	public GameLoop mGameLoop = null; //The Game Loop thread

	final GameMessage gameMessage = new GameMessage();

    public String mHighscoreString;

    int mSurvivalLevelDone = 0;
    float mTopBeamLastTime = 0;

    static final long SCORE_LEVEL1 = 20000;
    static final long SCORE_LEVEL2 = 30000;

    static final long SCORE_LEVEL_SURVIVAL = 1000;

    //Modes (do not change order)
    static final int MODE_CLASSIC = 0;
    static final int MODE_SURVIVAL = 1;
    static final int MODE_FALLDOWN = 2;
    static final int MODE_CLASSIC_KIDZ = 3;

    public int mGameMode;
    static final int SOUND_BOUNCE = 1;
    static final int SOUND_BONUS = 2;
    static final int SOUND_FALL = 3;
    static final int SOUND_EXPLODE = 4;
    static final int SOUND_TOPBURN = 5;
	static final float FRAGMENTATION_VAL = 2;
	static final float UNFRAGMENTATION_VAL = 0.5f;
    // Platform moving speed, maximum! 
	static final float MAX_PF_VELOCITY = 100.0f;

	protected static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options(); 

	int mCurrentEffect = -1;
	long mScoreEffect = -500;
	float mTiltEffect = 1;
	float mPlatformEffect = 1;
	// Player's remaining extra life
	int mExtraLife = 0;
	// Player's remaining chrome boost
	int mChromeBoost = 0;


	//Effect icon to display within the screen
	GameEntity mCurrentEffectIcon = new GameEntity(null);
	//Remaining extra mLife icon to display on the screen
	GameEntity mExtraLifeNbIcon = new GameEntity(null);
	//Remaining chrome boost icon to display on the screen
	GameEntity mChromeBoostNbIcon = new GameEntity(null);

	// Last bounce on a platform
	boolean mCollided = false;
	float mYCollided = 0;

	long mScore = 0;
	long mCurrentHighScore = 0;

	// Does the scenery has to move (if the droid is high enough)?
	protected boolean mSceneryMoving = false;
	protected boolean mGameContinue = true;
	boolean mGameOver = false;
	protected float mLastTime;


	public void startNewGame() {
        // The high score for the current mode is read under mHighscoreString, the same key written
        // at game over.
        SharedPreferences prefs = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        mCurrentHighScore = prefs.getLong(mHighscoreString, 0);
        
		// The droid is set up before the other objects because the bonus and platform placement
		// uses the view size set in bootstrap.
		initDroid();
		initPlatforms();
		initEffects();
		initSky();
		resetEffects();

		mExtraLife = 0;
		mChromeBoost = 0;
		mSurvivalLevelDone = 0;
		mScoreEffect = -500;
		mSceneryMoving = false;
		mGameContinue = true;
		mGameOver = false;
		mCollided = false;
		mYCollided = 0;
		mScore = 0;
		mMessageToToast = -1;
		gameMessage.valid = false;
		System.gc();
	}

	/**
	 * Initialization.
	 */
	public void bootstrap(Context context, int viewWidth, int viewHeight,
			int gameWidth, int gameHeight, GameView gameview) {
		mGameView = gameview;
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		// Physics scale with view height against a 480-pixel reference, e.g. an 800-pixel view
		// gives gravity of about 1167.
		GRAVITY = 700 * (float) mViewHeight / 480; //scale the gravity
		// The normal bounce speed equals the view height in pixels per second; falldown overrides
		// it below.
		BOUNCE_SPEED = mViewHeight;
		if (mGameMode == MODE_FALLDOWN){
			BOUNCE_SPEED = FALLDOWN_BOUNCE; //a smaller bounce on falldown...
		}

		mGameWidth = gameWidth;
		mGameHeight = gameHeight;
		mViewScaleX = ((float) viewWidth) / gameWidth;
		mViewScaleY = ((float) viewHeight) / gameHeight;

		//Link to the activity (main parent activity)
		mContext = (GameActivity) context;

		mPaintBlack.setTextSize(18 * mViewHeight / 480f);
		mPaintBlack.setColor(Color.BLACK);
		mPaintBlack.setAntiAlias(true);

		mPaintEvent.setTextSize(18 * mViewHeight / 480f);
		mPaintEvent.setColor(0xffa4c639);
		mPaintEvent.setAntiAlias(true);

		mSoundManager = new SoundManager();
		mSoundManager.initSounds(context);

		mSoundManager.addSound(SOUND_BOUNCE, R.raw.sound2);
		mSoundManager.addSound(SOUND_BONUS, R.raw.ting);
		mSoundManager.addSound(SOUND_FALL, R.raw.sound3);
		mSoundManager.addSound(SOUND_EXPLODE, R.raw.quick_explosion);
		mSoundManager.addSound(SOUND_TOPBURN, R.raw.teleport);

		sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		mTiltValue = prefs.getInt("tilt_preference", 9);
		mSoundActivated = prefs.getBoolean("sound_preference", true);
		mMusicActivated = prefs.getBoolean("music_preference", true);
		mSceneryActivated = prefs.getBoolean("scenery_preference", true);
		
		startNewGame();
	}

	/**
	 * Init the little droide
	 */
	void initDroid() {

		// Bitmaps are decoded once and reused across games; only positions are reset.
		if (mDroidBitmaps == null) {
			// Droid artwork
			mDroidBitmaps = new Bitmap[DROID_IMG_RES.length];
			for (int i = 0; i < DROID_IMG_RES.length; i++) {
				mDroidBitmaps[i] = BitmapFactory.decodeResource(mContext
						.getResources(), DROID_IMG_RES[i], sBitmapOptions);
			}
		}

		if (mDroid == null) {
			mDroid = new GameEntity(mDroidBitmaps[1]);
		}

		mDroid.locationX = mViewWidth / 2f;
		mDroid.locationY = mViewHeight / 2f;
		mDroid.velocityY = BOUNCE_SPEED / 2;
		mDroid.visible = true;
	}

	/**
	 * Init the bonuses
	 */
	void initEffects() {

		float currentHeight = 0;

		if (mBonusesBitmaps == null) {
			// Bonuses artworks
			mBonusesBitmaps = new Bitmap[EFFECTS_IMG_RES.length];
			for (int i = 0; i < EFFECTS_IMG_RES.length; i++) {
				mBonusesBitmaps[i] = BitmapFactory.decodeResource(mContext
						.getResources(), EFFECTS_IMG_RES[i], sBitmapOptions);
			}
			mExtraLifeNbIcon.visible = true;
			mExtraLifeNbIcon.setBitmap(mBonusesBitmaps[EXTRA_LIFE_EFFECT]);

			// Both counter icons are placed from the extra-life icon size, at the bottom-right
			// corner.
			mExtraLifeNbIcon.locationX = mViewWidth - mExtraLifeNbIcon.width;
			mExtraLifeNbIcon.locationY = mViewHeight - mExtraLifeNbIcon.height;

			mChromeBoostNbIcon.visible = true;
			mChromeBoostNbIcon.setBitmap(mBonusesBitmaps[CHROME_EFFECT]);

			mChromeBoostNbIcon.locationX = mViewWidth - mExtraLifeNbIcon.width;
			mChromeBoostNbIcon.locationY = mViewHeight - mExtraLifeNbIcon.height;
		}

		if (mBonuses == null) {
			mBonuses = new GameEntity[SIMULTANEOUS_BONUSES];
			for (int i = 0; i < SIMULTANEOUS_BONUSES; i++) {
				mBonuses[i] = new GameEntity(null);
			}
		}

		for (int i = 0; i < SIMULTANEOUS_BONUSES; i++) {
			mBonuses[i].locationX = mRandom.nextInt(mViewWidth);
			// Each bonus is at least a quarter view above the previous one, so they start spread
			// out above the screen.
			mBonuses[i].locationY = mRandom.nextInt(mViewHeight) + currentHeight
					+ mViewHeight / 4f;

			currentHeight = mBonuses[i].locationY;
			mBonuses[i].visible = true;
			mBonuses[i].value = getRandomEffect();
			mBonuses[i].setBitmap(mBonusesBitmaps[mBonuses[i].value]);

			if (mGameMode == MODE_SURVIVAL) {
				mBonuses[i].velocityY = (float) (Math.random() * 60 + 20);
				mBonuses[i].locationY = mViewHeight;
			}
			if (mGameMode == MODE_FALLDOWN){
				mBonuses[i].velocityY = FALLDOWN_SPEED;
			}
		}

	}

	/**
	 * Init the platforms (just let a margin of Droid Pixels between each
	 * platform. The distance between them will vary depending on the difficulty
	 * level.
	 * 
	 */
	private void initPlatforms() {
		

		float currentHeight = 0;

		if (mPFBitmaps == null) {
			// Platforms artworks
			mPFBitmaps = new Bitmap[PF_IMG_RES.length];
			for (int i = 0; i < PF_IMG_RES.length; i++) {
				mPFBitmaps[i] = BitmapFactory.decodeResource(
						mContext.getResources(), PF_IMG_RES[i], sBitmapOptions);
			}
		}

		if (mGameMode == MODE_CLASSIC || mGameMode == MODE_FALLDOWN || mGameMode == MODE_CLASSIC_KIDZ) {
			// 15 platforms vertically drawn
			if (mPlatforms == null) {
				Bitmap platformBmp = null;
				mPlatforms = new GameEntity[MAX_PLATFORMS];
				for (int i = 0; i < MAX_PLATFORMS; i++) {
					if (mRandom.nextInt(10) > 5) {
						platformBmp = mPFBitmaps[0];
					} else {
						platformBmp = mPFBitmaps[1];
					}
					mPlatforms[i] = new GameEntity(platformBmp);
				}
			}

			for (int i = 0; i < MAX_PLATFORMS; i++) {

				// Platforms may start partly off the left edge by up to half their width.
				mPlatforms[i].locationX = mRandom
						.nextInt((int) (0.9 * mViewWidth))
						- mPlatforms[i].width / 2;
				// Each platform sits at least three heights above the previous one, plus up to a
				// tenth of the view.
				mPlatforms[i].locationY = mPlatforms[i].height * 3
						+ currentHeight + mRandom.nextInt(mViewHeight / 10);

				currentHeight = mPlatforms[i].locationY;
				mPlatforms[i].visible = true;
				
				if (mGameMode == MODE_FALLDOWN){
					mPlatforms[i].velocityY = FALLDOWN_SPEED;
				}
				
			}

		} else if (mGameMode == MODE_SURVIVAL) {
			int pfWidth = mPFBitmaps[0].getWidth();

			// Enough platforms horizontally drawn to cover the view width
			int maxPF = mViewWidth / pfWidth + 1;

			mPlatforms = new GameEntity[maxPF];
			for (int i = 0; i < maxPF; i++) {
				mPlatforms[i] = new GameEntity(mPFBitmaps[0]);

				mPlatforms[i].locationX = i * pfWidth;
				mPlatforms[i].locationY = mViewHeight / 10;

				// Alway next to the bottom of the screen -> never scrolling
				mPlatforms[i].visible = true;
			}

		}
	}

	private void initSky() {

		float currentHeight = 0;
		
		mFastDF = new PaintFlagsDrawFilter(Paint.DITHER_FLAG
				| Paint.FILTER_BITMAP_FLAG, 0);

		int skyres = R.drawable.skytile7;
		try {
			final SharedPreferences prefsGame = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			skyres = prefsGame.getInt(PREF_BACKGROUND_ID,
					R.drawable.skytile7);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The chosen background is tiled across the screen by a repeating shader.
		InputStream skyStream = mContext.getResources().openRawResource(skyres);
		Bitmap sky = BitmapFactory.decodeStream(skyStream, null, null);

		mShader1 = new BitmapShader(sky, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mPaint.setShader(mShader1);

		//Here is the BSOD material, scaled to the display:
		InputStream is = mContext.getResources().openRawResource(R.drawable.bsod);
		
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The death background is scaled to the full display and clamped, not tiled.
		Bitmap sky2 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeStream(is, null, null),
				dm.widthPixels, dm.heightPixels, true);
		try {
			skyStream.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mShader2 = new BitmapShader(sky2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint2 =  new Paint(Paint.FILTER_BITMAP_FLAG);
		mPaint2.setShader(mShader2); 
		

		if (mGameMode == MODE_CLASSIC || mGameMode == MODE_CLASSIC_KIDZ || mGameMode == MODE_FALLDOWN) {

			mSkyTopBeamBitmaps = new Bitmap[2];
			mSkyTopBeamBitmaps[0] = BitmapFactory.decodeResource(mContext
					.getResources(), R.drawable.topbeam_1, sBitmapOptions);
			mSkyTopBeamBitmaps[1] = BitmapFactory.decodeResource(mContext
					.getResources(), R.drawable.topbeam_2, sBitmapOptions);

			mSkyTopBeam = new GameEntity(mSkyTopBeamBitmaps[0]);
			mSkyTopBeam.locationX = 0;
			mSkyTopBeam.locationY = mViewHeight - mSkyTopBeam.height;
			mSkyTopBeam.visible = false;

			if (mSky == null) {
				mSky = new GameEntity[MAX_CLOUDS];
				mCloudBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.cloud,
						sBitmapOptions);
				for (int i = 0; i < MAX_CLOUDS; i++) {
					mSky[i] = new GameEntity(mCloudBitmap);
				}
			}

			if (mSkyObjectsBitmaps == null) {
				mSkyObjectsBitmaps = new Bitmap[3];
				mSkyObjectsBitmaps[0] = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.falling_star1, sBitmapOptions);
				mSkyObjectsBitmaps[1] = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.falling_star2, sBitmapOptions);
				mSkyObjectsBitmaps[2] = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.ufo, sBitmapOptions);
			}

			// Clouds & stars and ufo
			for (int i = 0; i < MAX_CLOUDS; i++) {

				float cloudspeed = (float) (Math.random() * 40 - 20);
				mSky[i].locationX = mRandom.nextInt(mViewWidth) - mSky[i].width / 2;
				mSky[i].locationY = mSky[i].height * 3 + currentHeight
						+ mRandom.nextInt(mViewHeight / 3);

				currentHeight = mSky[i].locationY;
				mSky[i].visible = true;
				mSky[i].velocityX = cloudspeed;
			}

		}
	}

	public void tilt(float tiltXValue) {
		if (mDroid != null) {
			// Tilt is negated so tilting the device moves the droid in the matching direction; the
			// apple effect flips the sign again.
			mDroid.velocityX = -1 * mTiltValue * tiltXValue * mTiltEffect;
		}
	}

	public void resetEffects() {

		mTiltEffect = 1;
		mCurrentBounceSpeed = BOUNCE_SPEED;
		mCurrentEffect = -1;
		mCurrentEffectIcon.visible = false;
		mCurrentGravity = GRAVITY;
		mCurrentEffectBounce = 0;
		mPlatformEffect = 1;
	}

	public void applyEffect() {

		if (mSoundActivated) {
			if (mCurrentEffect == DEATH_EFFECT) {
				mSoundManager.playSound(SOUND_EXPLODE);
			} else {
				mSoundManager.playSound(SOUND_BONUS);
			}
		}

		// Guards the bonus bitmap lookup below; a value equal to the array length would still pass
		// this test.
		if (mCurrentEffect < 0 || mCurrentEffect > mBonusesBitmaps.length) {
			return;
		}
		//Here, we are going to apply the effect and construct the associated
		//	feedback message in the game screen
		//NOTE: the effect icon displayed in the corner of the screen is necessary
		//	for effects lasting several bounces
		if (mCurrentEffect >= UMBRELLA_EFFECT && mCurrentEffect < DEATH_EFFECT){ 
			mCurrentEffectIcon.visible = true;
			mCurrentEffectIcon.setBitmap(mBonusesBitmaps[mCurrentEffect]);
			mCurrentEffectIcon.locationX = mViewWidth - mCurrentEffectIcon.width;
			mCurrentEffectIcon.locationY = mViewHeight - mCurrentEffectIcon.height;
		}


		Resources res = mContext.getResources();

		String messageToToast = null;

		switch (mCurrentEffect) {
		case CUPCAKE_EFFECT:
			//No visual effect
			//Just add score
			mScore += CUPCAKE_BONUS;
			messageToToast = res.getText(R.string.cupcakebonus) + "" + CUPCAKE_BONUS;
			break;
		case DONUT_EFFECT:
			//No visual effect
			//Just add the good amount of score
			mScore += DONUT_BONUS;
			messageToToast = res.getText(R.string.donutbonus) + "" + DONUT_BONUS;
			break;
		case ECLAIR_EFFECT:
			//No visual effect
			//Just add the good amount of score
			mScore += ECLAIR_BONUS;
			messageToToast = res.getText(R.string.eclairbonus) + "" + ECLAIR_BONUS;
			break;
		case FROYO_EFFECT: 
			//No visual effect
			//Just add the good amount of score
			mScore += FROYO_BONUS;
			messageToToast = res.getText(R.string.froyobonus) + "" + FROYO_BONUS;
			break;
		case GINGER_EFFECT: 
			//No visual effect
			//Just add the good amount of score
			mScore += GINGER_BONUS;
			messageToToast = res.getText(R.string.gingerbonus) + "" + GINGER_BONUS;
			break;
		case HONEY_EFFECT:
			//No visual effect
			//Just add the good amount of score
			mScore += HONEY_BONUS;
			messageToToast = res.getText(R.string.honeybonus) + "" + HONEY_BONUS;
			break;
		case ICECREAM_EFFECT: 
			//No visual effect
			//Just add 350 entirely gratuit score points
			mScore += ICECREAM_BONUS;
			messageToToast = res.getText(R.string.icecreambonus) + "" + ICECREAM_BONUS;
			break;
		case CHROME_EFFECT:
			//Store a chrome boost
			if (mChromeBoost < MAX_CHROME_BOOST) {
				mChromeBoost++;
			}
			messageToToast = "" + res.getText(R.string.touchtousechrome);
			break;
		case EXTRA_LIFE_EFFECT: 
			//Add an extra-gratuit LIFE
			if (mExtraLife < MAX_EXTRA_LIFE) {
				mExtraLife++;
				messageToToast = "" + res.getText(R.string.extralife);
			} else {
				messageToToast = "" + res.getText(R.string.maxextralifereached);
			}
			break;
		case UMBRELLA_EFFECT: //Umbrella
			//Make the Droid FALL A BIT SLOWER!
			mCurrentGravity = GRAVITY / 4;
			messageToToast = "" + res.getText(R.string.umbrella);
			mCurrentEffectBounce = EFFECT_BOUNCE_DURATION;
			break;
		case CYANOGEN_EFFECT:
		{			
			//The Droid will have a "cape" on his head
			//	while the effect is running, making it able to GO A BIT HIGHER
			mCurrentBounceSpeed = BOUNCE_SPEED * 3 / 2;
			messageToToast = "" + res.getText(R.string.cyanogenbonus);
			mCurrentEffectBounce = EFFECT_BOUNCE_DURATION;
			break;
		}
		case FLASH_EFFECT: 
			//For flash, just make little device take a BIG jump!
			mCurrentBounceSpeed = BOUNCE_SPEED * 5 / 2;
			messageToToast = "" + res.getText(R.string.flashboost);
			mCurrentEffectBounce = 1;
			break;
		case WALL_EFFECT: 
			//The droid bounces on the screen edges
			messageToToast = "" + res.getText(R.string.wallsmode);
			mCurrentEffectBounce = EFFECT_BOUNCE_DURATION;
			break;
		case APPLE_EFFECT:
			//Inverse the tilt-to-move effect
			mTiltEffect = -1f;
			messageToToast = "" + res.getText(R.string.inversedcommands);
			mCurrentEffectBounce = EFFECT_BOUNCE_DURATION;
			break;
		case W7_EFFECT:
			//Make the Droid bounce lower
			mCurrentBounceSpeed = (float) (BOUNCE_SPEED * 0.75);
			messageToToast = "" + res.getText(R.string.highgravity);
			mCurrentEffectBounce = EFFECT_BOUNCE_DURATION;
			break;
		case FRAGMENTED_EFFECT:
			// Wider gaps between the next platforms
			mPlatformEffect = FRAGMENTATION_VAL;
			messageToToast = "" + res.getText(R.string.fragmentation);
			mCurrentEffectBounce = EFFECT_BOUNCE_DURATION;
			break;
		case UNFRAGMENTED_EFFECT:
			// Narrower gaps between the next platforms
			mPlatformEffect = UNFRAGMENTATION_VAL;
			messageToToast = "" + res.getText(R.string.reductionoffragmentation);
			mCurrentEffectBounce = EFFECT_BOUNCE_DURATION;
			break;
		case DEATH_EFFECT:
			messageToToast = "" + res.getText(R.string.bluescreenofdeath);
			if (mExtraLife > 0) {
				messageToToast = "" + res.getText(R.string.extralifeused);
				mExtraLife--;
			} else {
				// Gameover, except in kids mode
				if (mGameMode != MODE_CLASSIC_KIDZ) {  
					mGameOver = true;
				}
			}
			//No visual resource

			break;
		}
		showGameMessage(messageToToast, 2500);
	}

	/**************************************************************************
	 * Collision between the droid and a platform: only the lower part of the
	 * droid and a narrower horizontal span are taken into account. Invisible
	 * platforms never collide.
	 */
	protected boolean checkCollisionPlateform(GameEntity droid, GameEntity obj) {

		float objheight2 = obj.height * 0.5f;
		float objwidth2 = obj.width * 0.5f;

		float droidCentreX = droid.locationX + droid.width * 0.5f;
		float droidCentreY = droid.locationY + droid.height * 0.2f;
		float objCentreX = obj.locationX + objwidth2;
		float objCentreY = obj.locationY + objheight2;

		float deltaX = droid.width * 0.25f + objwidth2;
		float deltaY = droid.height * 0.2f + objheight2;

		return (obj.visible && !mGameOver
				&& Math.abs(droidCentreX - objCentreX) < deltaX && Math
				.abs(droidCentreY - objCentreY) < deltaY);

	}

	/**************************************************************************
	 * 
	 * Generic collision between a gameobject and the droide
	 */
	protected boolean checkCollision(GameEntity droid, GameEntity obj) {

		float objheight2 = obj.height * 0.5f;
		float objwidth2 = obj.width * 0.5f;

		float droidCentreX = droid.locationX + droid.width * 0.5f;
		float droidCentreY = droid.locationY + droid.height * 0.5f;
		float objCentreX = obj.locationX + objwidth2;
		float objCentreY = obj.locationY + objheight2;

		float deltaX = droid.width * 0.4f + objwidth2;
		float deltaY = droid.height * 0.5f + objheight2;

		return (!mGameOver && Math.abs(droidCentreX - objCentreX) < deltaX && Math
				.abs(droidCentreY - objCentreY) < deltaY);

	}

	public void pauseGame() {

		if (mGameLoop != null) {
			mGameLoop.mPaused = true;
			// Stopping the loop ends its thread; once it has ended, resumeGame starts a new one.
			mGameLoop.setRunning(false);
		}
		mContext.pauseMusic();
	}

	public void resumeGame() {

		if (mGameLoop != null && mGameLoop.mPaused) {

			mLastTime = SystemClock.uptimeMillis();
			mGameLoop.mPaused = false;

			// A finished thread cannot be started again, so a new loop is created.
			if (mGameLoop.getState() == Thread.State.TERMINATED) {
				mGameLoop = new GameLoop(mGameView.getHolder(), mGameView, this);
				mGameLoop.setRunning(true);
				mGameLoop.start();
			} else {

				mGameLoop.setRunning(true);
				// A loop that was stopped but has not ended yet goes on; only a new one is started.
				if (mGameLoop.isAlive() == false)
					mGameLoop.start();
			} 

		}
		mContext.startMusic();
	}

	public void destroy() {
		boolean retry = true;
		// Waits until the loop thread ends, retrying when interrupted.
		while (retry) {
			try {
				mGameLoop.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	public void updatePhysics() {

		float timeDelta;
		final float time = SystemClock.uptimeMillis();

		// Frames longer than 60 ms are clamped so a stall or resume cannot make the droid jump
		// through platforms.
		timeDelta = time - mLastTime;
		if (timeDelta > 60) {
			timeDelta = 60;
		}

		float timeDeltaSeconds = 0;

		// The very first frame, with no previous time, moves nothing.
		if (mLastTime > 0) {
			timeDeltaSeconds = (timeDelta / 1000);
		}

		mLastTime = time;

		mSceneryMoving = false;
		updateDroidPhysics(timeDeltaSeconds);

		if (mGameMode == MODE_CLASSIC || mGameMode == MODE_CLASSIC_KIDZ || mGameMode == MODE_FALLDOWN) {

			if (mSceneryActivated || mGameMode == MODE_FALLDOWN) updateSkyPhysics(timeDeltaSeconds);
			updatePlatformsPhysics(timeDeltaSeconds);

		}

		updateEffectsPhysics(timeDeltaSeconds);

		if (mGameMode == MODE_SURVIVAL) updateSurvival();

		processGameMessages();
	}

	private void updateSurvival() {

		// Each survival level hides one more floor tile, in the order 1, 3, 5, 0, 4, until every
		// tile has been handled once.
		if (mSurvivalLevelDone < mPlatforms.length) {
			// One level per SCORE_LEVEL_SURVIVAL points, e.g. a score of 2500 gives level 2.
			double level = Math.floor(mScore / SCORE_LEVEL_SURVIVAL);

			if (level > mSurvivalLevelDone) {
				if (level >= 5) {
					mPlatforms[4].visible = false;
				} else {
					if (level >= 4) {
						mPlatforms[0].visible = false;
					} else {
						if (level >= 3) {
							mPlatforms[5].visible = false;
						} else {
							if (level >= 2) {
								mPlatforms[3].visible = false;
							} else {
								if (level >= 1) {
									mPlatforms[1].visible = false;
								}
							}
						}
					}
				}
				mSurvivalLevelDone++;

			}
		}

	}

	private void updateDroidPhysics(float timeDeltaSeconds) {

		float droidX = mDroid.locationX;
		float droidY = mDroid.locationY;
		float droidVX = mDroid.velocityX;
		float droidVY = mDroid.velocityY;

		// A negative Y means the droid dropped below the bottom of the screen.
		if (droidY < 0) {
			// Bounce back with an extra life, in kids mode, or while the score is still low
			if (mExtraLife > 0 || mGameMode == MODE_CLASSIC_KIDZ || (mScore < NO_FALL_SCORE && mGameMode != MODE_SURVIVAL) ) {
				// Effects are cleared before reading mCurrentBounceSpeed, so the rescue bounce
				// uses the normal speed.
				resetEffects(); //Remove all effects if extra-life
				droidVY = mCurrentBounceSpeed;
				mDroid.velocityY = droidVY;
				droidY = 1;
				mDroid.locationY = droidY;
				if (mExtraLife > 0) {
					showGameMessage("" + mContext.getResources().getText(R.string.extralifeused), 2500);
					mExtraLife--;
				}

				if (mSoundActivated) {
					mSoundManager.playSound(SOUND_BOUNCE);
				}
			} else {
				// Make the Droid fall

				mGameOver = true;
				mGameContinue = false;

				//Play the end music
				if (mSoundActivated) {
					mSoundManager.playSound(SOUND_FALL);
				}

				if (mGameMode == MODE_SURVIVAL){
					mGameContinue = false;			
				}
			}  

		} else if ( (mGameMode == MODE_FALLDOWN) && (droidY > mViewHeight - mDroid.height / 2) && (mScore > 10000)) {
			// Burned by the top beam in falldown mode
			
			if (mSoundActivated) {
				mSoundManager.playSound(SOUND_TOPBURN);
			}
			if (mExtraLife > 0) {
				resetEffects(); //Remove all effects if extra-life
				droidVY = mCurrentBounceSpeed;
				mDroid.velocityY = droidVY;
				droidY = 1;
				mDroid.locationY = mViewHeight / 4f;
				if (mExtraLife > 0) {
					showGameMessage("" + mContext.getResources().getText(R.string.extralifeused), 2000);
					mExtraLife--;
				}

				if (mSoundActivated) {
					mSoundManager.playSound(SOUND_BOUNCE);
				}
			} else {
				// Make the Droid fall
				mGameOver = true;
				mGameContinue = false;

				//Play the end music
				if (mSoundActivated) {
					mSoundManager.playSound(SOUND_FALL);
				}

			}  
		} else {

			// Move the droid up only while it stays below the middle
			// of the screen (always in falldown mode)
			if (droidY > 0
					&& ((droidVY * timeDeltaSeconds + droidY) < mViewHeight / 2 || mGameMode == MODE_FALLDOWN)) {
				droidY += droidVY * timeDeltaSeconds;
				mDroid.locationY = droidY;
			} else {
				// The smooth descent is started...
				mSceneryMoving = true;
			}

			// The reduced gravity of effects such as the umbrella applies only on the way down;
			// rising always uses GRAVITY.
			if (droidVY < 0) {
				// mCurrentGravity differs from GRAVITY if certain effects are
				// applied
				droidVY -= mCurrentGravity * timeDeltaSeconds;
			} else {
				droidVY -= GRAVITY * timeDeltaSeconds;
			}

			// Fall speed is capped at the normal bounce speed.
			if (droidVY < -BOUNCE_SPEED) {
				// Maximum Fall
				droidVY = -BOUNCE_SPEED;
			}
			mDroid.velocityY = droidVY;

			/**
			 * Horizontal movement
			 */

			droidX += droidVX * timeDeltaSeconds;
			mDroid.locationX = droidX;

			if (mCurrentEffect == WALL_EFFECT) {

				// Invert speed on droid's left or right edge hit to a wall
				float viewdroidwidth = mViewWidth - mDroid.width;
				// Only reverses when moving toward the wall, so a droid already turning back is
				// not flipped again.
				if ((droidX < 0 && droidVX < 0)
						|| (droidX > viewdroidwidth && droidVX > 0)) {
					droidVX = -droidVX;
					droidX = (droidX < viewdroidwidth) ? (droidX)
							: viewdroidwidth;
					droidX = Math.max(0, droidX);
					mDroid.locationX = droidX;
					if (Math.abs(droidVX) < 0.1f) {
						droidVX = 0f;
					}
					mDroid.velocityX = droidVX;

				}
			} else {
				// Without walls the droid wraps around horizontally once fully off screen.
				if (droidX < -mDroid.width && droidVX < 0) {
					// Move to the opposite site
					droidX = mViewWidth;
				} else if (droidX > mViewWidth) {
					droidX = -mDroid.width;
				}
				mDroid.locationX = droidX;
			}
		

			/**
			 * Collision detection
			 */
			for (GameEntity pf : mPlatforms) {

				// Collision only matters on the way down
				if (!mGameOver && droidVY < 0
						&& checkCollisionPlateform(mDroid, pf)) {
					// ... -> Bounce
					droidVY = mCurrentBounceSpeed;
					mDroid.velocityY = droidVY;
					mCollided = true;
					mYCollided = droidY;

					// Play sound for bounce!
					if (mSoundActivated) {
						mSoundManager.playSound(SOUND_BOUNCE);
					}
					// Manage effects duration
					if (mCurrentEffectBounce > 0) {
						mCurrentEffectBounce--;

						if (mCurrentEffectBounce == 0) {

							resetEffects();

						}
					}
					break;
				}
			}
			

			if (mCurrentEffect == UMBRELLA_EFFECT && droidVY < 0) {
				// The Droid is wearing an umbrella
				if (droidVX > 0) {
					mDroid.bitmap = mDroidBitmaps[3];
				} else {
					mDroid.bitmap = mDroidBitmaps[4];
				}

			} else {
				if (mCurrentEffect == CYANOGEN_EFFECT) {
					// The Droid is a cyanogen mode user
					if (droidVX > 0) {
						mDroid.bitmap = mDroidBitmaps[6];
					} else {
						mDroid.bitmap = mDroidBitmaps[7];
					}
				} else {
					if (mCurrentEffect == FLASH_EFFECT) {
						// The Droid is a flash mode user
						if (droidVX > 0) {
							mDroid.bitmap = mDroidBitmaps[9];
						} else {
							mDroid.bitmap = mDroidBitmaps[10];
						}
					} else {
						// The Droid is in it's normal state
						if (droidVX > 0) {
							mDroid.bitmap = mDroidBitmaps[1];
						} else {
							mDroid.bitmap = mDroidBitmaps[2];
						}
					}
				}
			}

			// The squashed bounce sprite stays until the droid has risen half its height above the
			// contact point.
			if (mCollided) {

				if (Math.abs(mYCollided - droidY) < mDroid.height / 2) {

					// We switch to the right bounce bitmap
					if (mCurrentEffect == CYANOGEN_EFFECT) {
						// The Android is a cyanogen user
						mDroid.bitmap = mDroidBitmaps[5];
					} else if (mCurrentEffect == FLASH_EFFECT) {
						// ... or a flash user
						mDroid.bitmap = mDroidBitmaps[8];
					} else {
						// He's just an ordinary Android
						mDroid.bitmap = mDroidBitmaps[0];
					}
				} else {
					mCollided = false;
				}

			}

			for (GameEntity bonus : mBonuses) {

				if (bonus.visible && checkCollision(mDroid, bonus)) {

					// ... -> Apply
					bonus.visible = false;
					// A new bonus replaces any running effect before its own is applied.
					resetEffects();
					mCurrentEffect = bonus.value;	
					applyEffect();
					break;
				}
			}

		}

		mDroid.matrix.reset();
		// Game Y grows upward while canvas Y grows downward, so the droid is flipped into screen
		// space here.
		mDroid.matrix.postTranslate(droidX, (mViewHeight - droidY - mDroid.height));
		// The tilt angle follows horizontal speed, divided by the tilt settings so the lean stays
		// similar at any sensitivity.
		mDroid.faceAngle = 0.3f * droidVX / (mTiltEffect * mTiltValue);
		mDroid.matrix.postRotate(mDroid.faceAngle, mDroid.width / 2
				+ droidX, mViewHeight - (mDroid.height / 2 + droidY));

		// Runs once play has stopped: records a higher score and asks the activity to show the end
		// dialog.
		if (!mGameContinue) {
			// Game's over, la la, smiley guy!
			mGameLoop.mGameOver = true;

			SharedPreferences prefs =
				mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);

			long highscore = prefs.getLong(mHighscoreString, 0);

			Resources res = mContext.getResources();
			if (mScore > highscore){
				mCurrentHighScore = mScore;
				SharedPreferences.Editor editor = prefs.edit();
				// The old value is removed and committed before the new one is written.
				editor.remove(mHighscoreString);
				editor.commit();
				editor.putLong(mHighscoreString, mScore);
				editor.commit();

				mContext.mGameOverText = "" 
					+ res.getText(R.string.newhighscore);
			} else {
				mContext.mGameOverText = "GAME OVER: ";
			}
			mContext.mHandler.post(mContext.doShowDialog);
			mContext.stopMusic();
		}


	}

	private void updateSkyPhysics(float timeDeltaSeconds) {

		for (GameEntity c : mSky) {
			// Move the clouds
			if (c.velocityX != 0) {
				c.locationX += c.velocityX * timeDeltaSeconds;
				if (c.locationX > mViewWidth) {
					c.locationX = -c.width;
				}
				if (c.locationX < -c.width) {
					c.locationX = mViewWidth;
				}
			}
		}

		if (mGameMode == MODE_FALLDOWN && mScore > 10000) {
			//Change the beam every 200 milli-seconds'range
			
			mSkyTopBeam.visible = true;

			float current = SystemClock.uptimeMillis();
			
			// The beam sprite alternates between its two frames at most every 200 ms.
			if (current - mTopBeamLastTime > 200) {
				mTopBeamLastTime = current;
				if (mLastTopBeamRes == 0) {
					mSkyTopBeam.setBitmap(mSkyTopBeamBitmaps[1]);
					mLastTopBeamRes = 1;
				} else {
					mSkyTopBeam.setBitmap(mSkyTopBeamBitmaps[0]);
					mLastTopBeamRes = 0;
				}
			}

		}

		if (mSceneryMoving || mGameMode == MODE_FALLDOWN) {
			float finalYSky = 0;
			float delta = mDroid.velocityY * timeDeltaSeconds / 3;
			if (mGameMode == MODE_FALLDOWN){ 
				delta = FALLDOWN_SPEED * timeDeltaSeconds / 6;//slower
				for (GameEntity cloud : mSky) {
					cloud.locationY += delta;
					if (cloud.locationY > finalYSky)
						finalYSky = cloud.locationY;
				}
			} else {
				for (GameEntity cloud : mSky) {
					cloud.locationY -= delta;
					if (cloud.locationY > finalYSky)
						finalYSky = cloud.locationY;
				}
			}
			for (GameEntity cloud : mSky) {

				float cloudspeed = (float) (Math.random() * 40 - 20);
				// Recycle the clouds that left the screen
				if (((mGameMode == MODE_CLASSIC || mGameMode == MODE_CLASSIC_KIDZ) 
						&& cloud.locationY < -50)
						|| (mGameMode == MODE_FALLDOWN && cloud.locationY > (mViewHeight + 50))
				) {
					cloud.locationX = (float) (Math.random() * mViewWidth - cloud.width / 2);
					if (mGameMode == MODE_CLASSIC || mGameMode == MODE_CLASSIC_KIDZ) {
						// Recycled clouds are placed above the highest cloud so they enter from
						// the top while climbing.
						cloud.locationY = (float) (cloud.height * 3 + Math
								.random() * mViewHeight / 3)
								+ finalYSky;
					}
					if (mGameMode == MODE_FALLDOWN){
						cloud.locationY = -(float) (cloud.height * 3 + Math
								.random() * mViewHeight / 3);
					}

					//Reset the bottom sky reference to the new cloud
					finalYSky = cloud.locationY;


					if (mScore > SCORE_LEVEL1 ) { 
						// Add ufos and/or falling stars at the right place
						int soleil = (int) (mScore / SCORE_LEVEL1) % 3;
						int random = (int) (Math.random() * 22);
						if (soleil > 0 && random > 15) {
							cloud.locationX = (float) (Math.random() * mViewWidth * 0.8f);
							cloud.velocityX = 0;
							if (random > 20) {
								cloud.bitmap = mSkyObjectsBitmaps[2]; //UFO
							} else if (random > 18) {
								cloud.bitmap = mSkyObjectsBitmaps[0]; //Falling star
							} else {
								cloud.bitmap = mSkyObjectsBitmaps[1]; //Falling star
							}
						} else {
							cloud.bitmap = mCloudBitmap; //Cloud
							cloud.velocityX = cloudspeed;
						}
					} else {
						cloud.bitmap = mCloudBitmap;
						cloud.velocityX = cloudspeed;
					}

				}
			}
		}

		if (mGameOver) {
			float delta = mDroid.velocityY * timeDeltaSeconds / 3;
			for (GameEntity cloud : mSky) {
				cloud.locationY -= delta;
			}
		}


	}

	private void updatePlatformsPhysics(float timeDeltaSeconds) {
		// Moving platforms
		for (GameEntity pf : mPlatforms) {
			if (pf.velocityX != 0) {
				// Moving platform
				pf.locationX += pf.velocityX * timeDeltaSeconds;
				if ((pf.locationX < 0 && pf.velocityX < 0)
						|| (pf.locationX > mViewWidth - pf.width && pf.velocityX > 0)) {
					pf.velocityX = -pf.velocityX;

					pf.locationX = Math.max(0, Math.min(pf.locationX, mViewWidth
							- pf.width));
				}
			}
			if (pf.velocityY != 0) {
				pf.locationY += pf.velocityY * timeDeltaSeconds;
			}

		}

		// Regenerate bottom lowest platforms
		// Also add mScore (let's gamble !)!
		if (mGameMode == MODE_FALLDOWN && !mGameOver) {

			float finalYPlat = 0;

			for (GameEntity pf : mPlatforms) {
				if (pf.locationY > mViewHeight) {
					//Generate platforms below the view (will use Game Over scrolling)

					pf.locationX = (float) (Math.random() * mViewWidth * 0.9);
					// New falldown platforms are stacked upward from 0, each above the last; the
					// gap grows with score and caps at 11 platform heights (2 + 9), e.g. at score
					// 20000 the multiplier is 2 + 7 = 9.
					pf.locationY = finalYPlat - (float) (pf.height * (2 + Math.min(7 * mScore / SCORE_LEVEL1, 9)) + Math.random() * mViewHeight
							/ 10);

					finalYPlat = pf.locationY;

					// Each platform recycled in falldown adds 20 points.
					mScore += 20;
					
					//Gradual harder difficulty
					// Past the first level, new platforms move with variable velocity
					if (mScore > SCORE_LEVEL1
							) { 
						pf.velocityX = (float) (MAX_PF_VELOCITY * (Math.random() * 2 - 1)); 
						// Velocities under 0.1 are snapped to 0, so those platforms stay still.
						if (Math.abs(pf.velocityX) < 0.1f){
							pf.velocityX = 0.0f;
						} 
					}


				}
			}
		}


		if (mSceneryMoving  && !mGameOver) {
			// Scroll platforms while the droid is high enough

			mCollided = false;

			float finalYPlat = 0;
			float delta = Math.abs(mDroid.velocityY * timeDeltaSeconds);

			// Classic score grows with the distance scrolled.
			mScore += delta;

			for (GameEntity pf : mPlatforms) {
				pf.locationY -= delta;
				if (pf.locationY > finalYPlat)
					finalYPlat = pf.locationY;
			}

			if (mGameMode == MODE_CLASSIC || mGameMode == MODE_CLASSIC_KIDZ){
				for (GameEntity pf : mPlatforms) {
					if (pf.locationY + pf.height < 0) {
						pf.locationX = (float) (Math.random() * mViewWidth * 0.9);
						// New classic platforms are stacked above the current highest one; the gap
						// is 2 to 9 platform heights plus up to a tenth of the view, scaled by
						// mPlatformEffect, e.g. score 10000 with fragmentation gives 2 + min(7, 7)
						// = 9 heights.
						pf.locationY = (float) (pf.height * (2 + Math.min(7 * (mScore * mPlatformEffect) / SCORE_LEVEL1, 7))
								+ Math.random() * mViewHeight / 10)
								+ finalYPlat;

						finalYPlat = pf.locationY;

						// Past the first level, new platforms start moving
						if (mScore > SCORE_LEVEL1
								) { 
							pf.velocityX = (float) (MAX_PF_VELOCITY * (Math.random() * 2 - 1)); 
							if (Math.abs(pf.velocityX) < 0.1f){
								pf.velocityX = 0.0f;
							} 
						}

					}
				}
			}

		} else {
			// After game over the platforms keep scrolling until none is left in the lower half,
			// then play stops.
			if (mGameOver) {
				mGameContinue = false;
				float delta = mDroid.velocityY * timeDeltaSeconds;
				for (GameEntity pf : mPlatforms) {
					pf.locationY -= delta;
					// Keep going while a platform is still in the lower half
					if (pf.locationY < mViewHeight / 2) {
						mGameContinue = true;
					}
				}

			}
		}

		//Kids mode keeps no score
		if (mGameMode == MODE_CLASSIC_KIDZ) { 
			// Kids mode discards any score gained this frame.
			mScore = 0;
		}
	}

	private void updateEffectsPhysics(float timeDeltaSeconds) {

		float maxY = 0;

		for (GameEntity bonus : mBonuses) {
			if (bonus.locationY > maxY) {
				maxY = bonus.locationY;
			}
		}

		for (GameEntity bonus : mBonuses) {
			// A bonus is recycled when collected or once it leaves the screen on the side the mode
			// scrolls toward.
			if (!bonus.visible || (mGameMode != MODE_FALLDOWN && bonus.locationY < 0) || (mGameMode == MODE_FALLDOWN && bonus.locationY > (mViewHeight)) ) {

				// Generate a new bonus
				bonus.locationX = (float) (Math.random() * mViewWidth);
				if (mGameMode == MODE_FALLDOWN){
					bonus.locationY = (float) -(Math.random() * mViewHeight / 4);
				} else {
					// New bonuses are placed above the highest one so they stay spaced out
					// vertically.
					bonus.locationY = mRandom.nextFloat() * mViewHeight + maxY
							+ mViewHeight / 4f;
					maxY = bonus.locationY;
				}
				bonus.value = getRandomEffect();
				bonus.setBitmap(mBonusesBitmaps[bonus.value]);

				if (mGameMode == MODE_SURVIVAL) {
					// Survival bonuses rise from the bottom faster as score grows, never above 280
					// pixels per second.
					bonus.velocityY = (float) Math.min(280, (Math.random() * 80
							+ 60 + mScore / 1000));
					bonus.locationY = mViewHeight;
				}
				bonus.visible = true;
			} else {

				// Bonuses spin at 72 degrees per second, one turn every 5 seconds.
				bonus.moveAngle += 72 * timeDeltaSeconds;
				if (bonus.moveAngle > 360) {
					bonus.moveAngle -= 360;
				}	

				if (mGameMode == MODE_CLASSIC || mGameMode == MODE_CLASSIC_KIDZ) {

					if (mSceneryMoving) {
						bonus.locationY -= mDroid.velocityY * timeDeltaSeconds;
					} else if (mDroid.locationY < 0) {
						bonus.locationY -= mDroid.velocityY * timeDeltaSeconds;
					}
				} else if (mGameMode == MODE_SURVIVAL) {
					bonus.locationY -= bonus.velocityY * timeDeltaSeconds;	
				} else if (mGameMode == MODE_FALLDOWN) {
					bonus.locationY += bonus.velocityY * timeDeltaSeconds;
				}
				bonus.matrix.reset();
				bonus.matrix.postTranslate(bonus.locationX,
						(mViewHeight - bonus.locationY - bonus.height));
				bonus.matrix.postRotate(bonus.moveAngle, bonus.locationX
						+ bonus.width / 2, mViewHeight
						- (bonus.locationY + bonus.height / 2));

			}
		}
	}

	public void showGameMessage(String text, long duration) {

		gameMessage.text = text;
		gameMessage.duration = duration;
		gameMessage.creationTime = System.currentTimeMillis();
		gameMessage.valid = true;
		mCurrentPaintScore = mPaintEvent;
	}

	void processGameMessages() {
		if (gameMessage.valid) {
			long delta = System.currentTimeMillis() - gameMessage.creationTime;

			// One leading letter scrolls off every SCROLL_LETTER_DURATION ms after the first
			// period, e.g. delta 650 ms gives start 2; the bound check keeps substring within the
			// text.
			int start = (int)(delta / SCROLL_LETTER_DURATION) - 1;
			if ( delta > SCROLL_LETTER_DURATION && start < gameMessage.text.length()){

				mStringToDisplay = gameMessage.text.substring(start);
			} else {
				mStringToDisplay = gameMessage.text;
			}
			// When the message expires the score text returns to the black paint.
			if (delta > gameMessage.duration) {
				gameMessage.valid = false;
				mCurrentPaintScore = mPaintBlack;
			}

		} else {
			if ( mGameMode != MODE_CLASSIC_KIDZ) {
				mStringToDisplay = String.valueOf(mScore);
			} else {
				mStringToDisplay = "";
			}
		}
	}

	public GameMessage getGameMessage() {
		return gameMessage;

	}

	int getRandomEffect() {

		// Generate random bonuses and mods (or mostly nice effects depending on the mode..
		int rand = -1;
		int val = (int)(Math.random() * 100);


		if (mGameMode == MODE_CLASSIC || mGameMode == MODE_CLASSIC_KIDZ) {

			// Death appears only past SCORE_LEVEL2 and its chance grows with score, e.g. at 45000
			// the limit is 10 * 45000 / 30000 = 15, so about 15 percent, capped at 50 percent.
			if ( mScore > SCORE_LEVEL2 && val < 50 && val < 10 * mScore /SCORE_LEVEL2){
				//Death, more and more frequent with the score
				rand = DEATH_EFFECT;
				mRandom.nextInt(100);
				
			} else {  
				if (val < 4) {
					// Cupcake
					rand = CUPCAKE_EFFECT;
				} else if (val < 8) {
					// Donut
					rand = DONUT_EFFECT;
				} else if (val < 12) {
					// Eclair
					rand = ECLAIR_EFFECT;
				} else if (val < 16) {
					// Froyo
					rand = FROYO_EFFECT;
				} else if (val < 20) {
					// Ginger
					rand = GINGER_EFFECT;
				} else if (val < 24) {
					// Honeycomb
					rand = HONEY_EFFECT;
				} else if (val < 28) {
					// Icecream Sandwich
					rand = ICECREAM_EFFECT;
				} else if (val < 35) {
					// Extra android's life
					rand = EXTRA_LIFE_EFFECT;
				} else if (val < 39) {
					// Chrome
					rand = CHROME_EFFECT;
				} else if (val < 43) {
					// Umbrella
					rand = UMBRELLA_EFFECT;

				} else if (val < 48) {
					// Cyanogen
					rand = CYANOGEN_EFFECT;
				} else if (val < 53) {
					// Flash
					rand = FLASH_EFFECT;

				} else if (val < 57) {
					// Wall
					rand = WALL_EFFECT;
				} else if (val < 61) {
					rand = FRAGMENTED_EFFECT;
				} else if (val < 65) {
					rand = UNFRAGMENTED_EFFECT;
				} else if (val < 82) {
					// Apple
					rand = APPLE_EFFECT;
				} else {
					// W7
					rand = W7_EFFECT;
				}
			}
		} else if (mGameMode == MODE_SURVIVAL) {
			if (val < 40) {
				rand = DEATH_EFFECT;
			} else if (val < 45) {
				rand = CUPCAKE_EFFECT;
			} else if (val < 50) {
				rand = DONUT_EFFECT;
			} else if (val < 55) {
				rand = ECLAIR_EFFECT;
			} else if (val < 60) {
				rand = FROYO_EFFECT;
			} else if (val < 65) {
				rand = GINGER_EFFECT;
			} else if (val < 70) {
				rand = HONEY_EFFECT;
			} else if (val < 75) {
				rand = ICECREAM_EFFECT;
			} else if (val < 80) {
				rand = EXTRA_LIFE_EFFECT;
			} else if (val < 87) {
				rand = WALL_EFFECT;
			} else if (val < 94) {
				rand = APPLE_EFFECT;
			} else {
				rand = W7_EFFECT;
			}
		} else if (mGameMode == MODE_FALLDOWN) {
			//Death mode : more and more death (level/score based)
			if ( mScore > SCORE_LEVEL1 && val < 10 * mScore /SCORE_LEVEL1){
				//The devil deathi
				rand = DEATH_EFFECT;
			} else {  
				// A fresh roll so the good-effect odds below are independent of the death check
				// above.
				val = (int)(Math.random()*100);
				if (val < 10) {
					rand = CHROME_EFFECT;
				} else if (val < 20) {
					// Cupcake
					rand = CUPCAKE_EFFECT;
				} else if (val < 30) {
					// Donut
					rand = DONUT_EFFECT;
				} else if (val < 40) {
					// Eclair
					rand = ECLAIR_EFFECT;
				} else if (val < 50) {
					// Froyo
					rand = FROYO_EFFECT;
				} else if (val < 60) {
					// Ginger
					rand = GINGER_EFFECT;
				} else if (val < 68) {
					// Honeycomb
					rand = HONEY_EFFECT;
				} else if (val < 76) {
					// Icecream Sandwich
					rand = ICECREAM_EFFECT;
				} else if (val < 84) {
					// Extra android's life
					rand = EXTRA_LIFE_EFFECT;						
				} else if (val < 92) {
					// Wall
					rand = WALL_EFFECT;
				} else {
					rand = APPLE_EFFECT;
				} 
			}
		}

		return rand;
	}

}
