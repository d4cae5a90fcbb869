/*
 * Runs the jump game. A character bounces off randomly placed blocks in a world 640 units wide
 * whose y grows upward, the view scrolls up with it, and dropping below the view ends the run.
 * tick drives a three-state machine (start, main, game over) timed by stateCounter_. render scales
 * world coordinates onto the 320×480 canvas for the current state. changeState resets the counter
 * and, on entering the start state, lays out the blocks again through initScene. The owning
 * activity supplies the sounds, bitmaps and tilt input, and it receives the final score.
 */
package net.dalrezo.android.papijump;

import java.util.Random;

import net.dalrezo.android.appbase.MiscUtil;

/**
 * ゲームシーンクラス ※このゲームのメインクラス
 */
public final class MyGameScene {

	/*------------------------------------------------------------------------*/
	/* 定数
	/*------------------------------------------------------------------------*/

	public static final int canvasWidth = 320;
	public static final int canvasHeight = 480;
	public static final android.graphics.Rect canvasRect = new android.graphics.Rect(0,0,canvasWidth,canvasHeight);

	//パピーサイズ
	static final int PAPI_W = 32;
	static final int PAPI_H = 32;

	//ブロックサイズ
	static final int BLOCK_W = 27;
	static final int BLOCK_H = 8;

	//ブロック個数
	static final int BLOCK_NUM = 22;

	//ブロック間隔
	static final int INIT_SPACE = 30;

	//ジャンプ力
	static final int JUMP_POWER_INIT = 20;
	/**
	 * Each full 8192 units of landing height lowers the jump power by one; see jumpPower.
	 */
	static final int DIFFICULTY_JUMP = 1024*8;	//ジャンプ力低下の難易度

	//難易度
	static final int DIFFICULTY = 1024*8;

	//状態
	static final int ST_GAMESTART = 0;
	static final int ST_GAMEMAIN  = 1;
	static final int ST_GAMEOVER  = 2;

	/*------------------------------------------------------------------------*/
	/* メンバ変数
	/*------------------------------------------------------------------------*/

	Random rnd_;	// 乱数発生用

	//パピーの位置
	int papi_x;
	int papi_y;
	int papi_vx;
	int papi_vy;

	//ブロック情報
	int block_x[] = new int[BLOCK_NUM];
	int block_y[] = new int[BLOCK_NUM];

	//スクロール位置
	int screen_y;
	/**
	 * Height of the most recently placed block; each recycled block is placed a computed gap above
	 * it.
	 */
	int next_block_y;

	//スコア
	int score = 0;
	int hiscore = 0;
	int record = 0;
	long hiscoreTime = 0;		//ハイスコアを更新した時間
	boolean newHiScore_ = false;
	boolean newRecord_ = false;

	//制御する時に必要になるメンバ変数
	public boolean leftKeyPushed_;
	public boolean rightKeyPushed_;
	public boolean restartKeyPushed_;	//ゲームオーバーからのゲームのやり直し用

	//状態管理用
	int state_;
	int stateCounter_;

	//テキスト描画用ペイント
	private android.graphics.Paint scorePaint_ = MiscUtil.createTextPaint(true, 255, 255, 255, 255, 24, android.graphics.Paint.Align.CENTER);
	private android.graphics.Paint msgPaint_   = MiscUtil.createTextPaint(true, 255, 255, 255, 0, 28, android.graphics.Paint.Align.CENTER);

	//親オブジェクト（シーンからアプリリソースを利用するために必要
	MyGameActivity owner_;

	/*------------------------------------------------------------------------*/
	/* メソッド
	/*------------------------------------------------------------------------*/

	/**
	 * ゲームシーンクラスコンストラクタ
	 */
	public MyGameScene(MyGameActivity owner) {
		rnd_ = new java.util.Random(java.lang.System.currentTimeMillis());
		owner_ = owner;
		init();
	}

	/**
	 * ゲームの初期化(シーンの初期化はこの中から呼ばれる)
	 */
	public void init() {
		changeState(ST_GAMESTART);
	}

	/**
	 * ゲームのシーン初期化処理
	 */
	private void initScene() {
		score = 0;
		newHiScore_ = false;
		newRecord_ = false;
		screen_y = 0;
		// canvasWidth is 320, which is the middle of the 640-unit world.
		papi_x = canvasWidth;
		papi_y = 100;
		papi_vx = 0;
		papi_vy = -10;			//初速
		// The first block's landing height (block_y + PAPI_H) is 60 + 32 = 92. With vy -10, the
		// first main tick lands on it, because 100 ≥ 92 and 90 < 92.
		next_block_y = papi_y - PAPI_H - BLOCK_H;

		//最初のブロック(足場)を配置
		block_x[0] = papi_x;
		block_y[0] = next_block_y;

		//ブロックをランダムに配置
		for( int i = 1; i < BLOCK_NUM; i++ ) {
			next_block_y += INIT_SPACE;
			// This gives x in 27..612, so a block never sticks out past either side of the
			// 640-unit world.
			block_x[i] = Math.abs(rnd_.nextInt()) % (640 - BLOCK_W * 2) + BLOCK_W;
			block_y[i] = next_block_y;
		}
	}

	/**
	 * ゲームの状態切り替えを行う
	 *
	 * @param newState 次の状態
	 */
	void changeState(int newState) {
		state_ = newState;
		stateCounter_ = 0;

		//新しく切り替わる状態の初期設定
		switch( state_ ) {
		case ST_GAMESTART:
			initScene();
			break;
		}
	}

	/**
	 * シーン更新処理メソッド(ここが一定間隔で処理される)
	 */
	public void tick() {
		stateCounter_++;

		//状態別処理
		switch( state_ ) {
		case ST_GAMESTART:	//スタート画面
			// The start screen lasts 50 ticks before play begins.
			if(stateCounter_ >= 50) {
				changeState(ST_GAMEMAIN);
				owner_.playSound(MyGameActivity.SOUND_JUMP);
			}
			break;
		case ST_GAMEMAIN:	//ゲームメイン
			{
				moveMain();				
			}
			break;
		case ST_GAMEOVER:
			moveOver();
			break;
		}
	}

	private int jumpPower(int y) {
		// Example: y = 16384 gives 20 - 2 = 18. Any y from 139264 up would go below 4, so it is
		// clamped to PAPI_H/8 = 4.
		int jp = (JUMP_POWER_INIT - y / DIFFICULTY_JUMP);
		if(jp < PAPI_H/8) {
			jp = PAPI_H/8;
		}
		return jp;
	}

	private void moveMain() {
		int next_y = 0;
		// Horizontal speed is set fresh from tilt on every tick and is not accumulated.
		papi_vx = (int)(7.0f * owner_.getAccelerometerHelper().getAccelerationFromNeutralH());

		//着地判定
		for( int i = 0; i < BLOCK_NUM; i++ ) {
			//落下中ならブロックとの判定を行う
			int block_top = block_y[i]+PAPI_H;
			// The boxes overlap horizontally when the centres are less than BLOCK_W + PAPI_W
			// apart.
			if( block_x[i]-BLOCK_W < papi_x+PAPI_W && papi_x-PAPI_W < block_x[i]+BLOCK_W ) {
				// A landing needs the character to start at or above the landing height and to
				// pass below it during this tick, so it only lands while moving down.
				if( papi_y >= block_top && papi_y+papi_vy < block_top ) {

					//着地
					if(next_y<block_top) {
						next_y = block_top;
					}
				}
			}
		}
		// A next_y of 0 means no landing happened this tick.
		if( next_y > 0 ) {
			//新しい着地位置が決まったのでパピーを着地させる
			papi_y = next_y;

			//ジャンプ力が力が低下
			papi_vy = jumpPower(papi_y);
			owner_.playSound(MyGameActivity.SOUND_JUMP);
		}
		papi_x += papi_vx;
		papi_y += papi_vy;

		//左右端判定
		if(papi_x < -PAPI_W) papi_x = 640+PAPI_W;
		if(papi_x > 640+PAPI_W) papi_x = -PAPI_W;

		//ゲームオーバー判定
		if(papi_y-screen_y + 32 >= 0) {
			//落ちる速度の計算
			papi_vy -= 1;

			//スクロール位置の計算
			if(papi_y-screen_y > 350) {
				int new_screen_y = papi_y - 350;
				score += (new_screen_y - screen_y);
				screen_y = new_screen_y;
			}

			//画面上のブロックの破棄、画面下へのブロックの抽選
			for( int i = 0; i < BLOCK_NUM; i++ ) {

				//画面上に出たブロックを画面下にランダム配置
				if( (block_y[i]-screen_y) < 0 ) {
					int jp = jumpPower(next_block_y + PAPI_H);
					// This is the full rise of a jump with power jp, as worked out at the landing
					// step above.
					int space = (jp+1)*jp/2;	//枚数間隔(=速度×パピーの上昇時間(あくまで目安))
					int randvalue = Math.abs(rnd_.nextInt()) % 70 + 30;	//ブロックスペースの変動幅30%-100%
					int rand = (screen_y*randvalue/100);
					// With screen_y 0, rand is 0 and the gap becomes exactly INIT_SPACE. Example:
					// jp 20 gives space 210; screen_y 8192 with randvalue 50 gives rand 4096, so
					// space = 210 - 180*8192/12288 = 90.
					space -= (space - INIT_SPACE)*DIFFICULTY/(DIFFICULTY+rand);
					next_block_y += space;					
					block_x[i] = Math.abs(rnd_.nextInt()) % (640 - BLOCK_W * 2) + BLOCK_W;
					block_y[i] = next_block_y;
				}
			}

			// initScene does not reset hiscore or record, so they carry across restarts of the
			// same scene object.
			if(hiscore < score) {
				hiscore = score;
				hiscoreTime = new java.util.Date().getTime();
				newHiScore_ = true;
			}
			if(record < score) {
				record = score;
				newRecord_ = true;
			}
		} else {
			owner_.playSound(MyGameActivity.SOUND_FALL);
			changeState(ST_GAMEOVER);
		}
	}

	private void moveOver() {
		// The view moves with the character, so it stays fixed on screen while the scene slides.
		// Its speed builds up until the cap of -70.
		papi_y += papi_vy;
		screen_y += papi_vy;	
		if(papi_vy > -70) {
			papi_vy -= 1;
		}

		//ステートカウンターが50frame経過したらダイアログへ
		if(stateCounter_ == 50) {
			owner_.gameOver(score);
		}	
	}	

	/**
	 * 画面サイズを取得
	 */
	public int getCanvasWidth() {
		return canvasWidth;
	}
	public int getCanvasHeight() {
		return canvasHeight;
	}

	/**
	 * シーン描画メソッド(ここが何度も呼ばれるメソッド)
	 *
	 * @param canvas シーンを描画するためのキャンバスオブジェクト
	 */
	public void render(android.graphics.Canvas canvas) {

		//背景描画
		android.graphics.Bitmap bgbmp = owner_.getBitmap(MyGameActivity.BITMAP_BG);
		for(int x = 0; x < canvasWidth; x += canvasWidth/2) {
			// The background moves at half the scroll speed in tiles 160 high. Example: screen_y
			// 100 starts the rows at 50 - 160 = -110, then 50, 210 and 370.
			for(int y = ((screen_y/2) % (canvasHeight/3))-canvasHeight/3; y < canvasHeight; y += canvasHeight/3) {
				canvas.drawBitmap(bgbmp, x, y, null);
			}
		}

		//ブロック描画
		for( int i = 0; i < BLOCK_NUM; i++ ) {
			// World x is halved to fit the canvas. World y is measured from screen_y, scaled by
			// 480/640 and flipped, so a larger y draws higher.
			canvas.drawBitmap(owner_.getBitmap(MyGameActivity.BITMAP_BLOCK), block_x[i]*canvasWidth/640-BLOCK_W, canvasHeight-(block_y[i] - screen_y)*canvasHeight/640 - BLOCK_H, null);
		}
		//パピー描画
		canvas.drawBitmap(owner_.getBitmap(MyGameActivity.BITMAP_PAPI), papi_x*canvasWidth/640-PAPI_W/2, canvasHeight-(papi_y-screen_y-PAPI_H)*canvasHeight/640-PAPI_H, null);

		//スコア描画
		canvas.drawText("Score:"+score, canvasWidth/2, 30, scorePaint_);
		//状態別描画処理
		switch( state_ ) {
		case ST_GAMESTART: {
				// Blinks the text, showing it for 8 ticks and hiding it for the next 8.
				if(((stateCounter_ / 8) & 1) != 0) {
					canvas.drawText("Game Start!", canvasWidth/2, canvasHeight*2/3, msgPaint_);
				}
			}
			break;
		case ST_GAMEOVER:
			{
				final int imgHeight = 180;
				// The step argument is capped at 20, so after 20 ticks the image's position no
				// longer changes.
				int slideOffset = GameLogicUtil.zenkin(imgHeight, 4, MiscUtil.getMin(20, stateCounter_));
				canvas.drawBitmap(owner_.getBitmap(MyGameActivity.BITMAP_GAME_OVER), 23, imgHeight-slideOffset-35, null);
			}
			break;
		}
	}
}
