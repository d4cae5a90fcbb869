/*
 * Result codes the pause activity returns; RESULT_QUIT makes the caller finish.
 */
package net.dalrezo.android.appbase;

public interface IPauseActivity {
    //
    //Actitity戻り値 (Activity終了後にonActivityResultコールバックで使用)
    //
    static final int RESULT_QUIT              = 1; // 終了する
    static final int RESULT_BASE_END          = 65;  // 終了コード
}
