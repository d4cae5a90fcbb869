/*
 * Background thread that refreshes the announcement cache from the app's command URL. run raises
 * the service's downloading_ flag for its duration, fetches and parses the plist, downloads each
 * listed file missing from the cache, checks its CRC32 and saves it atomically, then stores the
 * plist and deletes cache files it no longer lists. status_.nextCheckAfter is first set from the
 * default failure interval and saved, then from the plist's failure interval, and only once the
 * plist is stored from its success interval, so an early return leaves a failure-based schedule.
 * Cache and status writes happen under the service's shutdown lock and are skipped once shutdown
 * is seen.
 */
package net.dalrezo.android.appbase.announce;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.List;

import net.dalrezo.android.appbase.AppInfoBase;
import net.dalrezo.android.appbase.MiscUtil;
import net.dalrezo.asciiplistparser.AsciiPlistParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AMDownloadThread extends Thread {
	public static final String TAG = AMDownloadThread.class.getSimpleName();
	private final AMServiceBase amService_;

	AMDownloadThread(AMServiceBase amServiceBase) {
		amService_ = amServiceBase;
	}

    @Override
    public void run() {
    	// Raised before any work and lowered in finally, so it drops even when a Throwable
    	// escapes.
    	amService_.downloading_ = true;
    	amService_.getAppInfo().logD(TAG, "AM:start");
        try {
            doDownloadTasks();
            // Runs after a normal finish and after an early return, saving whichever
            // nextCheckAfter was set last; an exception skips it.
            doSaveStatus();
            amService_.clearBitmapCache();
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
		    amService_.getAppInfo().logD(TAG, "AM:end");
		    amService_.downloading_ = false;
		}
    }

    private void doSaveStatus() {
		// Check and save share one lock, so no status is written once shutdown has been seen under
		// it.
		synchronized (amService_.getShutdownLock()) {
			if (!amService_.isShutdown())
				amService_.saveStatus();
		}
	}

    /**
     * Returns the body only for status 200 and when its length matches the declared
     * Content-Length, or when none is declared (-1). A declared 1000 bytes with 900 read gives
     * null, as does an IOException. outResponse is optional and is filled only on success.
     */
    static byte[] downloadUrl(HttpClient client, URI url, HttpResponse[] outResponse) {
        HttpGet request = new HttpGet(url);
        byte[] data = null;
        try {
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // Aborts so the connection is released without reading the body.
                request.abort();
                data = null;
            } else {
                final HttpEntity entity = response.getEntity();
                final InputStream stream = entity.getContent();                
                data = AMUtils.readStreamAsBytes(stream);
                long elen = entity.getContentLength();
                if (elen < 0L || data.length == elen) {
                	if (outResponse != null && outResponse.length >= 1) {
                		outResponse[0] = response;
                	}
                } else {
                	data = null;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            request.abort();
            data = null;
        }
        return data;
    }
    
    /**
     * Used for both the connect and socket-read timeouts.
     */
    private final static int CONNECTION_TIMEOUT_MS = 30*1000;

    private static boolean isInsideDir(File dir, File f) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
            dirPath += File.separator;
        return f.getCanonicalPath().startsWith(dirPath);
    }

    private void doDownloadTasks() throws Exception { 

    	HttpParams hp = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(hp, CONNECTION_TIMEOUT_MS);
    	HttpConnectionParams.setSoTimeout(hp, CONNECTION_TIMEOUT_MS);
    	HttpClient c = new DefaultHttpClient(hp);
    	AppInfoBase appInfo = amService_.getAppInfo();
        URI plistUrl = new URI(appInfo.getAmCmdUrl());
        appInfo.logD(TAG, "plistURL:" + plistUrl);

        // The default failure delay is saved before any network access, so a run that ends early
        // still pushes the next check out.
        amService_.status_.nextCheckAfter = AMUtils.nowAsTimeIntervalSince1970() + AMServiceBase.kDefaultCheckIntervalAfterFailure;
        doSaveStatus();

        byte plistData[] = downloadUrl(c, plistUrl, null);
        if (plistData == null) {
        	appInfo.logD(TAG, "AM:plist download err");
        	return;
        }
                
        List<?> aniSrc =
            (List<?>)(
                (new AsciiPlistParser(new ByteArrayInputStream(plistData)).propertyList()));
        AMAnnounceInfo ani = new AMAnnounceInfo(appInfo);
        if (ani.parse(aniSrc) == false) {
        	appInfo.logD(TAG, "AM:announce parse failure");
        	return;
        }

        // Replaces the default with the plist's failure interval; if no HCIt item was given it is
        // 0, and the next check is due at once.
        amService_.status_.nextCheckAfter =
        	AMUtils.nowAsTimeIntervalSince1970() + ani.checkIntervalAfterFailure;

        synchronized (amService_.status_) {
        	amService_.status_.amProperties = ani.amProperties;
        }

        File cacheDir = amService_.prepareCacheDir();
        HashSet<String> cacheFiles = new HashSet<String>();
        URI baseUrl = plistUrl.resolve(new URI(ani.fileUrlBase));
        for (List<?> finfo : ani.files.values())
        {
            // Shutdown is checked between files, so a stop takes effect before the next download.
            if (amService_.isShutdown())
                return;

            AMServiceBase.FileCmd fcmd = new AMServiceBase.FileCmd(finfo);
            File cacheFilePath = new File(cacheDir, fcmd.cacheFileName);
            // A name that escapes the cache directory ends the whole run, and the old plist stays
            // in place.
            if (!isInsideDir(cacheDir, cacheFilePath)) {
                appInfo.logD(TAG, "AM:invalid cache file name " + fcmd.cacheFileName);
                return;
            }
            cacheFiles.add(fcmd.cacheFileName);
            // An existing cache file is kept as is; its CRC is not checked again.
            if (cacheFilePath.exists()) {
                appInfo.logD(TAG, "AM:cache hit:" + cacheFilePath);
                continue; //skip download
            }
            
            URI fileUrl = baseUrl.resolve(fcmd.fileName);
            byte[] fileData = downloadUrl(c, fileUrl, null);
            if (fileData == null) {
                appInfo.logD(TAG, "AM:can't download:" + fileUrl);
                return;
            }
            long f_crc32 = MiscUtil.calcCrc32(fileData);
            // A mismatch ends the run without saving the file, and the plist is not updated.
            if (f_crc32 != fcmd.crc32) {
            	appInfo.logD(TAG, "AM:checksum mismatch " + fcmd.fileName
                         + " " + f_crc32);
                return;
            }

			synchronized (amService_.getShutdownLock()) {
				if (amService_.isShutdown())
				    return;
				AMUtils.saveToFileAtomically(cacheFilePath, fileData);
				appInfo.logD(TAG, "AM:save to " + cacheFilePath);
			}
        }

        synchronized (amService_.getReadFileLock()) {
            // deleting downloaded files must be run when read_file_lock
            // was locked

            File plistCachePath = new File( cacheDir, AMServiceBase.AM_ANNOUNCE_CACHE_FILE);
            // Added so that the cleanup below keeps the new plist.
            cacheFiles.add(AMServiceBase.AM_ANNOUNCE_CACHE_FILE);
			synchronized (amService_.getShutdownLock()) {
				if (amService_.isShutdown())
				    return;
				// The plist is stored only after every listed file is in the cache, and only then
				// is the success interval applied.
				AMUtils.saveToFileAtomically(plistCachePath, plistData);
				amService_.status_.nextCheckAfter =
				    AMUtils.nowAsTimeIntervalSince1970() + ani.checkIntervalAfterSuccess;
				appInfo.logD(TAG,"AM:save announce");
			}

            // The status file is kept too.
            cacheFiles.add(AMServiceBase.AM_STATUS_FILE);
                
            // Names starting with "." and directories are never deleted.
            for (File f : cacheDir.listFiles())
            {
                String fname = f.getName();
                if (fname.startsWith(".") == false &&
                    cacheFiles.contains(fname) == false)
                {
                    if (f.isFile()) {
                        appInfo.logD(TAG, "AM:delete " + f);
                        f.delete();
                    }
                }
            }
        }
    }
}
