/*
 * Provides the shared lifecycle for a game screen. A subclass supplies app info, the logical
 * canvas size, the tick interval, bitmaps and sounds, and overrides onTick and onRender. onCreate
 * builds the surface view and accelerometer helper. onResume starts an ApfTimer on its own thread
 * that calls tick and render, and onPause stops it; tick and render only do work while timer_ is
 * non-null. gameOver stops the timer, records the score in LevelScores and opens the game over
 * activity, and onActivityResult turns its result code into quitting, submitting, jumping away or
 * restarting.
 */
package net.dalrezo.android.appbase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.util.Date;

public abstract class GameActivityBase extends Activity
implements ITimerListener {
    //
    //定数
    //
    public static final String TAG = GameActivityBase.class.getSimpleName();
    //
    //派生クラスが使用する
    //
    protected static final int REQUEST_PAUSE_ACTIVITY        = 1;  // ポーズ
    /**
     * Request code for the game over screen; onActivityResult maps its result codes to the
     * GameOverActivityBase RESULT_ constants.
     */
    protected static final int REQUEST_GAME_OVER_ACTIVITY    = 2;  // ゲーム終了ポーズ
    //
    //基底クラスのリクエストコード・リザルトコードの終端
    //  
    protected static final int REQUEST_BASE_END   = 64;  // 終了コード
    /**
     * Marks the end of the base class's result code range; the value 65 matches RESULT_BASE_END in
     * IPauseActivity and GameOverActivityBase.
     */
    public static final int RESULT_BASE_END       = 65;
    //
    //フィールド
    //
    private boolean active_ = false;
    /**
     * Set in onResume and cleared by stopTimer; tick and render skip their work while it is null.
     */
    private ApfTimer timer_;
    private AccelerometerHelper accelerometerHelper_;
    private GameSurfaceView surfaceView_;
    /**
     * Score and time of the last game over, kept so a RESULT_SUBMIT from the game over screen can
     * send them; startGame resets both.
     */
    private int gameOverScore_ = 0;
    private Date gameOverDate_ = null;
    /**
     * Options from MiscUtil that loadBitmap passes to every decode.
     */
    private BitmapFactory.Options bitmapFactoryOptions_ = MiscUtil.getBitmapFactoryOptionsNoScaled();
    //
    //レベル情報
    //
    private int   levelId_            = LevelInfo.DEFAULT_LEVEL_ID;  // 現在選択されているレベルのID
    /**
     * Pixel size of the last canvas locked in render, before scaling to logical coordinates.
     */
    protected int realCanvasWidth_;
    protected int realCanvasHeight_;
    //
    //アプリケーションごとの情報をクラスの形で格納しておく
    //  
    abstract public AppInfoBase getAppInfo();
    //
    //座標系,幅をアプリに従って指定する
    //
    abstract public int getCanvasWidth();
    abstract public int getCanvasHeight();  
    //
    //イベント発生の期間(ミリ秒)をアプリに従って指定する
    //
    abstract protected int getTickInterval();
    //
    //継承して保持しているリソースを開放する
    //
    protected Bitmap[] getBitmaps() {   
        // The default null means onDestroy recycles nothing; getBitmap and playSound index into
        // this array, so a subclass that calls them needs to override it.
        return null;                                             // デフォルトは不要
    }
    protected Object[] getSounds() {   
        return null;                                             // デフォルトは不要
    }
    //
    //レベル管理のアクセッサ
    //  
    public int getLevelId() {
        return levelId_;
    }

    public LevelInfo getLevelInfo() {
        // Returns null when the current ID is not registered, since getLevelInfoById looks it up
        // in a map.
        return getAppInfo().getLevelList().getLevelInfoById(levelId_);
    }
    public void setLevelId(int value) {
        levelId_ = value;
    }
    //
    //オーバーライド処理
    //


    protected void onTick() {                                                // タイマーイベントごとに呼ばれる
    }
    protected void onRender(Canvas c) {                                       // これを継承して描画する
    }


    //
    //アクセッサ
    //

    public AccelerometerHelper getAccelerometerHelper() {
        return accelerometerHelper_;
    }

    public GameSurfaceView getSurfaceView() {
        return surfaceView_;
    }
    public Bitmap getBitmap(int bitmapIndex) {
        // The index is into the array from getBitmaps; an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        return getBitmaps()[bitmapIndex];
    }
    //
    //ロード処理
    //

    //
    //ビットマップを読み込む
    //
    public Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId, bitmapFactoryOptions_);   
    }
    //
    //サウンドを読み込む
    //
    public Object loadSound(int resId) {
        // Returns Object so the result fits getSounds; playSound and onDestroy cast elements back
        // to MediaPlayer, and MediaPlayer.create returns null on failure, which both of them skip.
        return MediaPlayer.create(GameActivityBase.this, resId);
    }
    //
    //サウンド再生
    //
    public void playSound(int soundIndex) {
        // Does nothing when sound is off in app info, and a player that is still playing is not
        // restarted, so a repeat call during playback is dropped.
        if(getAppInfo().isPlaySound()){
            MediaPlayer m = (MediaPlayer) getSounds()[soundIndex];
            if (m != null && !m.isPlaying()){
                m.start();
            }
        }
    }
    //
    //イベントハンドラ(アクティビティ用)
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getAppInfo().logD(TAG, "onCreate " + (savedInstanceState != null));

        getAppInfo().loadPreferences();

        getAppInfo().setScreenOrientation(this);
        accelerometerHelper_ = new AccelerometerHelper(getAppInfo());

        // Hardware volume keys adjust the music stream while this activity has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //
        //変数の初期化
        //
        setLevelId(getIntent().getIntExtra("current_level_id", LevelInfo.DEFAULT_LEVEL_ID));

        surfaceView_ = new GameSurfaceView(this);
        setContentView(surfaceView_);
    }
    //
    //保持しているビットマップとサウンドを開放する
    //
    @Override
    protected void onDestroy(){
        super.onDestroy();
        getAppInfo().logD(TAG, "onDestroy");
        Bitmap[] bitmaps = getBitmaps();
        if(bitmaps != null){
            // Null entries are skipped so a subclass may leave unused slots empty.
            for(int i = 0; i < bitmaps.length; i++){
                Bitmap bitmap = bitmaps[i];
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        Object[] mediaPlayers = getSounds();
        if(mediaPlayers != null){
            for(int i = 0; i < mediaPlayers.length; i++){
                // Each release has its own try so one failure does not stop the rest from being
                // released.
                try{
                    MediaPlayer m = (MediaPlayer) mediaPlayers[i];
                    if (m != null) { 
                        m.release();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        getAppInfo().destroy();
    }
    //
    //アプリの表示開始・復帰イベント
    //
    @Override
    protected void onResume() {
        super.onResume();
        getAppInfo().logD(TAG, "onResume");
        setContentView(surfaceView_);

        accelerometerHelper_.start(getTickInterval());
        //
        //タイマー初期化
        //
        final int interval = getTickInterval();
        // An interval of 0 means no timer is started, so timer_ stays null and render draws
        // nothing.
        if(interval != 0){
            // Any leftover timer is stopped first so two timer threads never drive this listener
            // at once.
            if(timer_ != null){
                stopTimer();
            }
            timer_ = new ApfTimer(getAppInfo());
            timer_.setTimer(this, interval); 
            Thread th = new Thread(timer_);
            // The timer runs on its own thread, so tick and render are called off the UI thread.
            th.start();
        }
        getSurfaceView().setKeepScreenOn(true);

        //
        //ガベージコレクタを走らせる
        //
        System.gc();
        
        active_ = true;
    }
    //
    //アプリ一時停止イベント
    //
    @Override
    protected void onPause() {  // アプリが中段された
        super.onPause();
        getAppInfo().logD(TAG, "onPause");
        // Cleared before the timer is stopped so isActive reports false as soon as pausing begins.
        active_ = false;
        stopTimer();
        accelerometerHelper_.stop();
        getSurfaceView().setKeepScreenOn(false);
        render();
    }
    //
    //タイマーを停止、破棄する(onPause用)
    //
    private void stopTimer(){
        // Reads timer_ once into a local so the null check and the lock use the same object; the
        // second check under the lock keeps a concurrent caller from shutting the timer down
        // twice.
        ApfTimer timer = timer_;
        if(timer != null){
            synchronized(timer){
                if(timer_ != null){
                    timer_.stopTimer();
                    timer_.shutdown();
                    timer_ = null;
                }
            }
        }
    }
    //
    //メニューキーが押されたときにポーズアクティビティを起動する
    //
    public void showPauseActivity(){
        // The result arrives in onActivityResult under REQUEST_PAUSE_ACTIVITY.
        startActivityForResult(new Intent(this, getAppInfo().getPauseActivityClass()), REQUEST_PAUSE_ACTIVITY);
    }

    public boolean isActive() {
        return active_;
    }
    //
    //Activity終了後のコールバック
    //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here, leaving them to subclasses that override this
        // method.
        switch (requestCode) {
        case REQUEST_PAUSE_ACTIVITY: {
            //
            //任意コマンド
            //
            switch(resultCode){
            case IPauseActivity.RESULT_QUIT:
                finish();
                break;
            // Returning with the end code just resumes the game.
            case IPauseActivity.RESULT_BASE_END:
                break;
            }
            break;
        }
        case REQUEST_GAME_OVER_ACTIVITY: {
            //
            //GOのとき基本コマンド
            //
            switch(resultCode){
            case GameOverActivityBase.RESULT_QUIT:
                finish();
                break;
            case GameOverActivityBase.RESULT_SUBMIT: // top scoreを送信
                getAppInfo().webSubmitScore(gameOverScore_, gameOverDate_, getLevelId());
                finish();
                break;
            case GameOverActivityBase.RESULT_OTHER_GAMES:// 他のゲームへジャンプ(終了)
                getAppInfo().webJump(AppInfoBase.WebTarget_OtherGames_FromGameOver);
                finish();
                break;
            case GameOverActivityBase.RESULT_RESTART: // in game
                startGame();
                break;
            // Any other result, including RESULT_CANCELED from the back key, ends the game
            // activity.
            default:
                finish();
                break;
            }
            break;
        } // case REQUEST_GAME_OVER_ACTIVITY:
        } // switch(requestCode)
    }
    //
    //新しいゲームを開始する
    //
    protected void startGame(){
        // Clears the stored game over data so a later submit cannot send the previous round's
        // score; subclasses override to reset their own state.
        gameOverScore_ = 0;
        gameOverDate_  = null;
    }
    //
    //メニューキーを押したときにこのメソッドが呼び出される
    //
    @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the menu key is handled here; all other keys get the default handling.
        switch (keyCode) { 
        case KeyEvent.KEYCODE_MENU:
            showPauseActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    //
    //ゲームオーバー処理
    //
    public void gameOver(int score){
        //
        //タイマーを停止
        //
        stopTimer();

        //
        //スコアと日時を保持
        //
        gameOverScore_ = score;
        // The same Date goes into the score file and into a later submit, so both carry one
        // timestamp.
        gameOverDate_ = new Date();
        
        //
        //自分ベストの記録を登録
        //
        LevelScores ls  = new LevelScores(getAppInfo(), levelId_);
        // Existing records are loaded first so registerScore merges into them instead of the file
        // being overwritten with this single score.
        ls.load();
        ls.registerScore(ls.new LevelScoreElem(gameOverScore_, gameOverDate_.getTime()));
        ls.save();

        final Intent it = new Intent(this, getAppInfo().getGameOverActivityClass());
        // The game over screen receives the score under the "score" extra.
        it.putExtra("score", score);

        startActivityForResult(it, REQUEST_GAME_OVER_ACTIVITY);
    }


    //
    //About interface ITimerListener
    //

    @Override
    public void tick() { // called in a new thread
        Thread.yield();
        // A tick arriving after stopTimer does not advance the game; the accelerometer updates
        // before onTick so onTick reads the fresh value.
        if(timer_ != null){
            accelerometerHelper_.tick();  
            onTick();
        }
    }

    @Override
    public void render() { // called after tick(). called in a new thread.  
        //
        //タイマーが止まっていたら描画しない.
        //
        if(timer_ != null){
            // The holder is the same lock GameSurfaceView takes when it changes its enabled flag,
            // so the surface cannot be marked destroyed between the check below and lockCanvas.
            final SurfaceHolder holder = getSurfaceView().getHolder();
            synchronized (holder) {  // Lock on 'holder'
                //
                //表示されていない場合処理しない.
                //
                if(!getSurfaceView().isSurfaceEnabled()){
                    return;
                }
                //
                //バッファ取得
                //
                Canvas c = null;
                try {
                    c = holder.lockCanvas();
                    //
                    //描画エリアの大きさを取得
                    //
                    realCanvasWidth_  = c.getWidth();
                    realCanvasHeight_ = c.getHeight();
                    // Maps logical coordinates onto the real canvas: for example a 640x960 canvas
                    // with a 320x480 logical size gives a factor of 2 on both axes.
                    c.scale(realCanvasWidth_ / (float)getCanvasWidth(), realCanvasHeight_ / (float)getCanvasHeight());
                    onRender(c);
                }finally{
                    //
                    //バッファ開放 
                    //
                    if (c != null) {
                        // Posted in finally, so the surface is unlocked even if onRender throws.
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
            //
            //レンダリング間にWaitを入れる
            //
            int wait = getAppInfo().getWaitAfterRender();
            if(wait > 0){
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public void updateCanvasSize(){
        // Resizes the surface buffer to the logical canvas size through the surface view.
        surfaceView_.updateCanvasSize();
    }
}
