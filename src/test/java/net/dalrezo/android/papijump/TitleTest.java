/*
 * Checks the title screen: without an accelerometer it shows a Sorry dialog whose neutral button
 * opens a web page and whose positive button only closes it, help and other games open jump URLs
 * with their own tgt values, and Start creates level 1's score file before it launches the game at
 * level 1.
 */
package net.dalrezo.android.papijump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	/**
	 * Prefix that every jump URL in these tests starts with, carrying game id and version.
	 */
	private static final String JUMP_URL = MyAppInfo.WEB_URL + "cmd/jump?gid=2000&v=1.0&";

	@Before
	public void setUp() {
		TestHost.bindAnnounceService();
	}

	private static MyTitleActivity launch() {
		return Robolectric.buildActivity(MyTitleActivity.class).setup().get();
	}

	private static AlertDialog sorryDialog() {
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Sorry", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void launchWithoutAccelerometerShowsSorryDialog() {
		MyTitleActivity title = launch();
		assertEquals("Start", ((Button)title.findViewById(R.id.startGameButton)).getText().toString());
		assertNotNull(title.findViewById(R.id.levelSpinner));
		sorryDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		String url = TestHost.openedUrl();
		assertTrue(url, url.startsWith(JUMP_URL) && url.contains("&tgt=5&"));

		// A second launch shows the dialog again; its positive button closes it without opening
		// anything.
		launch();
		AlertDialog dialog = sorryDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void launchWithAccelerometerShowsNoDialog() {
		// The accelerometer is added before launch, because the check for it runs while the screen
		// is set up.
		TestHost.addAccelerometer();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void helpAndOtherGamesOpenTheirWebPages() {
		MyTitleActivity title = launch();
		title.findViewById(R.id.helpButton).performClick();
		String url = TestHost.openedUrl();
		assertTrue(url, url.startsWith(JUMP_URL) && url.contains("&tgt=1&"));
		title.findViewById(R.id.otherGamesButton).performClick();
		url = TestHost.openedUrl();
		assertTrue(url, url.startsWith(JUMP_URL) && url.contains("&tgt=2&"));
	}

	@Test
	public void startCreatesTheScoreFileAndStartsTheGameAtTheLevel() {
		MyTitleActivity title = launch();
		title.findViewById(R.id.startGameButton).performClick();
		// The level's score file exists as soon as Start is clicked, before the game screen has
		// run.
		assertTrue(new File(title.getDir("levelScores", 0), "1.properties").isFile());
		Intent intent = shadowOf(title).getNextStartedActivity();
		assertEquals(MyGameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("current_level_id", -1));
	}
}
