/*
 * Runs the game-over screen: it shows the final score and switches its lower pane between a local
 * score list and an online chart. The tab kept in app state decides the start: tab 0 shows a
 * join-chart dialog over the local list, tab 1 the chart, anything else the local list. The chart
 * path shows WebHelper and waits on the model's GameResult through one listener, pendingAction.
 * When the result is ready openScoreUrl builds a hashed query URL and loads it; when it is not,
 * MessageFragment shows the error with a retry. onPause removes the listener so that no callback
 * reaches a paused screen.
 */
package screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.dalrezo.android.papijump.R;

public abstract class GameOverFragment extends BaseFragment {
    public final static String TAG = "b0";

    /**
     * Created on first use by getLocalFragment and reused after that.
     */
    public LocalFragment localFragment = null;
    public WebHelper webHelper = null;
    public MessageFragment messageFragment = new MessageFragment();
    /**
     * Non-null while a listener is registered on the current GameResult; updateChartTab checks it
     * to avoid registering twice, and onChartReady and onPause clear it.
     */
    public Runnable pendingAction = null;

    /**
     * "Yes" moves to the chart tab and consumes the result before updateChartTab, which then sees
     * tab 1 and shows the chart instead of reopening the dialog.
     */
    private void onPositiveClicked(Runnable afterTask, DialogInterface dialog, int i) {
        getAppState().setTab(1);
        GameResult result = getGameModel().getResult();
        if (result != null) {
            result.consume();
        }
        updateChartTab();
        if (afterTask != null) {
            afterTask.run();
        }
    }

    /**
     * "No" only records the local tab; the afterTask, if any, does the rest.
     */
    private void onNegativeClicked(Runnable afterTask, DialogInterface dialog, int i) {
        getAppState().setTab(2);
        if (afterTask != null) {
            afterTask.run();
        }
    }

    private void onRetryClicked(View view) {
        refreshChart();
    }

    /**
     * Passed to WebHelper.load and does nothing unless the helper has recorded an error; the retry
     * button reruns refreshChart.
     */
    private void showWebError() {
        if (getWebHelper().hasError()) {
            messageFragment.setMessage("Error.\n(Details: " + getWebHelper().getErrorDetails() + ")", this::onRetryClicked);
            showFragment(messageFragment);
        }
    }

    /**
     * Ignores the retry if the model has since replaced this result.
     */
    private void retryGame(GameResult result, View view) {
        if (result != getGameModel().getResult()) {
            return;
        }
        result.consume();
        getWebHelper().retry();
        updateChartTab();
    }

    private void onRestartClicked(View view) {
        getNavigator().restartLevel(getGameModel().getLastLevel());
    }

    private void onQuitClicked(View view) {
        getNavigator().goBack();
    }

    private void onOtherGamesClicked(View view) {
        getAppState().openPage(3);
    }

    private void reloadScores() {
        applyPreferences();
    }

    private void onChartReady(GameResult result) {
        pendingAction = null;
        handleChartState(result);
    }

    /**
     * Local mode is only set when moving here from the chart tab.
     */
    private void onLocalTabClicked(View view) {
        if (getAppState().getTab() == 1) {
            getAppState().setLocalMode(true);
        }
        showLocalTab();
    }

    private void onChartTabClicked(View view) {
        getAppState().setLocalMode(false);
        updateChartTab();
    }

    /**
     * Returns early when the fragment is detached or when the host activity's A().I0() check is
     * true.
     */
    public final void showFragment(Fragment f) {
        if (!isAttached()) {
            return;
        }
        BaseActivity activity = (BaseActivity) getHostActivity();
        if (activity.A().I0()) {
            return;
        }
        activity.A().l()
                .q(R.id.fragmentContainerView, f)
                .i();
    }

    public final void showChartDialog(Runnable afterTask) {
        View dialogView = getHostActivity().getLayoutInflater().inflate(R.layout.join_score_chart_dialog, null);

        Drawable drawable = getHostActivity().getResources().getDrawable(R.drawable.chart_image, getHostActivity().getTheme());
        // The image is only set and animated when the drawable is an AnimationDrawable; otherwise
        // the layout's image stays.
        if (drawable instanceof AnimationDrawable) {
            ((ImageView) dialogView.findViewById(R.id.imageView)).setImageDrawable(drawable);
            ((AnimationDrawable) drawable).start();
        }

        AlertDialog d = new AlertDialog.Builder(getAppState().getDialogContext())
                .setView(dialogView)
                .setPositiveButton("Yes", (dialog, i) -> onPositiveClicked(afterTask, dialog, i))
                .setNegativeButton("No", (dialog, i) -> onNegativeClicked(afterTask, dialog, i))
                .setNeutralButton("Later", (dialog, i) -> onNeutralClicked(afterTask, dialog, i))
                .setOnDismissListener((dialog) -> onDismissed(afterTask, dialog))
                .create();
        ScoreUtil.show(d);
    }

    @SuppressWarnings("deprecation")
    public int getColorCompat(int id) {
        // From API 23 the colour is resolved against the activity theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getHostActivity().getResources().getColor(id, getHostActivity().getTheme());
        } else {
            return getHostActivity().getResources().getColor(id);
        }
    }

    public static void onNeutralClicked(Runnable afterTask, DialogInterface dialog, int i) {
        if (afterTask != null) {
            afterTask.run();
        }
    }

    public static void onDismissed(Runnable afterTask, DialogInterface dialog) {
        if (afterTask != null) {
            afterTask.run();
        }
    }

    public final LocalFragment getLocalFragment() {
        if (localFragment == null) {
            localFragment = new LocalFragment();
        }
        return localFragment;
    }

    public final WebHelper getWebHelper() {
        if (webHelper == null) {
            webHelper = new WebHelper(this);
        }
        return webHelper;
    }

    /**
     * Portrait and landscape layouts may use different scroll views; returns null when neither
     * exists.
     */
    public final ViewGroup getScrollContainer() {
        ViewGroup scroller = (ViewGroup) findView(R.id.scrollView);
        if (scroller == null) {
            scroller = (ViewGroup) findView(R.id.horizontalScrollView);
        }
        return scroller;
    }

    /**
     * Gives up silently unless there is a result whose state is ready and the model has a date.
     */
    public final void openScoreUrl() {
        GameResult result = getGameModel().getResult();
        if (result == null) {
            return;
        }
        GameResult.ResultState r = result.getState();
        if (r == null) {
            return;
        }
        if (!r.ready) {
            return;
        }
        final int sc = getGameModel().getScore();
        if (getGameModel().getDate() == null) {
            return;
        }
        // Milliseconds become seconds, e.g. 12,345 ms gives 12.
        final long dt = getGameModel().getDate().getTime() / 1000;
        int hs = sc;
        long hdt = dt;
        // By default the best score and time are this game's own; the first result entry replaces
        // them when entries exist.
        if (!result.getEntries().isEmpty()) {
            hs = result.getEntries().get(0).getScore();
            hdt = result.getEntries().get(0).getTime() / 1000;
        }
        // The hash covers the same values sent in the query, in the same order, with fv fixed at
        // 22 in both.
        long ha = ScoreUtil.computeHash(getAppState().getGameId(), 22, result.getLevelId(), sc, dt, hs, hdt);
        String url = r.url + "?gid=" + getAppState().getGameId() + "&fv=22"
                + "&lid=" + result.getLevelId()
                + "&sc=" + sc
                + "&dt=" + dt
                + "&hs=" + hs
                + "&hdt=" + hdt
                + "&ha=" + ha;
        getAppState().log(TAG, "url: " + url);

        getWebHelper().load(url, this::showWebError);
    }

    /**
     * Stale results are dropped; a ready state opens the chart URL, otherwise the state's error
     * message is shown with a retry.
     */
    public final void handleChartState(GameResult result) {
        if (result != getGameModel().getResult()) {
            return;
        }
        GameResult.ResultState r = result.getState();
        if (r == null) {
            return;
        }
        if (r.ready) {
            openScoreUrl();
        } else {
            messageFragment.setMessage(r.getErrorMessage(), view -> retryGame(result, view));
            showFragment(messageFragment);
        }
    }

    /**
     * Outside tab 1 this asks through the join dialog and returns, with no afterTask; the dialog's
     * "Yes" sets tab 1 and calls back here.
     */
    public void updateChartTab() {
        if (!isAttached()) {
            return;
        }
        if (getAppState().getTab() != 1) {
            showChartDialog(null);
            return;
        }
        ((ImageButton) findView(R.id.chartTabButton)).setBackgroundTintList(ColorStateList.valueOf(getColorCompat(R.color.yellow)));
        ((ImageButton) findView(R.id.chartTabButton)).setEnabled(false);
        ((ImageButton) findView(R.id.localTabButton)).setBackgroundTintList(null);
        ((ImageButton) findView(R.id.localTabButton)).setEnabled(true);
        GameResult result = getGameModel().getResult();
        if (result != null) {
            showFragment(getWebHelper());
            // Only one listener per visit; the callback clears pendingAction again in
            // onChartReady.
            if (pendingAction == null) {
                pendingAction = () -> onChartReady(result);
                result.addListener(pendingAction);
            }
        }
    }

    /**
     * Always goes back and returns true; before that it logs the scroll child's size in dp (pixels
     * divided by density), and any failure there is only logged.
     */
    @Override
    public boolean checkScrollLayout() {
        try {
            ViewGroup scroller = getScrollContainer();
            if (scroller != null) {
                if (scroller.getChildCount() >= 1) {
                    float density = getContext().getResources().getDisplayMetrics().density;
                    View child = scroller.getChildAt(0);
                    getAppState().log(TAG, "scroolView.child"
                            + " width: " + (child.getWidth() / density)
                            + " height: " + (child.getHeight() / density));
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
        getNavigator().goBack();
        return true;
    }

    /**
     * Refreshes the local list each time it is shown.
     */
    public void showLocalTab() {
        showFragment(getLocalFragment());
        getLocalFragment().refresh();
        ((ImageButton) findView(R.id.chartTabButton)).setBackgroundTintList(null);
        ((ImageButton) findView(R.id.chartTabButton)).setEnabled(true);
        ((ImageButton) findView(R.id.localTabButton)).setBackgroundTintList(ColorStateList.valueOf(getColorCompat(R.color.yellow)));
        ((ImageButton) findView(R.id.localTabButton)).setEnabled(false);
    }

    /**
     * Shows the chart tab and also loads the URL at once in case the result is already ready.
     */
    public void refreshChart() {
        updateChartTab();
        openScoreUrl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.my_game_over_activity);
        findView(R.id.restartButton).setOnClickListener(this::onRestartClicked);
        findView(R.id.quitButton).setOnClickListener(this::onQuitClicked);
        findView(R.id.otherGamesButton).setOnClickListener(this::onOtherGamesClicked);
    }

    /**
     * toPairs gives a flat key, value, key, value array; length / 2 drops an odd last element,
     * e.g. length 5 writes two pairs.
     */
    public final void applyPreferences() {
        String[] a = getAppState().getPrefs().getLevels().toPairs();
        if (a != null) {
            for (int i = 0; i < a.length / 2; i++) {
                getAppState().getPrefs().put(a[i * 2 + 0], a[i * 2 + 1]);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tab 0 shows the join dialog over the local list, with reloadScores as its afterTask; tab
        // 1 falls back to the local list while a reload is pending.
        int tab = getAppState().getTab();
        if (tab == 0) {
            showChartDialog(this::reloadScores);
            showLocalTab();
        } else if (tab == 1) {
            if (!getAppState().isReloadPending()) {
                updateChartTab();
            } else {
                showLocalTab();
            }
            applyPreferences();
        } else {
            showLocalTab();
            applyPreferences();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start scrolls back to the top and rewrites the score text.
        ViewGroup scroller = getScrollContainer();
        if (scroller != null) {
            scroller.scrollTo(0, 0);
        }
        int score = getGameModel().getScore();
        ((TextView) findView(R.id.scoreText)).setText(score + " pts.");
        ((ImageButton) findView(R.id.chartTabButton)).setOnClickListener(this::onChartTabClicked);
        ((ImageButton) findView(R.id.localTabButton)).setOnClickListener(this::onLocalTabClicked);
    }

    @Override
    public void onPause() {
        // pendingAction is only cleared when a result exists to remove it from.
        if (pendingAction != null) {
            GameResult result = getGameModel().getResult();
            if (result != null) {
                result.removeListener(pendingAction);
                pendingAction = null;
            }
        }
        super.onPause();
    }

    public GameModel getGameModel() {
        // Assumes the host activity is a HostActivity.
        return ((HostActivity) getHostActivity()).getModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
