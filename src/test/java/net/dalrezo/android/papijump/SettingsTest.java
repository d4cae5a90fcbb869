/*
 * Drives the settings screen as a user would: items are tapped through the list view, dialogs are
 * found as the latest one shown and their buttons pressed, and the main looper is drained after
 * each step so that listeners run. The tests check what each choice stores in the default shared
 * preferences and what the app info and game then read from it, along with the reset, calibration,
 * ranking, about and resubmit items and the menu key.
 */
package net.dalrezo.android.papijump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.dalrezo.android.appbase.LevelScores;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestHost.bindAnnounceService();
		// These are the default shared preferences, the store in which the tests look for the
		// values the settings screen writes.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static MyPreferenceActivity open(Intent intent) {
		return Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
	}

	/** Opens the settings screen as the title's Tools button does. */
	private static MyPreferenceActivity openFromTitle() {
		MyTitleActivity title = Robolectric.buildActivity(MyTitleActivity.class).setup().get();
		title.findViewById(R.id.toolsButton).performClick();
		Intent intent = shadowOf(title).getNextStartedActivity();
		assertEquals(MyPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	/** Taps the item with the key in the settings list, as the user does. */
	private static void tap(MyPreferenceActivity settings, String key) {
		Preference pref = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are matched by identity, and the click goes through the list view so the
			// screen handles it as a user tap; a key with no item fails the test.
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i, adapter.getItemId(i));
				TestHost.idle();
				return;
			}
		}
		fail("no item " + key);
	}

	private static AlertDialog dialog(String title) {
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		TestHost.idle();
	}

	@Test
	public void settingsFromTheTitleChangeWhatTheGameReads() {
		MyPreferenceActivity settings = openFromTitle();
		// Turning sound on shows an Information dialog, and the third choice of wait_after_render
		// is later read back as 20.
		tap(settings, "sound_effect_enable");
		dialog("Information");
		tap(settings, "wait_after_render");
		AlertDialog choices = (AlertDialog)ShadowDialog.getLatestDialog();
		shadowOf(choices).clickOnItem(2);
		TestHost.idle();

		// A fresh app info loads the stored values, which shows they were written to preferences
		// and not only held by the screen.
		MyAppInfo info = new MyAppInfo(RuntimeEnvironment.getApplication());
		info.loadPreferences();
		assertTrue(info.isPlaySound());
		assertEquals(20, info.getWaitAfterRender());

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGameActivity.class);
		MyGameActivity game = Robolectric.buildActivity(MyGameActivity.class, intent).setup().get();
		// With sound on, the game must create both the jump and the fall sound players.
		Object[] sounds = ReflectionHelpers.callInstanceMethod(game, "getSounds");
		assertNotNull(sounds[MyGameActivity.SOUND_JUMP]);
		assertNotNull(sounds[MyGameActivity.SOUND_FALL]);
		game.finish();

		// The menu_back item finishes the settings screen.
		tap(settings, "menu_back");
		assertTrue(settings.isFinishing());
	}

	@Test
	public void menuOnTheTitleOpensSettingsAndMenuThereClosesThem() {
		MyTitleActivity title = Robolectric.buildActivity(MyTitleActivity.class).setup().get();
		TestHost.menu(title);
		MyPreferenceActivity settings = open(shadowOf(title).getNextStartedActivity());
		TestHost.menu(settings);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void storedValuesOfTheRightTypeStayAndOthersAreReplaced() {
		// sound_effect_enable is stored as a string instead of a boolean, so loading replaces it
		// with false; wait_after_render already is a string and stays 20.
		prefs.edit().putString("sound_effect_enable", "true").putString("wait_after_render", "20").commit();
		MyAppInfo info = new MyAppInfo(RuntimeEnvironment.getApplication());
		info.loadPreferences();
		assertFalse(info.isPlaySound());
		assertEquals(Boolean.FALSE, prefs.getAll().get("sound_effect_enable"));
		assertEquals(20, info.getWaitAfterRender());
	}

	@Test
	public void resetSettingsAsksThenRestoresDefaultsAndRestartsTheScreen() {
		prefs.edit().putBoolean("sound_effect_enable", true).putString("wait_after_render", "20").commit();
		MyPreferenceActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), MyPreferenceActivity.class));
		tap(settings, "menu_reset_settings");
		// Confirming the reset writes the defaults, false and "0", then finishes the screen and
		// starts it again.
		press(dialog("Confirmation"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(false, prefs.getBoolean("sound_effect_enable", true));
		assertEquals("0", prefs.getString("wait_after_render", null));
		assertTrue(settings.isFinishing());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(MyPreferenceActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void calibrateStoresTheTiltAndResetStoresZero() throws Exception {
		TestHost.addAccelerometer();
		MyPreferenceActivity settings = openFromTitle();
		tap(settings, "menu_calibrate_accelerometer");
		// The reading has x at -2, and the stored neutral x is expected within 0.05 of 2.0, the
		// opposite sign.
		TestHost.tilt(-2f);
		// The calibration's own timer filters the readings; let it settle.
		Thread.sleep(2000);
		// Positive stores the calibrated value and neutral stores 0, with the dialog still showing
		// after each; negative then closes it.
		press(dialog("Accelerometer"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2.0, Double.parseDouble(prefs.getString("accelerometer_neutral_x", null)), 0.05);
		press(dialog("Accelerometer"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0.0, Double.parseDouble(prefs.getString("accelerometer_neutral_x", null)), 0.0);
		press(dialog("Accelerometer"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rankingAndAboutShowTheirPages() {
		MyPreferenceActivity settings = openFromTitle();
		tap(settings, "menu_show_hiscore_ranking");
		String url = TestHost.openedUrl();
		// Ranking must open a jump URL with tgt=4 that ends in level 1, and About must show the
		// app name and version.
		assertTrue(url, url.startsWith(MyAppInfo.WEB_URL + "cmd/jump?") && url.contains("&tgt=4&") && url.endsWith("&lid=1"));
		tap(settings, "menu_about");
		assertEquals("Papi Jump 1.0", shadowOf(dialog("About")).getMessage().toString());
	}

	@Test
	public void resubmitSaysSoWithoutScoresAndSubmitsTheChosenOne() {
		MyPreferenceActivity settings = openFromTitle();
		tap(settings, "menu_resubmit_latest_scores");
		// With no saved scores the dialog says so; after two saves, item 1 is the older score 300,
		// because the list shows the newest first.
		assertEquals("No recent scores", shadowOf(dialog("Latest Scores")).getMessage().toString());

		LevelScores ls = new LevelScores(settings.getAppInfo(), 1);
		ls.registerScore(ls.new LevelScoreElem(300, 1000L));
		ls.registerScore(ls.new LevelScoreElem(400, 2000L));
		ls.save();
		tap(settings, "menu_resubmit_latest_scores");
		AlertDialog dialog = dialog("Latest Scores");
		shadowOf(dialog).clickOnItem(1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		String url = TestHost.openedUrl();
		assertTrue(url, url.startsWith(MyAppInfo.WEB_URL + "cmd/postSc?") && url.contains("&lid=1&") && url.contains("&sc=300&"));
	}
}
