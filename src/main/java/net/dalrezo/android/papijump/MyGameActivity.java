/*
 * Hosts one play session: it loads the images, and the sounds when sound is enabled, into fixed
 * slots, builds a MyGameScene, and forwards each tick and render callback to it. Touch input is
 * rescaled from screen pixels into the scene's logical canvas and kept as a touching flag plus
 * coordinates behind public getters. In debug mode, the G key forces the game-over state.
 */
package net.dalrezo.android.papijump;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.dalrezo.android.appbase.AppInfoBase;
import net.dalrezo.android.appbase.GameActivityBase;

public final class MyGameActivity extends GameActivityBase {
	public static final String TAG = MyGameActivity.class.getSimpleName();
	
	// -- bitmaps and sounds
	public final static int BITMAP_BG         = 0;
	public final static int BITMAP_PAPI       = 1;
	public final static int BITMAP_BLOCK      = 2;
	public final static int BITMAP_GAME_OVER  = 3;
	/**
	 * Slot indices into bitmaps_; BITMAPS_NUM sizes the array, so a new image needs a new index
	 * below a raised count.
	 */
	public final static int BITMAPS_NUM       = 4;
	public final static int SOUND_JUMP        = 0;
	public final static int SOUND_FALL        = 1;
	public final static int SOUNDS_NUM        = 2;
	
	// -- constants
	private static final int TICK_INTERVAL = 30;
	
	// -- members
	private MyAppInfo appInfo_ = new MyAppInfo(this);
	private Bitmap[] bitmaps_ = new Bitmap[BITMAPS_NUM];
	private Object[] sounds_ = new Object[SOUNDS_NUM];
	private MyGameScene gameScene_;
	 
	// -- impl of GameActivity
	@Override public AppInfoBase getAppInfo() {
		return appInfo_;
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmaps_[BITMAP_BG]        = this.loadBitmap(R.drawable.haikei);
		bitmaps_[BITMAP_PAPI]      = this.loadBitmap(R.drawable.papi);
		bitmaps_[BITMAP_BLOCK]     = this.loadBitmap(R.drawable.block);
		bitmaps_[BITMAP_GAME_OVER] = this.loadBitmap(R.drawable.gameover);
		// With sound off, the sound slots stay null, so readers of getSounds must allow for
		// missing entries.
		if(getAppInfo().isPlaySound()) {
			sounds_[SOUND_JUMP] = this.loadSound(R.raw.jump2);
			sounds_[SOUND_FALL] = this.loadSound(R.raw.fall2);
		}
		getAppInfo().logD(TAG, "levelId: "+this.getLevelId());
		this.startGame();
	}
	/**
	 * Each start replaces the scene. updateCanvasSize then runs, by which point the canvas size
	 * getters report the scene's size instead of 1.
	 */
	@Override protected void startGame() {
		super.startGame();
		gameScene_ = new MyGameScene(this);
		updateCanvasSize();
	}
	@Override protected void onTick() {
		gameScene_.tick();
	}
	@Override protected void onRender(Canvas c) {
		gameScene_.render(c);
	}
	@Override
	public int getCanvasHeight() {
		return gameScene_ != null ? gameScene_.getCanvasHeight() : 1;
	}
	@Override
	public int getCanvasWidth() {
		return gameScene_ != null ? gameScene_.getCanvasWidth() : 1;
	}
	@Override protected int getTickInterval() {
		return TICK_INTERVAL;
	}
	@Override protected Bitmap[] getBitmaps() {
		return bitmaps_;
	}
	@Override protected Object[] getSounds() {
		return sounds_;
	}
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		// debug shortcut: jump straight to game over
		if(getAppInfo().isDebugMode() && keyCode == KeyEvent.KEYCODE_G) {
			gameScene_.changeState(MyGameScene.ST_GAMEOVER);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	public Class<?> getGameOverActivityClass() {
		return MyGameOverActivity.class;
	}
	
	// -- local methods --
	private boolean touching_;
	private float touchX_, touchY_;
	public boolean isTouching() {
		return touching_;
	}
	public float getTouchX() {
		return touchX_;
	}
	public float getTouchY() {
		return touchY_;
	}
	/**
	 * Scales coordinates by logical over real size once the real size is known; e.g. real width
	 * 480, logical width 320 and a touch at 240 give 160. DOWN sets the flag, UP or CANCEL clears
	 * it, and other actions such as MOVE only update the position.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX_ = event.getX();
		touchY_ = event.getY();
		if(realCanvasWidth_ > 0 && realCanvasHeight_ > 0) {
			touchX_ = (touchX_ * getCanvasWidth()) / realCanvasWidth_;
			touchY_ = (touchY_ * getCanvasHeight()) / realCanvasHeight_;
		}
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching_ = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching_ = false;
			break;
		}
		return super.onTouchEvent(event);
	}
}
