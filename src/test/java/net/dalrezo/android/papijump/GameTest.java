/*
 * Plays the game screen under Robolectric with its timer thread held, so the test runs each tick
 * itself: tilt readings steer Papi, a fall ends the game and opens the game-over screen for a
 * result, and the result codes of the game-over and pause screens are handed back to decide
 * whether the game restarts or finishes. Scores reach the level's score file and the submit URL,
 * and with sound on the jump and fall sounds play. Game fields and methods are reached by
 * reflection.
 */
package net.dalrezo.android.papijump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import net.dalrezo.android.appbase.ApfTimer;
import net.dalrezo.android.appbase.LevelScores;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Binds the announce service and adds the accelerometer through which tilt reports
		// readings.
		TestHost.bindAnnounceService();
		TestHost.addAccelerometer();
	}

	/**
	 * Starts the game as the title's Start does, then holds the timer thread and starts the scene
	 * anew, so that every tick runs here.
	 */
	private MyGameActivity startGame() {
		Intent intent = new Intent(app, MyGameActivity.class).putExtra("current_level_id", 1);
		MyGameActivity game = Robolectric.buildActivity(MyGameActivity.class, intent).setup().get();
		ApfTimer timer = ReflectionHelpers.getField(game, "timer_");
		// Stopping the timer leaves every tick to the test, and init then restarts the scene from
		// its first state, so ticks the timer ran before this point do not count.
		timer.stopTimer();
		scene(game).init();
		return game;
	}

	private static MyGameScene scene(MyGameActivity game) {
		return ReflectionHelpers.getField(game, "gameScene_");
	}

	private static void tick(MyGameActivity game, int ticks) {
		for (int i = 0; i < ticks; i++) game.tick();
	}

	/** Ticks until Papi has fallen off the screen and the game-over screen is asked for. */
	private IntentForResult playUntilGameOver(MyGameActivity game) {
		IntentForResult next = null;
		// The loop stops after 200000 ticks, so a game that never ends fails on a null result
		// rather than looping forever.
		for (int i = 0; i < 200000 && next == null; i++) {
			game.tick();
			next = shadowOf(game).getNextStartedActivityForResult();
		}
		return next;
	}

	@Test
	public void tiltSteersPapiLandingJumpsAndFallEndsTheGame() {
		MyGameActivity game = startGame();
		MyGameScene scene = scene(game);
		// Fifty ticks take the scene from its start state to the main state; one more lands Papi
		// on the first block, after which papi_vy must be above zero.
		tick(game, 50);
		assertEquals(MyGameScene.ST_GAMEMAIN, scene.state_);
		tick(game, 1);
		assertTrue("landing on the first block jumps", scene.papi_vy > 0);
		int x = scene.papi_x;
		// A negative x reading must move Papi to a larger x within two ticks.
		TestHost.tilt(-5f);
		tick(game, 2);
		assertTrue("tilt moves Papi", scene.papi_x > x);

		IntentForResult over = playUntilGameOver(game);
		assertEquals(MyGameOverActivity.class.getName(), over.intent.getComponent().getClassName());
		int score = over.intent.getIntExtra("score", -1);
		// The score passed to the game-over screen must equal the scene's score, and it must also
		// be saved as the newest recent score of level 1.
		assertEquals(scene.score, score);
		LevelScores ls = new LevelScores(game.getAppInfo(), 1);
		ls.load();
		assertEquals(score, ls.getRecentScores().get(0).score);
	}

	@Test
	public void withSoundOnTheJumpAndFallSoundsPlay() {
		new MyAppInfo(app).getPreferenceHelper().putBooleanAndCommit("sound_effect_enable", true);
		// The host's media decoder: every sound lasts 150 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		MyGameActivity game = startGame();
		Object[] sounds = ReflectionHelpers.callInstanceMethod(game, "getSounds");
		tick(game, 50);
		// sound_effect_enable was stored before the game started, so the jump sound is already
		// playing by the 50th tick.
		assertTrue(((MediaPlayer)sounds[MyGameActivity.SOUND_JUMP]).isPlaying());
		TestHost.tilt(-5f);
		// With a tilt applied the game is played to its end, and the fall sound must then be
		// playing.
		playUntilGameOver(game);
		assertTrue(((MediaPlayer)sounds[MyGameActivity.SOUND_FALL]).isPlaying());
	}

	/** Ends a game with the score and opens the game-over screen it asks for. */
	private MyGameOverActivity gameOver(MyGameActivity game, int score, IntentForResult[] request) {
		game.gameOver(score);
		// The request is kept so that returnResult can later pass the game-over screen's result
		// code back to the game.
		request[0] = shadowOf(game).getNextStartedActivityForResult();
		return Robolectric.buildActivity(MyGameOverActivity.class, request[0].intent).setup().get();
	}

	/** Hands a closed screen's result back to the screen that opened it. */
	private static void returnResult(Activity opener, IntentForResult request, Activity closed) {
		assertTrue(closed.isFinishing());
		// receiveResult delivers the closed screen's result code to the opener, as the platform
		// does when a screen that was opened for a result finishes.
		shadowOf(opener).receiveResult(request.intent, shadowOf(closed).getResultCode(), null);
	}

	@Test
	public void gameOverScreenSubmitsRestartsAndQuits() {
		IntentForResult[] request = new IntentForResult[1];
		MyGameActivity game = startGame();
		MyGameOverActivity over = gameOver(game, 1234, request);
		assertEquals("1234 pts.", ((TextView)over.findViewById(R.id.scoreText)).getText().toString());
		// Submit opens a postSc URL carrying game id, version, level 1 and the score 1234, and the
		// game then finishes.
		over.findViewById(R.id.submitButton).performClick();
		returnResult(game, request[0], over);
		String url = TestHost.openedUrl();
		assertTrue(url, url.startsWith(MyAppInfo.WEB_URL + "cmd/postSc?gid=2000&v=1.0&lid=1&"));
		assertTrue(url, url.contains("&sc=1234&"));
		assertTrue(game.isFinishing());

		game = startGame();
		MyGameScene first = scene(game);
		over = gameOver(game, 5, request);
		// Restart keeps the game open but replaces the scene with a new one in its start state.
		over.findViewById(R.id.restartButton).performClick();
		returnResult(game, request[0], over);
		assertFalse(game.isFinishing());
		assertNotSame(first, scene(game));
		assertEquals(MyGameScene.ST_GAMESTART, scene(game).state_);

		over = gameOver(game, 6, request);
		over.findViewById(R.id.quitButton).performClick();
		returnResult(game, request[0], over);
		assertTrue(game.isFinishing());
	}

	@Test
	public void menuOnGameOverOpensPauseWhoseQuitClosesBoth() {
		IntentForResult[] request = new IntentForResult[1];
		MyGameActivity game = startGame();
		MyGameOverActivity over = gameOver(game, 7, request);
		// Menu on the game-over screen opens pause for a result; pause's quit is handed to the
		// game-over screen and then on to the game, which finishes.
		TestHost.menu(over);
		IntentForResult pauseRequest = shadowOf(over).getNextStartedActivityForResult();
		MyPauseActivity pause = Robolectric.buildActivity(MyPauseActivity.class, pauseRequest.intent).setup().get();
		pause.findViewById(R.id.quitButton).performClick();
		returnResult(over, pauseRequest, pause);
		returnResult(game, request[0], over);
		assertTrue(game.isFinishing());
	}

	@Test
	public void pauseResumesOrQuitsTheGame() {
		MyGameActivity game = startGame();
		TestHost.menu(game);
		IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(MyPauseActivity.class.getName(), request.intent.getComponent().getClassName());
		MyPauseActivity pause = Robolectric.buildActivity(MyPauseActivity.class, request.intent).setup().get();
		// Resume leaves the game running; a second pause is then used to quit it.
		pause.findViewById(R.id.resumeButton).performClick();
		returnResult(game, request, pause);
		assertFalse(game.isFinishing());

		TestHost.menu(game);
		request = shadowOf(game).getNextStartedActivityForResult();
		pause = Robolectric.buildActivity(MyPauseActivity.class, request.intent).setup().get();
		pause.findViewById(R.id.quitButton).performClick();
		returnResult(game, request, pause);
		assertTrue(game.isFinishing());
	}
}
