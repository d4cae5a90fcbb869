/*
 * Holds an app's shared settings and helpers. Preference values are cached in fields, and
 * subclasses supply game-specific values such as the web URL, secret, game ID, level list and
 * activity classes. setDefaultValues() registers defaults and loadPreferences(), which must not
 * run from the constructor, copies stored values into the fields. The getters return those cached
 * copies until the next reload. The web methods join request fields with the secret, take a CRC32
 * of that text and open the resulting URL through an ACTION_VIEW intent.
 */
package net.dalrezo.android.appbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.Date;

import net.dalrezo.android.appbase.announce.AMServiceBase;
import net.dalrezo.android.appbase.announce.AdSenseInfo;
import net.dalrezo.android.appbase.announce.AdmobInfo;

/**
 * アプリの共通情報。<br/>
 * ※setDefaultValues、loadPreferencesメソッドによりハードコードされた
 * デフォルト値を要求する。
 */
public abstract class AppInfoBase {
	/** このクラスのデバッグTAG用文字列 */
	public static final String TAG = AppInfoBase.class.getSimpleName();

	/** Androidという（サイト管理上の）定数。 */
	public static final int TERMINAL_TYPE_ANDROID = 1;

	/** Webジャンプ先のコード。 */
	public static final int WebTarget_HowToPlay_FromTitle = 1;
	/**
	 * These codes are passed to webJump and sent as the tgt parameter and as a field of the hashed
	 * text.
	 */
	public static final int WebTarget_OtherGames_FromTitle = 2;
	public static final int WebTarget_OtherGames_FromGameOver = 3;
	public static final int WebTarget_HighScoreRanking = 4;
	public static final int WebTarget_CheckNewVersion = 5;
	
	/** サウンド有効設定のPrefキー。 */
	public static final String PREFKEY_SOUND_EFFECT_ENABLE = "sound_effect_enable";
	
	/** 各メディアからの広告有効化設定のPrefキー。 */
	public static final String PREFKEY_ENABLE_THIRD_PARTY_BANNERS = "enable_third_party_banners";

	/** 加速度センサーのサンプリング頻度設定のPrefキー */
	public static final String PREFKEY_ACCELEROMETER_SAMPLING_DELAY = "accelerometer_sampling_delay";
	/** 加速度センサーのローパスフィルタ設定のPrefキー */
	public static final String PREFKEY_ACCELEROMETER_LPF = "accelerometer_lpf";
	/** 加速度センサーのニュートラル値設定のPrefキー */
	public static final String PREFKEY_ACCELEROMETER_NEUTRAL_X = "accelerometer_neutral_x";
	/** 描画後の待機時間設定のPrefキー */
	public static final String PREFKEY_WAIT_AFTER_RENDER = "wait_after_render";
	
	/** 現在選択されているレベルIDのPrefキー */
	public static final String PREFKEY_CURRENT_LEVEL_ID = "current_level_id";
	
	/** プリファレンスヘルパ */
	private PreferenceHelper preferenceHelper_ = new PreferenceHelper(this);

	/** プリファレンスヘルパインスタンスを返す。 */
	public final PreferenceHelper getPreferenceHelper() {
		return preferenceHelper_;
	}

	/**
	 * 各SharedPreferenceの内容をデフォルト値に修正する。
	 */
	public void resetAllPreferences() {
		preferenceHelper_.resetAll();
	}
	
	/** サウンド処理の有効フラグ */
	private boolean soundEnable_;
	
	/** アクセロメーターの測定間隔。0:fastest, 1:game, 2:normal, 3:UI */
	private int accelerometerDelay_;
	
	/** 加速度センサーのローパスフィルタの強度 */
	private float accelerometerLPF_;

	/** ニュートラル無傾斜状態のX方向加速度 */
	private float accelerometerNeutralX_;
	
	/** 各メディアからの広告表示のオン・オフ */
	private boolean enableThirdPartyBanners_;

	/** 描画後の待機時間（ミリ秒） */
	private int waitAfterRender_;
	
	/** 現在のレベルID。 */
	private int currentLevelId_;
	
	/** イベントをサービスへの送信に利用する。 */
	private ServiceBinder<AMServiceBase.LocalBinder> amServiceBinder_ = new ServiceBinder<AMServiceBase.LocalBinder>(this);
	
	/**
	 * The binder is built with this object at construction and released in destroy().
	 */
	public ServiceBinder<AMServiceBase.LocalBinder> getAmServiceBinder() {
		return amServiceBinder_;
	}
	
	/** コンテキスト */
	private Context context_;	
	public Context getContext() {
		return context_;
	}
	
	public AppInfoBase(Context inContext) {
		context_ = inContext;
	}

	/**
	 * サウンド処理の有効フラグを返す。
	 */
	public boolean isPlaySound() {
		return soundEnable_;
	}
	
	/**
	 * 描画後の待機時間（ミリ秒）を返す。
	 */
	public int getWaitAfterRender() {
		return waitAfterRender_;
	}

	/**
	 * アクセルセンサーのサンプリング頻度を返す。<br/>
	 * @return 0:fastest, 1:game, 2:normal, 3:UI
	 */
	public int getAccelerometerSamplingDelay() {
		return accelerometerDelay_;
	}
	
	/**
	 * ニュートラル無傾斜状態のX方向加速度を返す。
	 */
	public float getAccelerometerNeutralH() {
		return accelerometerNeutralX_;
	}
	
	/**
	 * 加速度センサーのローパスフィルタの強度を返す。
	 */
	public float getAccelerometerLPF() {
		return accelerometerLPF_;
	}

	/**
	 * 各メディアからの広告表示のオン・オフ設定処理フラグを返す。
	 */
	public boolean isEnableThirdPartyBanners() {
		return enableThirdPartyBanners_;
	}
	
	/**
	 * 現在選択されている、又は直前に選択されていたレベルIDを返す。
	 */
	public int getCurrentLevelId() {
		return currentLevelId_;
	}

	/**
	 * 現在選択されている、又は直前に選択されていたレベル情報を返す。
	 */
	public LevelInfo getCurrentLevelInfo() {
		// Resolves the cached ID through the subclass's level list.
		return getLevelList().getLevelInfoById(currentLevelId_);
	}

	/**
	 * レベルIDの設定時に利用する。
	 */
	public void setCurrentLevelId(int inValue) {
		// Writes and commits only when the ID actually changes. The value is stored as a string
		// like the other numeric preferences, so loadPreferences can read it back with
		// getStringAsInt.
		if (currentLevelId_ != inValue) {
			currentLevelId_ = inValue;
			getPreferenceHelper().putStringAndCommit(AppInfoBase.PREFKEY_CURRENT_LEVEL_ID, Integer.toString(inValue));
		}
	}

	/**
	 * デバッグモードの場合のみデバッグログを出力する。
	 */
	public void logD(String tag, String text) {
		// isDebugMode() is supplied by the subclass, so logging depends on it.
		if (isDebugMode()) {
			Log.d(tag, text);
		}
	}
	
	/**
	 * 各preference値のデフォルト値を設定する。
	 */
	public void setDefaultValues() {
		PreferenceHelper helper = getPreferenceHelper();

		helper.setDefaultBoolean(PREFKEY_SOUND_EFFECT_ENABLE, false);
		helper.setDefaultBoolean(PREFKEY_ENABLE_THIRD_PARTY_BANNERS, true);
		// Numeric settings are stored as strings, matching the getStringAsInt/getStringAsDouble
		// reads in loadPreferences.
		helper.setDefaultString(PREFKEY_ACCELEROMETER_SAMPLING_DELAY, "0");
		// LPF -10 with a 30 ms tick gives an lpff of about 0.5 in AccelerometerHelper.start.
		helper.setDefaultString(PREFKEY_ACCELEROMETER_LPF, "-10");
		helper.setDefaultString(PREFKEY_ACCELEROMETER_NEUTRAL_X, "0");
		helper.setDefaultString(PREFKEY_WAIT_AFTER_RENDER, "0");
		
		helper.setDefaultString(PREFKEY_CURRENT_LEVEL_ID, Integer.toString(LevelInfo.DEFAULT_LEVEL_ID));
	}
	
	/**
	 * 各preference値をメモリに展開する。<br/>
	 * <br/>
	 * SharedPreferenceに値が設定されている場合はその値を、
	 * そうでない場合は各設定値のデフォルト値を利用する。<br/>
	 * <br/>
	 * ※コンストラクタで呼び出してはいけない。
	 */
	public void loadPreferences() {
		PreferenceHelper helper = getPreferenceHelper();
		helper.setDefaultValues();
		
		soundEnable_ = helper.getBoolean(PREFKEY_SOUND_EFFECT_ENABLE, false);
		enableThirdPartyBanners_ = helper.getBoolean(PREFKEY_ENABLE_THIRD_PARTY_BANNERS, true);
		// Bounded to the 0–3 range documented on getAccelerometerSamplingDelay.
		accelerometerDelay_ = MiscUtil.getMinMax(helper.getStringAsInt(PREFKEY_ACCELEROMETER_SAMPLING_DELAY, 0), 0, 3);
		// The fallback -1000 makes 10^-1000 underflow to 0 in AccelerometerHelper.start, so lpff
		// becomes 1 and the raw reading passes straight through.
		accelerometerLPF_ = (float) helper.getStringAsDouble(PREFKEY_ACCELEROMETER_LPF, -1000);
		accelerometerNeutralX_ = (float) helper.getStringAsDouble(PREFKEY_ACCELEROMETER_NEUTRAL_X, 0);
		// The wait after rendering is bounded to 0–1000 ms.
		waitAfterRender_ = MiscUtil.getMinMax(helper.getStringAsInt(PREFKEY_WAIT_AFTER_RENDER, 0), 0, 1000);
		
		currentLevelId_ = helper.getStringAsInt(PREFKEY_CURRENT_LEVEL_ID, 0);
	}
	
	/**
	 * 利用する加速度センサーの種類を返す。0:利用しない
	 */
	public int getAccelerometerType() {
		// Returning NONE makes AccelerometerHelper.start register no listener, including the one
		// started by AccelerometerCalibrater, unless a subclass overrides this.
		return AccelerometerHelper.ACCELEROMETER_TYPE_NONE;
	}
	
	/**
	 * 端末のスクリーン向きをLandscapeとする場合はtrue。
	 */
	public boolean isLandscapeOrientation() {
		return false;
	}

	/** デバッグモードの場合はtrue */
	public abstract boolean isDebugMode();
	
	/** Webサービスの基底URL文字列を返す。 */
	public abstract String getWebUrl();
	
	/** Web側での秘密の値。CRC計算に使われる。 */
	public abstract String getWebSecretKey();
	
	/** ゲームID */
	public abstract int getGameId();
	
	/**
	 * エミュレータによる実行である場合はtrue。
	 */
	public boolean isEmulator() {
		// Treats the device as an emulator only when MODEL is exactly "sdk" and DEVICE is exactly
		// "generic".
		return Build.MODEL.equals("sdk")
				&& Build.DEVICE.equals("generic");
	}
	
	/**
	 * 端末IDを返す。<br/>
	 * 取得できない場合は空文字を返す。<br/>
	 * デバッグモードの場合は "_emulator"を返す。
	 */
	public String getTerminalId() {
		String result = Settings.System.getString(getContext().getContentResolver(),
		        Settings.Secure.ANDROID_ID);

		// A missing ID becomes "_emulator" in debug mode or an empty string otherwise, so the URL
		// and hash never contain "null".
		if (result == null) {
			if (isDebugMode()) {
				result = "_emulator";
			} else {
				result = "";
			}
		}
		return result;
	}
	
	/**
	 * アプリのパッケージ名。
	 */
	public abstract String getAppPackageName();

	/**
	 * アプリの説明用の名前。
	 */
	public abstract String getAppDescName();

	/**
	 * アプリのバージョン文字列を返す。
	 */
	public String getAppVersionString() {
		String result = getPackageInfo().versionName;
		// A null versionName becomes "", which keeps "null" out of the hashed text and the URL.
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	private PackageInfo getPackageInfo() {
		// Left null when the package name is not found; the exception is only printed.
		PackageInfo result = null;
		try {
			PackageManager manager = getContext().getPackageManager();
			result = manager.getPackageInfo(getAppPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 日付からDBに入れる数値を生成する。Longのミリ秒を秒に置き換える。
	 */	
	private static long getDateParam(Date inValue) {
		// Integer division truncates, e.g. 12345 ms becomes 12 seconds.
		return inValue.getTime() / 1000;
	}
	
	/**
	 * 設定画面のpreference XMLのリソースIDを返す。
	 */
	public abstract int getPreferenceResId();
	
	/** 端末の機種名とビルド番号から、最大64文字の端末名を作る。 */
	private String getTerminalNameString() {
		// E.g. MODEL "X1" and INCREMENTAL "123" give "X1 Vi123"; a missing part becomes "".
		String result = (Build.MODEL != null ? Build.MODEL : "") + " Vi"
				+ (Build.VERSION.INCREMENTAL != null ? Build.VERSION.INCREMENTAL : "");
		// Longer names are cut to their first 64 characters.
		if (result.length() > 64) {
			result = result.substring(0, 64);
		}
		return result;
	}
	
	/** 最近のスコアのリスト数。0の場合は利用しない。 */
	public int getRecentScoresMaxNum() { return 3; }

	/** 上位スコアのリスト数。0の場合は利用しない。 */
	public int getHighScoresMaxNum() { return 0; }

	/** AdSenseの利用に関するデータを返す。利用しない場合はnull。 */
	public AdSenseInfo getAdSenseInfo() { return null; }
	
	/** Admobの利用に関するデータを返す。利用しない場合はnull。 */
	public AdmobInfo getAdmobInfo() { return null; }
	
	/** 当該サービス実装クラスを返す。 */
	public abstract Class<? extends AMServiceBase> getAMServiceClass();
	
	/** ポーズ画面の実装クラスを返す。 */
	public abstract Class<? extends IPauseActivity> getPauseActivityClass();

	/** ゲームオーバー画面の実装クラスを返す。 */
	public abstract Class<? extends GameOverActivityBase> getGameOverActivityClass();
	
	/** ゲームにおけるレベルリストを所得するためのオブジェクト。対象ゲームが実装するクラスを返す。 */
	public abstract LevelListBase getLevelList();
	
	/** Webへのジャンプ処理 */
	public void webJump(int webTarget) {
		// Level ID 0 means no level, and both the hash and the URL then omit it.
		webJump(webTarget, 0);
	}
	public void webJump(int webTarget, int levelId) {
		String v = getAppVersionString();
		String tid = getTerminalId();
		long dt = getDateParam(new Date());
		// Hashed text is gameId,version,terminalId,seconds,secret,target, then ",levelId" when
		// nonzero, then ",tt1". The URL must carry the same values for the ha parameter to match.
		String hashTarget =
			getGameId() + "," + v + "," + tid + "," + dt + "," + getWebSecretKey()
			+ "," + webTarget;
		if (levelId != 0) {
			hashTarget += "," + levelId;
		}
		hashTarget += ",tt" + TERMINAL_TYPE_ANDROID;
		long ha = MiscUtil.calcCrc32(hashTarget);
		
		// The secret goes into the hashed text but never into the URL; only its CRC32 result ha is
		// sent.
		String url =
			getWebUrl() + "cmd/jump?gid=" + getGameId()
			+ "&v=" + MiscUtil.urlencode(v)
			+ "&tid=" + MiscUtil.urlencode(tid)
			+ "&dt=" + dt
			+ "&tgt=" + webTarget
			+ "&ha=" + ha
			+ "&tt=" + TERMINAL_TYPE_ANDROID
			+ "&tn=" + MiscUtil.urlencode(getTerminalNameString());
		if (levelId != 0) {
			url += "&lid=" + levelId;
		}
		
		logD(TAG, "url: " + url);
		Intent newIntent =
			new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
		getContext().startActivity(newIntent);
	}
	
	/** スコアをWeb側へ送信するURLを開く。 */
	public void webSubmitScore(int score, Date nowDate, int levelId) {
		String v = getAppVersionString();
		String tid = getTerminalId();
		long dt = getDateParam(nowDate);
		// Field order differs from webJump: level ID follows the version and the score comes last.
		String hashTarget =
			getGameId() + "," + v + "," + levelId + "," + tid
			+ "," + dt + "," + getWebSecretKey() + "," + score;
		hashTarget += ",tt" + TERMINAL_TYPE_ANDROID;
		long ha = MiscUtil.calcCrc32(hashTarget);
		
		String url =
			getWebUrl() + "cmd/postSc?gid=" + getGameId()
			+ "&v=" + MiscUtil.urlencode(v)
			+ "&lid=" + levelId
			+ "&tid=" + MiscUtil.urlencode(tid)
			+ "&dt=" + dt
			+ "&sc=" + score
			+ "&ha=" + ha
			+ "&tt=" + TERMINAL_TYPE_ANDROID
			+ "&tn=" + MiscUtil.urlencode(getTerminalNameString());
		
		logD(TAG, "url: " + url);
		Intent newIntent =
			new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
		getContext().startActivity(newIntent);		
	}
	
	/**
	 * サウンド設定に応じて、サウンドのストリームの出力先を設定する。
	 */
	public void setVolumeControlStream(Activity targetActivity) {
		// Integer.MIN_VALUE is the platform's default-stream value, so with sound off the volume
		// keys no longer target the music stream.
		if (isPlaySound()) {
			targetActivity.setVolumeControlStream(
					AudioManager.STREAM_MUSIC);
		} else {
			targetActivity.setVolumeControlStream(
					Integer.MIN_VALUE);
		}
	}
	
	/**
	 * 画面の向きを設定する。
	 */
	public void setScreenOrientation(Activity targetActivity) {
		// Only portrait or landscape is requested; the base class always returns false, giving
		// portrait.
		if (isLandscapeOrientation()) {
			targetActivity.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			targetActivity.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * URLを元にWeb画面を開く。
	 */
	public void openUrl(String url) {
		logD(TAG, "url: " + url);
		Intent newIntent =
			new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getContext().startActivity(newIntent);
	}

	/**
	 * このアプリケーションの処理の終了処理を行う。
	 */
	public void destroy() {
		// Releases the service binder created at construction.
		amServiceBinder_.destroy();
	}
	
	/** アナウンス取得用のコマンドURLを返す。 */
	public String getAmCmdUrl() {
		String v = getAppVersionString();
		String tid = getTerminalId();
		long dt = getDateParam(new Date());
		// Same scheme as webJump but without a target or level ID:
		// gameId,version,terminalId,seconds,secret,tt1.
		String hashTarget =
			getGameId() + "," + v + "," + tid
			+ "," + dt + "," + getWebSecretKey();
		hashTarget += ",tt" + TERMINAL_TYPE_ANDROID;
		long ha = MiscUtil.calcCrc32(hashTarget);

		String url =
			getWebUrl() + "cmd/announce?gid=" + getGameId()
			+ "&v=" + MiscUtil.urlencode(v)
			+ "&tid=" + MiscUtil.urlencode(tid)
			+ "&dt=" + dt
			+ "&ha=" + ha
			+ "&tt=" + TERMINAL_TYPE_ANDROID
			+ "&tn=" + MiscUtil.urlencode(getTerminalNameString());
		// Returned rather than opened, unlike webJump and webSubmitScore.
		return url;
	}
}
