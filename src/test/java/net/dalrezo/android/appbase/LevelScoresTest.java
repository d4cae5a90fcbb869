/*
 * Tests the per-level score file: saved scores come back newest first, the recent list keeps
 * three, an entry whose stored values were edited is dropped on load, and the properties writer
 * round-trips special characters. Each test saves through one LevelScores for level 1 and reads
 * through a fresh one, so only the file carries the data between them.
 */
package net.dalrezo.android.appbase;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import net.dalrezo.android.papijump.MyAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelScoresTest {
	private final AppInfoBase appInfo = new MyAppInfo(RuntimeEnvironment.getApplication());

	/**
	 * Registers each score with a time of 1000 ms times its position, so saved(10, 20) stores 10
	 * at 1000 and 20 at 2000, then writes the file.
	 */
	private LevelScores saved(int... scores) {
		LevelScores ls = new LevelScores(appInfo, 1);
		for (int i = 0; i < scores.length; i++)
			ls.registerScore(ls.new LevelScoreElem(scores[i], 1000L * (i + 1)));
		ls.save();
		return ls;
	}

	private LevelScores loaded() {
		LevelScores ls = new LevelScores(appInfo, 1);
		ls.load();
		return ls;
	}

	@Test
	public void savedScoresLoadBackNewestFirst() {
		saved(10, 20);
		LevelScores ls = loaded();
		assertEquals(2, ls.getRecentScores().size());
		assertEquals(20, ls.getRecentScores().get(0).score);
		assertEquals(2000L, ls.getRecentScores().get(0).timeMs);
		assertEquals(10, ls.getRecentScores().get(1).score);
	}

	@Test
	public void recentListKeepsTheNewestThree() {
		saved(1, 2, 3, 4);
		LevelScores ls = loaded();
		assertEquals(3, ls.getRecentScores().size());
		assertEquals(4, ls.getRecentScores().get(0).score);
		assertEquals(2, ls.getRecentScores().get(2).score);
	}

	@Test
	public void anEntryWhoseHashDoesNotMatchIsDropped() throws Exception {
		LevelScores ls = saved(10, 20);
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(ls.getFile())) {
			p.load(in);
		}
		// Entry 0 is the newest, 20; changing only its score without its hash makes load drop it,
		// which leaves 10 alone.
		p.setProperty("recentScore.0.score", "99999");
		try (FileOutputStream out = new FileOutputStream(ls.getFile())) {
			p.store(out, null);
		}
		ls = loaded();
		assertEquals(1, ls.getRecentScores().size());
		assertEquals(10, ls.getRecentScores().get(0).score);
	}

	@Test
	public void storedPropertiesReadBackWithTheirSpecialCharacters() throws Exception {
		Properties p = new Properties();
		// The key and value mix separators, comment marks, escapes, control and non-ASCII
		// characters; equality after Properties.load shows that the writer escapes every one of
		// them.
		p.setProperty(" key=with:all#the!", "va\\lue\t\n\r \u00e9\u3042 =:#!");
		p.setProperty("plain", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PropertiesUtil.storeProperties(p, out);
		Properties back = new Properties();
		back.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(p, back);
	}
}
