/*
 * Shows the pause screen as a dialog-style activity with an info icon. Its resume and quit buttons
 * are wired with RESULT_CANCELED and RESULT_FIRST_USER, so the caller can tell the two choices
 * apart by result code.
 */
package net.dalrezo.android.papijump;

import android.view.Window;

import net.dalrezo.android.appbase.AppInfoBase;

/*------------------------------------------------------------------------*/
/**
 * ポーズ画面処理アクティビティ(イベント処理)
 */
/*------------------------------------------------------------------------*/
public final class MyPauseActivity extends android.app.Activity implements net.dalrezo.android.appbase.IPauseActivity {

	private MyAppInfo appInfo_ = new MyAppInfo(this);
	public AppInfoBase getAppInfo() { return appInfo_; }

	/*
	 * Activity
	 */

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ボリューム制御はメディア系をコントロールする
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

		// requestWindowFeature must come before setContentView, and the icon can only be set after
		// it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		setContentView(R.layout.my_pause_activity);
		getWindow().setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);

		//ボタンイベントリスナの取り付け
		net.dalrezo.android.appbase.MiscUtil.attachActivityCloseEventOnClickView(this, R.id.resumeButton, android.app.Activity.RESULT_CANCELED);
		net.dalrezo.android.appbase.MiscUtil.attachActivityCloseEventOnClickView(this, R.id.quitButton, android.app.Activity.RESULT_FIRST_USER);
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// The Menu key finishes with RESULT_CANCELED, the same result code given to the resume
		// button.
		if(keyCode == android.view.KeyEvent.KEYCODE_MENU) {			
			setResult(android.app.Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		else {
			return super.onKeyUp(keyCode, event);
		}
	}

}
