/*
 * Shows the final score from the "score" extra, or 0 if it is absent, in an orientation-specific
 * layout, and closes with a submit, restart or quit result code depending on which button is
 * pressed.
 */
package net.dalrezo.android.papijump;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dalrezo.android.appbase.AppInfoBase;
import net.dalrezo.android.appbase.GameOverActivityBase;
import net.dalrezo.android.appbase.MiscUtil;

public final class MyGameOverActivity extends GameOverActivityBase {
	protected MyAppInfo	appInfo_	= new MyAppInfo(this);
	@Override public AppInfoBase getAppInfo() {
		return appInfo_;
	}
	@Override protected ViewGroup getTopBannerSpace() {
		return (ViewGroup)findViewById(R.id.topBannerSpace);
	}
	@Override protected ViewGroup getAmBannerSpace() {
		return (ViewGroup)findViewById(R.id.amBannerSpace);
	}
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int score = getIntent().getIntExtra("score", 0);
		if(!getAppInfo().isLandscapeOrientation()) {
			setContentView(R.layout.my_game_over_activity_portrait);
		} else {
			setContentView(R.layout.my_game_over_activity_landscape);
		}
		
		((TextView)findViewById(R.id.scoreText))
			.setText(String.valueOf(score)+" pts.");
		
		MiscUtil.attachActivityCloseEventOnClickView(this, R.id.submitButton,  RESULT_SUBMIT);
		MiscUtil.attachActivityCloseEventOnClickView(this, R.id.restartButton, RESULT_RESTART);
		MiscUtil.attachActivityCloseEventOnClickView(this, R.id.quitButton,    RESULT_QUIT);

        // Kept after setContentView because the banner-space getters use findViewById, which finds
        // nothing before a layout is set.
        setupBanners();
	}
	/**
	 * Focuses the submit button on each start, in touch mode as well, so a key press acts on it;
	 * the null check covers a layout without that button.
	 */
	@Override protected void onStart() {
		super.onStart();
		final View btn = findViewById(R.id.submitButton);
		if(btn!=null) {
			btn.requestFocus();
			btn.requestFocusFromTouch();
		}
	}
}
