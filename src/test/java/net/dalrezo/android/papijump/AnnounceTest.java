/*
 * Drives the announcement service end to end under Robolectric: a local web server serves a plist
 * and a banner, opening the title screen binds the service and starts a download thread, and the
 * tests wait for that thread before checking the cache directory, the service's properties and the
 * banners on the game-over screen. servePlist rewrites the served plist between launches, so one
 * test can see whether a second start downloads again. Each test binds a fresh service in setUp
 * and stops the server in tearDown.
 */
package net.dalrezo.android.papijump;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.admob.android.ads.AdView;
import com.google.ads.GoogleAdView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import net.dalrezo.android.appbase.BannerImageButton;
import net.dalrezo.android.appbase.ServiceClient;
import net.dalrezo.android.appbase.announce.AMServiceBase;
import net.dalrezo.android.appbase.announce.AMBannerView;
import net.dalrezo.android.appbase.announce.AMDownloadThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webserver.AnnounceWebServer;

@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {
	private static final File EXAMPLE = new File("stubs/announce-example");
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private MyAMService service;
	private AnnounceWebServer server;
	private File served;
	private File cacheDir;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The service is bound before any activity starts, so the title's bind request reaches
		// this instance and the tests can read its properties.
		service = TestHost.bindAnnounceService();
		cacheDir = app.getDir("dalrezo_announce_cache_2000", 0);
		served = tmp.newFolder();
		// The served folder starts with a copy of the example banner, so bannerCrc and the plist's
		// file entry describe the same bytes.
		Files.copy(new File(EXAMPLE, "banner.png").toPath(), new File(served, "banner.png").toPath());
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	private void serve(File folder) throws Exception {
		server = new AnnounceWebServer(folder, 80);
		server.start();
	}

	/** Writes the served plist: check intervals, admobEnable and the banner's CRC. */
	private void servePlist(int interval, int admobEnable, long crc) throws Exception {
		// With interval 0 every start downloads again, while with 3600 a second start right after
		// the first is skipped; the CRC follows the banner's file name in hex.
		String plist = "( ( HPVe, Am1 ), ( HCIt, " + interval + ", " + interval + " ), ( HVSi, 320, 50 ),"
				+ " ( SetP, admobEnable, " + admobEnable + " ), ( Fi, banner, \"banner.png\", " + Long.toHexString(crc) + " ),"
				+ " ( AU, openNews, \"http://www.gamestudio.example/android/news\" ), ( UB, 0, 0, banner, openNews ) )";
		Files.write(new File(served, "announce.plist").toPath(), plist.getBytes(StandardCharsets.UTF_8));
	}

	private long bannerCrc() throws Exception {
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(new File(served, "banner.png").toPath()));
		return crc.getValue();
	}

	/** Opens the title, whose start binds the service and downloads, and waits for the download. */
	private void launchTitle() throws Exception {
		Robolectric.buildActivity(MyTitleActivity.class).setup();
		TestHost.idle();
		// Download threads are picked out of all live threads and joined with a 10 s limit,
		// because the download runs on its own thread and idling the main looper does not wait for
		// it.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof AMDownloadThread) t.join(10000);
	}

	private MyGameOverActivity gameOverScreen() {
		Intent intent = new Intent(app, MyGameOverActivity.class).putExtra("score", 10);
		return Robolectric.buildActivity(MyGameOverActivity.class, intent).setup().get();
	}

	private static View topBanner(MyGameOverActivity over) {
		ViewGroup top = (ViewGroup)over.findViewById(R.id.topBannerSpace);
		assertEquals(1, top.getChildCount());
		return top.getChildAt(0);
	}

	private static BannerImageButton announceBanner(MyGameOverActivity over) {
		AMBannerView view = (AMBannerView)((ViewGroup)over.findViewById(R.id.amBannerSpace)).getChildAt(0);
		assertEquals(1, view.getChildCount());
		return (BannerImageButton)view.getChildAt(0);
	}

	private byte[] cachedPlist() throws Exception {
		return Files.readAllBytes(new File(cacheDir, "announce.plist").toPath());
	}

	@Test
	public void downloadCachesTheBannerThatTheGameOverScreenShows() throws Exception {
		serve(EXAMPLE);
		launchTitle();
		assertArrayEquals(Files.readAllBytes(new File(EXAMPLE, "announce.plist").toPath()), cachedPlist());
		assertTrue(new File(cacheDir, "banner.png.e2de9333").isFile());
		assertTrue(new File(cacheDir, "status.dat").isFile());
		// The defaults -1 and null would show a key missing from the service's properties.
		assertEquals(0, service.getAmPropertyAsInt("admobEnable", -1));
		assertEquals("game+arcade", service.getAmPropertyAsString("adKeywords", null));

		MyGameOverActivity over = gameOverScreen();
		announceBanner(over).performClick();
		assertEquals("http://www.gamestudio.example/android/news", TestHost.openedUrl());
	}

	@Test
	public void aStartInsideTheCheckIntervalSkipsTheDownload() throws Exception {
		servePlist(3600, 1, bannerCrc());
		serve(served);
		launchTitle();
		// The second plist differs only in admobEnable; the first download came less than 3600 s
		// earlier, so both the cache and the service keep the value 1.
		servePlist(3600, 2, bannerCrc());
		launchTitle();
		assertEquals(1, service.getAmPropertyAsInt("admobEnable", -1));
		assertTrue(new String(cachedPlist(), StandardCharsets.UTF_8).contains("admobEnable, 1 "));
	}

	@Test
	public void aFileWithTheWrongCrcLeavesTheCachedPlist() throws Exception {
		servePlist(0, 1, bannerCrc());
		serve(served);
		launchTitle();
		byte[] before = cachedPlist();
		// Flipping the lowest bit gives a CRC that the banner cannot match, so the new plist is
		// rejected and the cached one stays byte for byte.
		servePlist(0, 1, bannerCrc() ^ 1);
		launchTitle();
		assertArrayEquals(before, cachedPlist());
	}

	@Test
	public void withoutAnnouncementsTheDefaultBannerOpensOtherGames() {
		MyGameOverActivity over = gameOverScreen();
		View top = topBanner(over);
		// With no downloaded plist the top slot holds neither ad view, and the announce banner
		// falls back to a jump URL with tgt=3.
		assertFalse(top instanceof AdView || top instanceof GoogleAdView);
		announceBanner(over).performClick();
		String url = TestHost.openedUrl();
		assertTrue(url, url.startsWith(MyAppInfo.WEB_URL + "cmd/jump?") && url.contains("&tgt=3&"));
	}

	@Test
	public void admobEnablePicksTheTopBanner() throws Exception {
		serve(served);
		servePlist(0, 1, bannerCrc());
		launchTitle();
		// admobEnable 1 puts an AdView in the top slot, and 2 puts a GoogleAdView there.
		assertTrue(topBanner(gameOverScreen()) instanceof AdView);
		servePlist(0, 2, bannerCrc());
		launchTitle();
		assertTrue(topBanner(gameOverScreen()) instanceof GoogleAdView);
	}

	@Test
	public void aClientAfterDestroyWaitsForTheNewConnection() {
		MyAppInfo appInfo = new MyAppInfo(app);
		final AMServiceBase.LocalBinder[] got = new AMServiceBase.LocalBinder[1];
		ServiceClient<AMServiceBase.LocalBinder> client = new ServiceClient<AMServiceBase.LocalBinder>() {
			@Override
			public void run(AMServiceBase.LocalBinder binder) { got[0] = binder; }
		};
		appInfo.getAmServiceBinder().bindAndRun(MyAMService.class, client);
		TestHost.idle();
		// After destroy, a bind request is not answered at once; the binder arrives only when the
		// main looper runs the new connection.
		appInfo.destroy();
		got[0] = null;
		appInfo.getAmServiceBinder().bindAndRun(MyAMService.class, client);
		assertNull(got[0]);
		TestHost.idle();
		assertNotNull(got[0]);
	}
}
