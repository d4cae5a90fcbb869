/*
 * Base settings screen that a subclass ties to its app by supplying getAppInfo. onCreate loads
 * stored preferences, applies the screen orientation, creates an accelerometer calibrater and
 * inflates the preference XML whose resource id the app info gives. Taps on preferences are routed
 * by key through onPreferenceItemClick, which opens dialogs, jumps to web pages or closes the
 * screen. The calibrater is stopped whenever the screen pauses, and the Menu key closes the
 * screen.
 */
package net.dalrezo.android.appbase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

abstract public class PreferenceActivityBase extends PreferenceActivity {

	/**
	 * The preference XML must use these keys for its items to be handled by onPreferenceItemClick.
	 * Any other key falls through to the platform handling.
	 */
	public static final String PREFKEY_MENU_SHOW_HISCORE_RANKING = "menu_show_hiscore_ranking" ;
	public static final String PREFKEY_MENU_CALIBRATE_ACCELEROMETER = "menu_calibrate_accelerometer" ;
	public static final String PREFKEY_MENU_RESUBMIT_LATEST_SCORES = "menu_resubmit_latest_scores" ;
	public static final String PREFKEY_MENU_RESET_SETTINGS = "menu_reset_settings" ;
	public static final String PREFKEY_MENU_ABOUT = "menu_about" ;	
	public static final String PREFKEY_MENU_BACK = "menu_back" ;	
	
	public static final String TAG = PreferenceActivityBase.class.getSimpleName();

	/**
	 * Labels each recent score with its month, day, hour and minute, with no year.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd HH:mm"); 
	abstract public AppInfoBase getAppInfo();
	
	private AccelerometerCalibrater accelerometerCalibrater_;
	/**
	 * Goes through getAppInfo each time, so the subclass must return a ready instance by the time
	 * onCreate runs.
	 */
	public Context getContext() { return this.getAppInfo().getContext(); }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.getAppInfo().loadPreferences();
		this.getAppInfo().setScreenOrientation(this);
		
		this.accelerometerCalibrater_ = new AccelerometerCalibrater(this.getAppInfo());
		
		addPreferencesFromResource(this.getAppInfo().getPreferenceResId());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The calibrater is created in onCreate, which always runs before onPause, so it is set
		// here.
		this.accelerometerCalibrater_.stop();
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// A null preference or one without a key goes straight to the platform handling. A key
		// that onPreferenceItemClick reports as handled returns true and skips that handling.
		boolean done = false;
		if(preference != null) {
			final String prefkey = preference.getKey();
			if(prefkey != null) {
				done = onPreferenceItemClick(preference, prefkey);
			}
		}
		if(done) return true;
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	/**
	 * Returns true only when the key was fully handled. Subclasses can override it, handle their
	 * own keys and call super for the rest. The sound-effect case leaves done false, so the
	 * platform still processes that checkbox tap after the warning appears.
	 */
	public boolean onPreferenceItemClick(Preference preference, String prefkey) {
		boolean done = false;
		if(prefkey.equals(PREFKEY_MENU_ABOUT)) {
			this.showAboutDialog();
			done = true;
		} else if(prefkey.equals(PREFKEY_MENU_RESET_SETTINGS)) {
			this.showResetSettingsDialog();
			done = true;
		} else if(prefkey.equals(PREFKEY_MENU_CALIBRATE_ACCELEROMETER)) {
			this.accelerometerCalibrater_.showCalibrationDialog();
			done = true;
		} else if(prefkey.equals(AppInfoBase.PREFKEY_SOUND_EFFECT_ENABLE) && this.isWarnSoundEffect()) {
			// The cast requires that the sound-effect key belongs to a CheckBoxPreference in the
			// XML. Otherwise it throws ClassCastException.
			CheckBoxPreference cbp = (CheckBoxPreference)preference;
			// The platform toggles the checkbox before it reaches the tree click, so the warning
			// shows when sound effects are switched on.
			if(cbp.isChecked()) {
				this.showWarnSoundEffectDialog();
			}
		} else if(prefkey.equals(PREFKEY_MENU_SHOW_HISCORE_RANKING)) {
			this.getAppInfo().webJump(AppInfoBase.WebTarget_HighScoreRanking, this.getAppInfo().getCurrentLevelId());
			done = true;
		} else if(prefkey.equals(PREFKEY_MENU_RESUBMIT_LATEST_SCORES)) {
			this.showResubmitLatestScoresDialog();
			done = true;
		} else if(prefkey.equals(PREFKEY_MENU_BACK)) {
			this.finish();
			done = true;
		}
		return done;
	}
	/**
	 * Subclasses return false to suppress the sound warning. The about dialog does nothing unless
	 * a subclass overrides it.
	 */
	protected boolean isWarnSoundEffect() { return true; }
	protected void showAboutDialog() { }
	
	private void showResubmitLatestScoresDialog() {
		// Uses the current level's name in the title, loads that level's stored scores and offers
		// its recent ones as a single-choice list. With no recent scores, it shows a plain message
		// instead.
		final LevelInfo linfo = this.getAppInfo().getCurrentLevelInfo();
		String dtitle = "Latest Scores";
		if(linfo.getName() != null) {
			dtitle += " of " + linfo.getName();
		}
		final LevelScores ls = new LevelScores(this.getAppInfo(), linfo.getLevelId());
		ls.load();
		final ArrayList<LevelScores.LevelScoreElem> rss = ls.getRecentScores();
		// A one-element array lets the anonymous listeners record the choice. It starts at 0,
		// matching the preselected first item, so pressing Submit without touching the list sends
		// the first score.
		final int[] currentChoiceIndex = new int[1];
		if(rss.size() > 0) {
			String[] labels = new String[rss.size()];
			for(int i=0, num=rss.size(); i < num; i++) {
				final LevelScores.LevelScoreElem lse = rss.get(i);
				// A score of 1200 gives "1200 pts." followed on a new line by its time in
				// parentheses.
				labels[i] = lse.score + " pts.\n(" + DATE_FORMAT.format(new Date(lse.timeMs)) + ")";
			}
			new AlertDialog.Builder(this)
			.setTitle(dtitle)
			.setSingleChoiceItems(labels, 0, new OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					currentChoiceIndex[0] = whichButton;
				}
			})
			.setPositiveButton("Submit", new OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					int i = currentChoiceIndex[0];
					PreferenceActivityBase.this.getAppInfo().logD(PreferenceActivityBase.TAG, "Submit #" + i);
					final LevelScores.LevelScoreElem lse = rss.get(i);
					// Submits the chosen score with its original recorded time and the level id,
					// not the current time.
					PreferenceActivityBase.this.getAppInfo().webSubmitScore(lse.score, new Date(lse.timeMs), linfo.getLevelId());
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
		} else {
			new AlertDialog.Builder(this)
			.setTitle(dtitle)
			.setMessage("No recent scores")
			.setPositiveButton("OK", null)
			.show();
		}
	}
	
	protected void showWarnSoundEffectDialog() {
		new AlertDialog.Builder(this)
		.setTitle("Information")
		.setMessage("Currently, sounds sometimes delay or aren't played. And a speaker's noise may affect an accelerometer. \nTurn off the sound effects if the game doesn't work correctly.")
		.setPositiveButton("OK", null)
		.show();
	}
	
	protected void showResetSettingsDialog() {
		new AlertDialog.Builder(this)
		.setTitle("Confirmation")
		.setMessage("Are you sure to reset all the settings to default values?")
		.setPositiveButton("OK", new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Preferences are reset before the restart, and the same intent is reused so the
				// new screen receives the same extras.
				PreferenceActivityBase.this.getAppInfo().resetAllPreferences();
				// 設定画面を作り直すためにActivityを再起動する
				Intent intent = PreferenceActivityBase.this.getIntent();
				PreferenceActivityBase.this.finish();
				PreferenceActivityBase.this.startActivity(intent);
			}
		})
		.setNegativeButton("Cancel", null)
		.show();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean done = false;
		switch (keyCode) {
		// The Menu key closes the screen, and every other key goes to the default handling.
		case KeyEvent.KEYCODE_MENU:
			done = true;
			this.finish();
			break;
		}
		if(done) return true;
		return super.onKeyUp(keyCode, event);
	}

}
