/*
 * Supplies the game's fixed configuration to the shared base: web endpoint and key, game id, debug
 * flag, portrait orientation, preference and string resources, ad settings, and which activity and
 * service classes to use. Every value comes from constants, resources or class literals, and the
 * only field added is the level list.
 */
package net.dalrezo.android.papijump;

import android.content.Context;

import net.dalrezo.android.appbase.AccelerometerHelper;
import net.dalrezo.android.appbase.AppInfoBase;
import net.dalrezo.android.appbase.GameOverActivityBase;
import net.dalrezo.android.appbase.IPauseActivity;
import net.dalrezo.android.appbase.LevelListBase;
import net.dalrezo.android.appbase.announce.AMServiceBase;
import net.dalrezo.android.appbase.announce.AdSenseInfo;
import net.dalrezo.android.appbase.announce.AdmobInfo;

public final class MyAppInfo extends AppInfoBase {
	public static final String TAG = MyAppInfo.class.getSimpleName();
	
	public static final String WEB_URL = "http://www.gamestudio.example/android/";
	public static final String WEB_SECRET_KEY = "YOUR_WEB_SECRET_KEY";
	public static final int GAME_ID = 2000;
	public static final boolean DEBUG_MODE = false;

	// -- keywords for ads --
	public static final String AD_DEFAULT_KEYWORDS						= "game+action+arcade+Android";
	
	// -- Google Adsense --
	public static final String
		ADSENSE_CHANNEL_ID												= "YOUR_ADSENSE_CHANNEL_ID";
	
	// - AdMob -
	public static final String
		ADMOB_PUBLISHER_ID													= "YOUR_ADMOB_PUBLISHER_ID";
	
	private MyLevelList levelList_ = new MyLevelList();
	
	/**
	 * The static form lets code without an instance learn the orientation; the instance override
	 * delegates to it.
	 */
	static public boolean isLandscapeOrientationStatic() {
		return false;
	}
	
	public MyAppInfo(Context acontext) {
		super(acontext);
	}
	
	@Override
	public LevelListBase getLevelList() {
		return this.levelList_;
	}
	@Override
	public boolean isLandscapeOrientation() {
		return isLandscapeOrientationStatic();
	}
	@Override
	public int getGameId() {
		return GAME_ID;
	}
	@Override
	public String getWebSecretKey() {
		return WEB_SECRET_KEY;
	}
	@Override
	public boolean isDebugMode() {
		return DEBUG_MODE;
	}
	@Override
	public String getWebUrl() {
		return WEB_URL;
	}
	/**
	 * Derived from the pause activity's Java package rather than from the Context.
	 */
	@Override
	public String getAppPackageName() {
		return getPauseActivityClass().getPackage().getName();
	}
	@Override
	public int getPreferenceResId() {
		return R.xml.my_preferences;
	}
	@Override
	public Class<? extends GameOverActivityBase> getGameOverActivityClass() {
		return MyGameOverActivity.class;
	}
	@Override
	public Class<? extends IPauseActivity> getPauseActivityClass() {
		return MyPauseActivity.class;
	}
	@Override
	public String getAppDescName() {
		return getContext().getString(R.string.app_name);
	}
	/**
	 * Both ad getters build a fresh object on each call, pairing the id with the shared default
	 * keywords.
	 */
	@Override
	public AdSenseInfo getAdSenseInfo() {
		return ADSENSE_CHANNEL_ID!=null ? new AdSenseInfo(ADSENSE_CHANNEL_ID, AD_DEFAULT_KEYWORDS) : null;
	}
	@Override
	public AdmobInfo getAdmobInfo() {
		return ADMOB_PUBLISHER_ID!=null ? new AdmobInfo(ADMOB_PUBLISHER_ID, AD_DEFAULT_KEYWORDS) : null;
	}
	@Override
	public Class<? extends AMServiceBase> getAMServiceClass() {
		return MyAMService.class;
	}
	@Override
	public void setDefaultValues() {
		super.setDefaultValues();
	}
	@Override
	public void loadPreferences() {
		super.loadPreferences();
	}
	@Override
	public int getAccelerometerType() { 
		return AccelerometerHelper.ACCELEROMETER_TYPE_H_VALUE;
	}
}
