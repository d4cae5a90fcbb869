/*
 * Title screen. It picks a portrait or landscape layout, fills the level spinner from the app's
 * level list, and wires buttons to start the game, open web pages or open the preference screen.
 * Before the game starts or preferences open, the spinner position is turned into a level id and
 * stored as the current level, so both see the selection. It warns when no accelerometer is found,
 * and it starts the download service on every onStart.
 */
package net.dalrezo.android.papijump;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import net.dalrezo.android.appbase.AccelerometerHelper;
import net.dalrezo.android.appbase.AppInfoBase;
import net.dalrezo.android.appbase.LevelInfo;
import net.dalrezo.android.appbase.LevelListBase;
import net.dalrezo.android.appbase.TitleActivityBase;

/*------------------------------------------------------------------------*/
/**
 * タイトル画面アクティビティ
 */
/*------------------------------------------------------------------------*/
public final class MyTitleActivity extends TitleActivityBase {

	public static final String TAG = MyTitleActivity.class.getSimpleName();

	private MyAppInfo appInfo_ = new MyAppInfo(this);
	@Override
	public MyAppInfo getAppInfo() { return appInfo_; }

	/*
	 * Activity
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!getAppInfo().isLandscapeOrientation()) {
			setContentView(R.layout.my_title_activity_portrait);
		}
		else {
			setContentView(R.layout.my_title_activity_landscape);
		}

		if(getAppInfo().isDebugMode()) {
			Button b = (Button)findViewById(R.id.startGameButton);
			// In debug mode the start button's label gets a marker appended.
			b.setText(b.getText()+"[DBG]");
		}

		/* セッティング */
		setupSimpleLevelSpinner((android.widget.Spinner)findViewById(R.id.levelSpinner), R.layout.level_spinner_item);

		// touchLayout looks up views, so it must run after setContentView.
		touchLayout();

		/* イベントリスナ */
		//タイトルボタン
		findViewById(R.id.startGameButton).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View view) {
				// The level id passed here has already been stored as the current level by
				// updateCurrentLevelIdFromSpinner.
				startGame(updateCurrentLevelIdFromSpinner(),MyGameActivity.class);
			}
		});

		//ヘルプ
		findViewById(R.id.helpButton).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View view) {
				getAppInfo().webJump(AppInfoBase.WebTarget_HowToPlay_FromTitle);
			}
		});

		findViewById(R.id.otherGamesButton).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View view) {
				getAppInfo().webJump(AppInfoBase.WebTarget_OtherGames_FromTitle);
			}
		});

		//オプション
		findViewById(R.id.toolsButton).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View view) {
				showPreferenceActivity();
			}
		});

		// The game reads its horizontal speed from the accelerometer, so a device without one gets
		// a notice.
		if(!new AccelerometerHelper(getAppInfo()).hasAccelerometer()) {
			showNoAccelerometerMessage();
		}
	}	

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the title becomes visible again, so this call repeats on every
		// return from the game or preferences.
		MyAMService.startDownload(getAppInfo(), MyAMService.class);
	}

	/*--------------------------------*/
	protected void touchLayout() {
		// Get an instance of WindowManager
		android.view.WindowManager windowManager =  getWindowManager();
		android.view.Display display = windowManager.getDefaultDisplay();

		//タイトルのレイアウト調整
		android.view.View topLayout = findViewById(R.id.topLayout);
		// The top layout is made at least as tall as the display minus 32 pixels.
		topLayout.setMinimumHeight(display.getHeight()-32);
		if(!getAppInfo().isLandscapeOrientation()) {
			View titleLogoImage = findViewById(R.id.titleLogoImage);
			// Sets the logo height in proportion to the display width. Example: width 320 gives
			// 300*86/300 = 86; it is never less than 32.
			titleLogoImage.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					Math.max(32, (display.getWidth()-20)*86/300)
					));
		}	
	}

	protected void setupSimpleLevelSpinner(android.widget.Spinner spinner, int spinnerItemResId) {

		// The field is stored even when null, so updateCurrentLevelIdFromSpinner can fall back to
		// kLevel_Normal.
		levelSpinner_ = spinner;
		if(levelSpinner_ != null) {
			/* 単純なスピナー設定ルーチン。 */

			LevelListBase lvls = getAppInfo().getLevelList();

			String[] data = new String[lvls.getSize()];
			for(int i = 0; i < data.length; ++i) {
				String name = lvls.getLevelInfoByIndex(i).getName();
				// Null names become empty strings, so every adapter entry has text.
				data[i] = (name != null) ? name : "";
			}

			android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(this, spinnerItemResId, data);
			// The dropdown layout is set only for three or fewer levels; longer lists keep the
			// adapter's default dropdown view.
			if(data.length <= 3){
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
			levelSpinner_.setPrompt("Select a level");
			levelSpinner_.setAdapter(adapter);

			LevelInfo lvli = getAppInfo().getCurrentLevelInfo();
			if(lvli != null) {
				// Shows the stored current level as the selection, using its index in the level
				// list.
				levelSpinner_.setSelection(lvli.getLevelIndex());
			}

		}
	}

	protected int updateCurrentLevelIdFromSpinner() {

		// kLevel_Normal is returned when there is no spinner.
		int lvlid = MyLevelList.kLevel_Normal;
		if(levelSpinner_ != null) {
			// Spinner positions match level list indexes, because the adapter data was built in
			// list order.
			int index = levelSpinner_.getSelectedItemPosition();
			LevelListBase lvls = getAppInfo().getLevelList();
			LevelInfo lvli = lvls.getLevelInfoByIndex(index);
			lvlid = lvli.getLevelId();
			getAppInfo().setCurrentLevelId(lvlid);
		}

		return lvlid;
	}

	// プレファレンス画面表示
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU) {			
			showPreferenceActivity();
			return true;
		}
		else {
			return super.onKeyUp(keyCode, event);
		}
	}

	protected void showPreferenceActivity() {

		// Stores the selected level first, so the preference screen sees the current choice.
		updateCurrentLevelIdFromSpinner(); //レベル設定をもっていく

		Intent intent = new Intent(this,MyPreferenceActivity.class);
		startActivity(intent);
	}

	/**
	 * Null until setupSimpleLevelSpinner runs, or if the layout has no spinner.
	 */
	private android.widget.Spinner levelSpinner_;

}/* end MyTitleActivity */
