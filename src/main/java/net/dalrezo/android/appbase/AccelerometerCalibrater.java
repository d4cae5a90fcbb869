/*
 * Shows a dialog for calibrating the accelerometer's horizontal neutral value. Opening it lazily
 * starts an AccelerometerHelper and an ApfTimer thread, and the timer's tick() drives the helper's
 * filter. Calibrate stores the current filtered reading as the new neutral value, and Reset stores
 * 0. Each button then rewrites the preference, reloads AppInfoBase and reopens the dialog so the
 * new value shows. stop() must be called afterwards to unregister the sensor listener and end the
 * timer thread.
 */
package net.dalrezo.android.appbase;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 加速度センサーの校正処理、及び校正用のダイアログを表示する。
 */
public class AccelerometerCalibrater implements ITimerListener {
	/** AppInfoベースオブジェクトへのリファレンス */
	private AppInfoBase appInfo_;
	
	/** AppInfoベースオブジェクトへのリファレンス */
	public AppInfoBase getAppInfo() {
		return this.appInfo_;
	}
	
	public AccelerometerCalibrater(AppInfoBase inAppInfo) {
		appInfo_ = inAppInfo;
	}
	
	/**
	 * 加速度センサーを起動し、校正ダイアログを表示する。
	 */
	public void showCalibrationDialog() {
		startAccelerometerIfNeed();
		// Always shows a sign and three decimals, e.g. a neutral value of 0.25 is shown as
		// "+0.250".
		String curValue = String.format("%+.3f", getAppInfo().getAccelerometerNeutralH());
	
		String msg = "Current setting: " + curValue + "\n\n" + "Hold your device neutrally, and press 'Calibrate'.";
		
		new AlertDialog.Builder(getAppInfo().getContext())
				.setTitle("Accelerometer")
				.setMessage(msg)
				.setPositiveButton("Calibrate",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// キャリブレートを実行する。
								AccelerometerCalibrater.this.calibrateAccelerometer(false);
								// ダイアログを再度表示する。
								showCalibrationDialog();
							}
				})
				.setNeutralButton("Reset",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 校正値をリセットする。
								AccelerometerCalibrater.this.calibrateAccelerometer(true);
								// ダイアログを再度表示する。
								showCalibrationDialog();
							}
				})
				.setNegativeButton("Done", null)
				.show();
	}
	
	/** 加速度センサー処理。 */
	protected AccelerometerHelper accelerometerHelper_ = null;
	
	/** ロジック呼び出し用のタイマー */
	protected ApfTimer timer_;
	
	/** タイマーのtick間隔(ms) */
	private static final int TICK_INTERVAL = 30;

	/**
	 * アクセロメーターが未起動ならば、初期化と起動を行う。
	 */
	private void startAccelerometerIfNeed() {
		if (accelerometerHelper_ != null) {
			return;
		}
		accelerometerHelper_ = new AccelerometerHelper(getAppInfo());
		// The -4 is the low-pass exponent rather than the preference value: 10^-4 per second with
		// a 30 ms tick gives lpff = 1 - (10^-4)^0.03 ≈ 0.24, so each tick moves the filtered value
		// about a quarter of the way toward the raw reading.
		accelerometerHelper_.start(TICK_INTERVAL, getAppInfo().getAccelerometerType(), -4);
		
		// タイマーを生成/起動する。
		timer_ = new ApfTimer(getAppInfo());
		// The listener and interval are set before the thread starts, so run() skips its
		// stopped-state wait and begins ticking at once.
		timer_.setTimer(this, TICK_INTERVAL);
		new Thread(timer_).start();
	}
	
	/**
	 * 加速度センサーを停止させる。
	 */
	public void stop() {
		if (accelerometerHelper_ != null) {
			accelerometerHelper_.stop();
			accelerometerHelper_ = null;
		}
		if (timer_ != null) {
			timer_.shutdown();
			timer_ = null;
		}
	}
	
	
	/**
	 * アクセロメーターを校正する。
	 */
	private void calibrateAccelerometer(boolean isReset) {
		// Without a running helper there is no filtered reading to store, so the button does
		// nothing.
		if (accelerometerHelper_ == null) {
			return;
		}
		float curAccelX = 0;
		if (! isReset) {
			// 現在のフィルタ済み加速度を新しいニュートラル値とする。
			curAccelX = getAppInfo().getAccelerometerNeutralH() + accelerometerHelper_.getAccelerationFromNeutralH();
		}
		
		PreferenceHelper preferenceHelper = getAppInfo().getPreferenceHelper();
		preferenceHelper.getEditor().putString(AppInfoBase.PREFKEY_ACCELEROMETER_NEUTRAL_X, Float.toString(curAccelX));
		preferenceHelper.commitEditor();
		// 設定値をリロードする。
		getAppInfo().loadPreferences();
	}
	
	/*
	 * ここから、タイマーから呼ばれる。
	 */

	@Override
	public void render() {
		// nothing
	}

	@Override
	public void tick() {
		// Runs on the timer thread every 30 ms; after stop() clears the helper, a late tick does
		// nothing.
		if (accelerometerHelper_ != null) {
			accelerometerHelper_.tick();
		}
	}
}
