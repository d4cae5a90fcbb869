/*
 * Settings screen built on the base preference activity; it hands the base this app's info object
 * and supplies the About dialog.
 */
package net.dalrezo.android.papijump;

import android.app.AlertDialog;

import net.dalrezo.android.appbase.AppInfoBase;
import net.dalrezo.android.appbase.PreferenceActivityBase;

/*------------------------------------------------------------------------*/
/**
 * 設定画面アクティビティ
 */
/*------------------------------------------------------------------------*/
public final class MyPreferenceActivity extends PreferenceActivityBase {

	private MyAppInfo appInfo_ = new MyAppInfo(this);
	@Override
	public AppInfoBase getAppInfo() { return appInfo_; }

	@Override
	protected void showAboutDialog() {
		// The message is the description name, one space, then the version string, such as "Papi
		// Jump 1.0"; OK has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this)
		.setTitle("About")
		.setMessage(getAppInfo().getAppDescName() + " " + getAppInfo().getAppVersionString())
		.setPositiveButton("OK", null)
		.show();
	}
}
