/*
 * Callbacks a timer makes on each cycle: tick updates state, then render draws.
 */
package net.dalrezo.android.appbase;

public interface ITimerListener {

    void tick();    // 内部処理
    void render();  // 描画
}
