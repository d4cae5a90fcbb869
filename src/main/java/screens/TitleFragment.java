/*
 * Runs the title screen: its buttons start the selected level, open help or other-games pages, and
 * launch the tools activity. Each onStart reloads the level list from preferences through
 * setupLevelSelector. selectedLevel indexes into that list, and updateSelectedLevel copies the
 * chosen level's config into app state and onto the selector button. The picker shows locked
 * levels with their unlock text; they are only selectable in debug mode.
 */
package screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import net.dalrezo.android.papijump.R;

import engine.Level;
import engine.LevelRepository;

public abstract class TitleFragment extends BaseFragment {
    public final static String TAG = "b2";

    public Button selectLevelButton = null;
    public ArrayList<Level> levels;
    public int selectedLevel;

    public abstract Class<? extends Activity> getGameActivityClass();

    public void onTitleShown() {}

    public void startLevel(int levelId) {
        getNavigator().openLevel(levelId);
    }

    public void showLevelPicker() {
        // The count is captured when the picker opens, so it stays fixed while the picker is
        // showing.
        final int COUNT = levels.size();
        new LevelPicker() {
            @Override
            public void onSelect(int selection) {
                Level level = levels.get(selection);
                // A locked level only shows why it is locked; debug builds still select it so it
                // can be tested.
                if (level.isLocked()) {
                    String details = level.getLockedText();
                    String title = level.getName();
                    new AlertDialog.Builder(getContext())
                            .setTitle(title)
                            .setMessage(details)
                            .setNegativeButton("Cancel", null)
                            .show();
                    if (getAppState().isDebug()) {
                        selectedLevel = selection;
                        updateSelectedLevel();
                    }
                } else {
                    String title = level.getName();
                    String details = level.getHint();
                    // The hint dialog is skipped for a null or empty hint, but the level is
                    // selected either way.
                    if (details != null && details.length() > 0) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(title)
                                .setMessage(details)
                                .setPositiveButton("Ok", null)
                                .show();
                    }
                    selectedLevel = selection;
                    updateSelectedLevel();
                }
            }
            @Override
            public String getLabel(int index) {
                return levels.get(index).getName();
            }
            @Override
            public int getCount() {
                return COUNT;
            }
        }.show(getContext(), "Select a Level", selectedLevel);
    }

    public final void setupLevelSelector() {
        LevelRepository rep = getAppState().getPrefs().getLevels();
        levels = rep.getAll();
        // The final updateSelectedLevel call overwrites this with the level at selectedLevel.
        getAppState().setLevel(rep.getLevel(getAppState().getLevelId()));

        // A negative index from indexOf falls back to the first level.
        selectedLevel = Math.max(0, rep.indexOf(getAppState().getLevelId()));
        selectLevelButton = (Button) findView(R.id.selectLevelButton);
        if (selectLevelButton != null) {
            selectLevelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLevelPicker();
                }
            });
            // With fewer than two levels the button is hidden and the field nulled, so
            // updateSelectedLevel stops writing its text.
            if (levels.size() < 2) {
                selectLevelButton.setVisibility(View.GONE);
                selectLevelButton = null;
            } else {
                selectLevelButton.setVisibility(View.VISIBLE);
            }
        }

        // The level list must not be empty, because this reads levels.get(selectedLevel).
        updateSelectedLevel();
    }

    /**
     * Finishes this activity before starting the tool activity and passes this activity's class as
     * "backActivityClass".
     */
    public void openTools() {
        getHostActivity().finish();
        Intent intent = new Intent(getContext(), getGameActivityClass());
        intent.putExtra("backActivityClass", getHostActivity().getClass());
        getHostActivity().startActivity(intent);
    }

    public void updateSelectedLevel() {
        Level level = levels.get(selectedLevel);
        getAppState().setLevel(level.getConfig().getLevel());
        if (selectLevelButton != null) {
            selectLevelButton.setText(level.getDisplayName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.my_title_activity);

        // Debug builds label the tools button with a "(D)" marker.
        if (getAppState().isDebug()) {
            ((Button) findView(R.id.toolsButton)).setText("Tools(D)");
        }

        findView(R.id.startGameButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from the title always leaves local mode.
                getAppState().setLocalMode(false);
                startLevel(getAppState().getLevelId());
            }
        });

        findView(R.id.helpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppState().openPage(1);
            }
        });

        findView(R.id.otherGamesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppState().openPage(2);
            }
        });

        findView(R.id.toolsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTools();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        getAppState().log(TAG, "setupLevelSelector");
        // Runs on every start so the list reflects level or preference changes made elsewhere.
        setupLevelSelector();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
