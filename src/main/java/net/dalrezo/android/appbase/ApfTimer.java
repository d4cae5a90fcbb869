/*
 * Runs a loop on its own thread that calls the listener's render() once per pass and tick() as
 * many times as the elapsed time allows. Delay beyond a per-pass limit is dropped rather than
 * replayed. All fields are guarded by this object's monitor; run() holds it throughout but
 * releases it inside each wait(), which lets setTimer, stopTimer and shutdown from other threads
 * take effect there. While the interval is INTERVAL_STOP the thread blocks until setTimer or
 * shutdown calls notifyAll().
 */
package net.dalrezo.android.appbase;

/**
 * 便利タイマー。<br/>
 * 設定されている頻度でロジック処理を呼び出す仕組みを提供する。<br/>
 * 以下の、処理負荷に関するメカニズムが組み込まれる。<br/>
 * ・ロジックへのコールバックプロバイダ。<br/>
 * ・ドロップフレーム調整機能<br/>
 *   処理が遅れた場合、上限数までtickを連続的に呼び出して追いつく。<br/>
 * ・フレームレート計測機能<br/>
 */
public final class ApfTimer implements Runnable {
	/** タイマー処理を停止するための値 */
	public static final int INTERVAL_STOP = -1;
	
	/** 本クラスのデバッグTAG用文字列 */
	public static final String TAG = ApfTimer.class.getSimpleName();

	/** AppInfoへのリファレンス */
	private AppInfoBase appInfo_;
	
	/** タイマースレッドを終了させる場合はtrue */
	private boolean shutdown_ = false;
	/** 所得したフレームレート */
	private int fps_ = 0;
	
	/** 現在のタイマー間隔。停止中はタイマースレッドは停止状態になる。 */
	private int interval_ = INTERVAL_STOP;
	/** コールバック先 */
	private ITimerListener listener_ = null;
	/** 直前のTick数に加算して次回のTick上限とする値。遅れが回復する速さの調整に用いられる。 */
	private int skipAdd_ = 3;
	/** 一回のFgLoop(描画・処理)につき実行されるTickの上限数。 */
	private int maxSkip_ = 1;
	
	/** 直前のループで実行されたTickの数。 */
	private int curTickNum_ = 0;
	
	public ApfTimer(AppInfoBase appInfo) {
		appInfo_ = appInfo;
	}
	
	/**
	 * タイマーを開始する。
	 */
	public synchronized void setTimer(ITimerListener listener, int interval) {
		listener_ = listener;
		interval_ = interval;
		// Per-pass ticks are capped at a quarter second of time, e.g. a 30 ms interval gives
		// maxSkip 250/30 = 8, and skipAdd max(3, 8/3) = 3.
		maxSkip_ = Math.max(1, (1000 / 4) / interval);
		skipAdd_ = Math.max(3, maxSkip_ / 3);
		curTickNum_ = 0;
		// Wakes run() if it is blocked in a stopped-state or interval wait.
		notifyAll();
	}
	
	/**
	 * タイマーを停止する。タイマースレッドはスリープ状態に入る。
	 */
	public synchronized void stopTimer() {
		listener_ = null;
		interval_ = INTERVAL_STOP;
		curTickNum_ = 0;
		notifyAll();
	}

	/**
	 * タイマースレッドをシャットダウンさせる。
	 */
	public synchronized void shutdown() {
		shutdown_ = true;
		// stopTimer() notifies, so a thread blocked in the stopped-state wait wakes, sees
		// shutdown_ and leaves the loop.
		stopTimer();
	}
	
	/* ここからは、スレッド中で実行される */
	
	/** ロジック呼び出し用バックグラウンドスレッド。 */
	@Override
	public synchronized void run() {
		// Base time for tick accounting; it advances by whole intervals as ticks are issued.
		long time = System.currentTimeMillis();
		long nextFpsTime = 0;
		int fpsCount = 0;
		
		while (!shutdown_) {
			try {
				// タイマー停止中は再開されるまで待つ。
				while (interval_ < 0 && !shutdown_) {
					wait();
					// Resetting the base time after resuming keeps time spent stopped from
					// counting as delay to catch up.
					time = System.currentTimeMillis();
				}
				
				if (listener_ != null) {
					listener_.render();
				}
								
				// 基準時刻からの経過時間。
				long currentSysTime = System.currentTimeMillis();
				int delay = (int) (currentSysTime - time);
				++fpsCount;
				
				// fpsの計上と表示を行う。
				if (nextFpsTime < currentSysTime) {
					// Averages the loop passes over the 3-second window. The first pass finds
					// nextFpsTime 0 and reports 0.
					fps_ = (fpsCount - 1) / 3;
					fpsCount = 0;
					nextFpsTime = currentSysTime + 3000;

					// Pauses 10 ms, releasing the monitor, before logging.
					wait(10);
					
					appInfo_.logD(TAG, "fps:" + fps_ + " tickNum:" + curTickNum_);
				}
				
				// タイマー間隔より早く処理が終わった場合は、残りの時間を待つ。
				if (delay < interval_) {
					// Sleeps out the rest of the interval; setting delay to the interval then
					// yields exactly one tick.
					wait(interval_ - delay);
					delay = interval_;
				}
				
				// A stopTimer() during the wait above sets the interval to -1; this check skips
				// ticking then and avoids dividing by it.
				if (interval_ > 0) {
					int nextTickNum = delay / interval_;
					// Each pass may tick at most skipAdd more times than the previous one, and
					// never more than maxSkip.
					int maxTickNum = Math.min(curTickNum_ + skipAdd_, maxSkip_);
					if (nextTickNum > maxTickNum) {
						// 上限を超える遅れは切り捨て、基準時刻を現在時刻に合わせる。
						time = currentSysTime;
						nextTickNum = maxTickNum;
					} else {
						time += nextTickNum * interval_;
					}
					curTickNum_ = nextTickNum;
					// 必要な回数Tickを呼び出す。
					for (int i = 0; i < curTickNum_; ++i) {
						// Checked on each call, since setTimer accepts a null listener.
						if (listener_ != null) {
							listener_.tick();
						}
					}
				}
			} catch (InterruptedException e) {
				// 割り込まれてもループを継続する。
			}
		}
	}

	/**
	 * 設定したコールバックプロバイダを返す。
	 * @return 設定したコールバックプロバイダ
	 */
	public ITimerListener getListener() {
		return listener_;
	}

	/**
	 * 取得されたフレームレートを返す。
	 * @return フレームレート
	 */
	public int getFps() {
		return fps_;
	}
}
