/*
 * Low-pass filters the accelerometer's X axis. The sensor callback only records the latest raw
 * value, and tick(), called from a timer at the interval given to start(), blends it into the
 * filtered value. getAccelerationFromNeutralH() reports that filtered value as an offset from the
 * neutral value stored in AppInfoBase. With type NONE, start() registers nothing and tick() and
 * stop() return at once.
 */
package net.dalrezo.android.appbase;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

/**
 * 加速度センサーの処理を行う。
 */
public final class AccelerometerHelper implements SensorListener {
	/** このクラスのデバッグTAG用文字列 */
	public static final String TAG = AccelerometerHelper.class.getSimpleName();
	
	/** 加速度センサーを利用しない場合 */
	public static final int ACCELEROMETER_TYPE_NONE = 0;
	/** 加速度センサーを横方向に仮定した場合に利用する場合 */
	public static final int ACCELEROMETER_TYPE_H_VALUE = 1;

	/** AppInfoオブジェクトへのリファレンス */
	private AppInfoBase appInfo_;
	/** AppInfoオブジェクトへのリファレンス */
	public AppInfoBase getAppInfo() { return appInfo_; }
	
	public AccelerometerHelper(AppInfoBase inAppInfo) {
		appInfo_ = inAppInfo;
	}
	
	/** 生の加速度 */
	private float rawAccX_ = 0;
	/** フィルタリングされた加速度 */
	private float filteredAccX_ = 0;
	/** LPFフィルタ係数 */
	private float lpff_ = 0;

	/** 0:利用しない。1:端末をX方向で横向きとしたセンサーの利用 */
	private int type_ = ACCELEROMETER_TYPE_NONE;
	
	/*
	 * Listener実装。センサーの値が変更された場合。
	 */
	
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			if (values.length >= 0) {
				rawAccX_ = values[0];
			}
		}
	}
	
	/**
	 * 加速度センサーの利用を開始する。
	 * @param tickInterval tick()が呼ばれる間隔(ms)。
	 */
	public void start(int tickInterval) {
		start(tickInterval,
				getAppInfo().getAccelerometerType(), getAppInfo().getAccelerometerLPF());
	}
	
	/**
	 * 加速度センサーの利用を開始する。
	 * @param tickInterval tick()が呼ばれる間隔(ms)。
	 * @param accelerometerType 0:利用しない。1:端末をX方向で横向きとしたときのセンサーの利用
	 * @param accelerometerLPF ローパスフィルター係数を決定する値。
	 */
	public void start(int tickInterval, int accelerometerType, float accelerometerLPF) {
		// The type is stored before the early return so that stop() and tick() also know the
		// sensor was never registered.
		type_ = accelerometerType;
		
		if (type_ == ACCELEROMETER_TYPE_NONE) {
			return;
		}
		
		// Seeding both values with the neutral value makes the offset start at 0 instead of
		// ramping from an arbitrary 0 reading.
		rawAccX_ = filteredAccX_ = appInfo_.getAccelerometerNeutralH();
		
		// LPFフィルタ係数を計算する。
		double lpffPerSec = Math.pow(10.0, accelerometerLPF);
		// lpff = 1 - (10^LPF)^(interval/1000). With the default LPF -10 and a 30 ms tick:
		// (10^-10)^0.03 = 10^-0.3 ≈ 0.5, so lpff ≈ 0.5. A more negative LPF gives an lpff nearer 1
		// (faster response), and LPF 0 gives 0, which freezes the filtered value.
		lpff_ = (float) (1 - Math.pow(lpffPerSec, tickInterval / 1000.0));
		getAppInfo().logD(TAG, "lpff: " + lpff_);

		// アクセロメーターのイベント監視を開始する。
		int rate = getAppInfo().getAccelerometerSamplingDelay();
		// The rate is the 0–3 sampling-delay preference, passed straight through as the
		// SensorManager rate.
		getSensorManager().registerListener(
				this,
				SensorManager.SENSOR_ACCELEROMETER,
				rate);
	}
	
	/**
	 * アクセロメーターのイベント監視を終了する。
	 */
	public void stop() {
		if (type_ == ACCELEROMETER_TYPE_NONE) {
			return;
		}
		getSensorManager().unregisterListener(this);
	}

	/**
	 * SensorManagerを返す。
	 */
	public SensorManager getSensorManager() {
		return (SensorManager)getAppInfo().getContext().getSystemService(Context.SENSOR_SERVICE);
	}
	
	/*
	 * タイマーから呼ばれる。
	 */
	
	public void tick() {
		if (type_ == ACCELEROMETER_TYPE_NONE) {
			return;
		}
		
		// Exponential moving average, e.g. lpff 0.5, raw 2 and filtered 0 give a new filtered
		// value of 1.
		filteredAccX_ = rawAccX_ * lpff_ + filteredAccX_ * (1 - lpff_);
	}
	
	/**
	 * ニュートラル無傾斜状態の基準値からの加速度を返す。
	 * @return ニュートラル無傾斜状態の基準値からの加速度
	 */
	public float getAccelerationFromNeutralH() {
		// The neutral value is read at call time, so reloading preferences shifts the result
		// immediately.
		return filteredAccX_ - appInfo_.getAccelerometerNeutralH();
	}
	
	/**
	 * 端末に加速度センサーが配置されているかを返す。
	 * @return true 加速度センサーの配置あり
	 */
	public boolean hasAccelerometer() {
		SensorManager sensorManager =
			(SensorManager) appInfo_.getContext().getSystemService(Context.SENSOR_SERVICE);
		// getSensors() returns a bitmask; the accelerometer is present when its bit is set.
		return (sensorManager.getSensors() & SensorManager.SENSOR_ACCELEROMETER) != 0;
	}
}
