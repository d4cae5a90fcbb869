/*
 * Surface that the game activity draws into. It tracks whether the surface exists, under the
 * holder's lock that GameActivityBase.render also takes, and fixes the buffer to the owner's
 * logical canvas size each time the surface changes. Its draw override hands off to the owner's
 * render.
 */
package net.dalrezo.android.appbase;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    //
    //定数
    //
    public static final String TAG = GameSurfaceView.class.getSimpleName();
    //
    //フィールド
    //
    private boolean surfaceEnabled = false; // called with synchronization.
    private GameActivityBase owner_;
    //
    //コンストラクタ
    //
    public GameSurfaceView(GameActivityBase owner){
        super(owner);
        owner_ = owner;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }
    //
    //アクセッサ
    //

    public boolean isSurfaceEnabled() {
        return surfaceEnabled;
    }

    //
    // SurfaceView側からのコールバック
    //

	public void updateCanvasSize(){
        final SurfaceHolder holder = getHolder();
        // A fixed size makes the buffer match the logical width and height, and the system scales
        // it to the view's size.
        holder.setFixedSize(owner_.getCanvasWidth(), owner_.getCanvasHeight());
	}

    @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        owner_.getAppInfo().logD(TAG, "surfaceChanged " + format + "," + width + "," + height);

        updateCanvasSize();
    }

    @Override
        public void surfaceCreated(SurfaceHolder holder) {
        owner_.getAppInfo().logD(TAG, "surfaceCreated");
        synchronized (holder) {
            // Changed under the holder lock so render's check and its lockCanvas see a consistent
            // state.
            surfaceEnabled = true;
        }
    }

    @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        owner_.getAppInfo().logD(TAG, "surfaceDestroyed");
        synchronized (holder) {
            surfaceEnabled = false;
        }        
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Normal view drawing is followed by a frame from the owner, which only draws while its
        // timer is set.
        owner_.render();
    }
}
