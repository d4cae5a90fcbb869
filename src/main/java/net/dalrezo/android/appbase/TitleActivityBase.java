/*
 * Base title screen: onCreate loads preferences, applies the orientation and routes volume keys to
 * music, and onDestroy tears down the app info. It also offers a dialog for devices without an
 * accelerometer and a startGame helper that launches the game activity for a level.
 */
package net.dalrezo.android.appbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

abstract public class TitleActivityBase extends Activity
{
    abstract public AppInfoBase getAppInfo();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getAppInfo().loadPreferences();
		this.getAppInfo().setScreenOrientation(this);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The app info's destroy runs each time this activity is destroyed.
		this.getAppInfo().destroy();
	}
	
	protected void showNoAccelerometerMessage() {
		new AlertDialog.Builder(this)
		.setTitle("Sorry")
		.setMessage("Currently this game requires an accelerometer to play, which your device doesn't have.")
		.setPositiveButton("Force Start", null)
		.setNeutralButton("Check New Version", new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				TitleActivityBase.this.getAppInfo().webJump(AppInfoBase.WebTarget_CheckNewVersion);
			}
		})
		.show();
	}
	
	protected void startGame(int levelId, Class<? extends GameActivityBase> gameActivityClass) {
		// 最初にhiscoreのファイルを作っておく
		final LevelScores ls = new LevelScores(this.getAppInfo(), levelId);
		ls.load();
		ls.save();
		
		Intent intent = new Intent(TitleActivityBase.this, gameActivityClass);
		// The game activity must read the level id under this same "current_level_id" key.
		intent.putExtra("current_level_id", levelId);
		TitleActivityBase.this.startActivity(intent);
	}
}
