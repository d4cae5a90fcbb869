/*
 * Runs a bound service that decides whether an announcement check is due, starts an
 * AMDownloadThread when it is, and serves cached bitmaps and string properties. Callers reach the
 * instance through LocalBinder, usually via the static startDownload, which binds first. Check
 * times and properties live in status_, which is read from and written to a per-game private
 * directory. The stop flag is raised on destroy or low memory, which also empties the bitmap
 * cache, and is cleared by the next download start.
 */
package net.dalrezo.android.appbase.announce;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrezo.android.appbase.AppInfoBase;
import net.dalrezo.android.appbase.MiscUtil;
import net.dalrezo.android.appbase.ServiceClient;

public abstract class AMServiceBase extends Service {
	public static final String kAmPropAdmobEnable = "admobEnable";
	public static final String kAmPropAdKeywords = "adKeywords";
	
	public static final String TAG = AMServiceBase.class.getSimpleName();
	
	public static final int kAmAdmobEnable_None = 0;
	public static final int kAmAdmobEnable_Admob = 1;
	public static final int kAmAdmobEnable_AdSense = 2;

	/**
	 * Keyed by cache file name, which includes the CRC, so changed content gets a new key; every
	 * access locks on the map itself.
	 */
	protected Map<String,Bitmap> bitmapCache_ = new HashMap<String,Bitmap>(); 
	private final IBinder binder_ = new LocalBinder();
	
	protected boolean downloading_;
	private Object readFileLock_ = new Object();
	private Object shutdownLock_ = new Object();
	protected boolean shutdown_;
	
	protected static final String AM_CACHE_DIR = "dalrezo_announce_cache";
	protected static final String AM_ANNOUNCE_CACHE_FILE = "announce.plist";
	protected static final String AM_STATUS_FILE = "status.dat";
	protected static final long kDefaultCheckIntervalAfterFailure = 60;
	/**
	 * Thirty days in seconds (2,592,000), the unit of the timestamps from
	 * nowAsTimeIntervalSince1970.
	 */
	protected static final long AM_MAX_INTERVAL = 30 * 24 * 3600;
	
	protected AMStatusInfo status_ = new AMStatusInfo();
	
	static public boolean isValidAmPropertyKey(final String key) {
		if (key == null) return false;
		return kAmPropAdmobEnable.equals(key)
			|| kAmPropAdKeywords .equals(key)
		;
	}
	
	public class LocalBinder extends Binder {
		public AMServiceBase getService() {
			return AMServiceBase.this;
		}
	}
	
	abstract public AppInfoBase getAppInfo();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder_;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		getAppInfo().logD(TAG,"onLowMemory");
		shutdown();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		getAppInfo().logD(TAG,"onCreate");
		downloading_ = false;
		shutdown_ = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getAppInfo().logD(TAG,"onDestroy");
		shutdown();
	}
	
	static public void startDownload(AppInfoBase appInfo, Class<? extends AMServiceBase> amServiceCls) {
		appInfo.getAmServiceBinder().bindAndRun(
				amServiceCls,
				new ServiceClient<AMServiceBase.LocalBinder>() {
					@Override
					public void run(LocalBinder binder) {
						binder.getService().startDownload();
					}
				});
	}

	/**
	 * Skips when a download is flagged, or when, after reloading status, now lies in
	 * [previousCheckAt, nextCheckAfter); e.g. previous 1000 and next 4600 skip now 2000, but a
	 * clock set back to 500, or now 5000, runs a check.
	 */
	public void startDownload() {
		if(downloading_) return;
		loadStatus();
		double now = AMUtils.nowAsTimeIntervalSince1970();
		if(status_.previousCheckAt <= now && now < status_.nextCheckAfter) {
			getAppInfo().logD(TAG,"AM:skip check");
			return;
		}
		status_.previousCheckAt = now;
		// Cleared before the thread starts; otherwise a flag left by an earlier shutdown would
		// still read true through isShutdown.
		shutdown_ = false;
		(new AMDownloadThread(this)).start();
	}
	
	protected void shutdown() {
		synchronized(shutdownLock_) {
			shutdown_ = true;
		}
		clearBitmapCache();
	}
	protected void clearBitmapCache() {
		synchronized(bitmapCache_) {
			bitmapCache_.clear();
		}
	}
	
	protected Object getReadFileLock() {
		return readFileLock_;
	}
	public Object getShutdownLock() {
		return shutdownLock_;
	}
	public boolean isShutdown() {
		return shutdown_;
	}
	
	static public String getCacheFileNameFromFileCmd(final List<?> fileItem) {
		return new FileCmd(fileItem).cacheFileName;
	}
	
	/**
	 * Element 2 of the entry is the file name and element 3 its CRC32 in hex; a missing or non-hex
	 * CRC throws NumberFormatException. E.g. "logo.png" with "1A2B" gives "logo.png.00001a2b".
	 */
	static public class FileCmd {
		public String fileName;
		public long crc32;
		public String cacheFileName;
		public FileCmd(final List<?> fileItem) {
			fileName = AMUtils.getStrFromList(fileItem, 2);
			crc32 = Long.parseLong(AMUtils.getStrFromList(fileItem, 3),16);
			cacheFileName = fileName + "." + String.format("%08x",crc32);
		}
	}	
	
	protected File prepareCacheDir() {
		// One private directory per game id, for example "dalrezo_announce_cache_2000".
		return getAppInfo().getContext().getDir(AM_CACHE_DIR+"_"+getAppInfo().getGameId(), Context.MODE_PRIVATE);
	}
	
	protected File statusFilePath() {
		return new File(prepareCacheDir(), AM_STATUS_FILE);
	}
	
	/**
	 * Keeps the current in-memory status when the file is missing, unreadable or deserializes to
	 * null; errors are only printed.
	 */
	protected void loadStatus() {
		synchronized(readFileLock_) {
			File fpath = statusFilePath();
			getAppInfo().logD(TAG,"statusFilePath: "+fpath);
			if(fpath.isFile()) {
				try {
					ObjectInputStream inps = new ObjectInputStream(new FileInputStream(fpath));
					try {
						AMStatusInfo status = (AMStatusInfo)inps.readObject();
						if(status != null) {
							status_ = status;
						}
					} finally {
						inps.close();
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Serializing to memory first means a failure there never touches the file.
	 */
	protected void saveStatus() {
		File fpath = statusFilePath();
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		try {
			ObjectOutputStream outs = new ObjectOutputStream(baout);
			outs.writeObject(status_);
			outs.close();
			AMUtils.saveToFileAtomically(fpath, baout.toByteArray());
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public String getAmPropertyAsString(String key, String defaultVal) {
		HashMap<String,String> prop;
		synchronized(this) {
			prop = status_.amProperties;
		}
		if(prop == null) return defaultVal;
		final String val = prop.get(key);
		return val != null ? val : defaultVal;
	}
	/**
	 * E.g. "2" gives 2, while a missing key or "abc" gives defaultVal.
	 */
	public int getAmPropertyAsInt(String key, int defaultVal) {
		final String result = getAmPropertyAsString(key, null);
		if(result != null) {
			try {
				defaultVal = Integer.parseInt(result);
			} catch(final NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		return defaultVal;
	}
	
	/**
	 * space must be a ViewGroup with layout params already set; the banner copies its width and
	 * height.
	 */
	public void showBanner(final AppInfoBase appInfo, final View space /* ViewGroup */) {
		final AMBannerView amv = new AMBannerView(appInfo.getContext());
		final ViewGroup sp = ((ViewGroup)space);
		final ViewGroup.LayoutParams splp = sp.getLayoutParams();
		sp.addView(amv, new ViewGroup.LayoutParams(splp.width, splp.height));
		amv.start(appInfo, this);
	}
	
	/**
	 * A cache miss decodes the cached file and stores only a non-null bitmap, so a missing or
	 * unreadable file returns null and is tried again on the next call.
	 */
	protected Bitmap getBitmap(String name, AMAnnounceInfo ani, File cacheDir) throws IOException {
		final List<?> fileItem = ani.files.get(name);
		final String fname = getCacheFileNameFromFileCmd(fileItem);
		final File f = AMBannerView.cacheFile(cacheDir, fname);
		Bitmap bmp;
		synchronized(bitmapCache_) {
			bmp = bitmapCache_.get(fname);
		}
		if(bmp == null) {
			bmp = BitmapFactory.decodeFile(f.getPath(), MiscUtil.getBitmapFactoryOptionsNoScaled());
			if(bmp != null) {
				synchronized(bitmapCache_) {
					bitmapCache_.put(fname, bmp);
				}
			}
		} else {
			getAppInfo().logD(TAG,"bmpCache hit:" + fname);
		}
		return bmp;
	}
	
}
