/*
 * Absolute-position container that shows the cached announcement banner or, when that fails, a
 * bundled default banner. start records the app info, picks the portrait or landscape default
 * image and calls buildBanner. buildBanner reads the cached plist under the service's read-file
 * lock, parses it with AMAnnounceInfo and lays out one image button or image view per UI item.
 * Plist positions and sizes are mapped into the container by scaleX_, scaleY_ and the offsets,
 * which each build sets before scaleLayoutParams runs. Both builds read the layout params' width
 * and height as pixel sizes.
 */
package net.dalrezo.android.appbase.announce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import net.dalrezo.android.appbase.AppInfoBase;
import net.dalrezo.android.appbase.BannerImageButton;
import net.dalrezo.android.papijump.R;
import net.dalrezo.asciiplistparser.AsciiPlistParser;

public class AMBannerView extends AbsoluteLayout {
    public static final String TAG = AMServiceBase.class.getSimpleName();
    protected AppInfoBase appInfo_;
    private int alternateBannerResourceId_;
	private float offsetX_ = 0, offsetY_ = 0;
	private float scaleX_, scaleY_;
	
	public AppInfoBase getAppInfo() {
		return appInfo_;
	}
	public AMBannerView(Context context) {
		super(context);
	}
	public AMBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public AMBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Maps a design-space rectangle to pixels; with scaleX_ 1.5, w 100 and x 20, the width is 150
	 * and the left edge 30.
	 */
	private AbsoluteLayout.LayoutParams scaleLayoutParams(float w, float h,
			float x, float y) {
		return new AbsoluteLayout.LayoutParams(cint(scaleX_ * w),
				cint(scaleY_ * h), cint(scaleX_ * x + offsetX_), cint(scaleY_
						* y + offsetY_));
	}
	/**
	 * Rounds half up for non-negative values: 2.5 becomes 3 and 2.4 becomes 2.
	 */
	private int cint(float d) {
		return (int) (0.5f + d);
	}

	public void start(AppInfoBase appInfo, AMServiceBase am) {
		appInfo_ = appInfo;
		alternateBannerResourceId_ = 
			getAppInfo().isLandscapeOrientation() 
			? R.drawable.announce_banner_default_l 
			: R.drawable.announce_banner_default_p;
		
		// Any failure in the build, including an exception caught inside it, falls back to the
		// default banner.
		if (!buildBanner(am))
			showDefaultBanner();
	}

	/**
	 * Returns null when the canonical path leaves cacheDir, such as "../x", or when the file is
	 * missing. The separator is appended so that a sibling such as "cache2" does not pass as
	 * inside "cache".
	 */
	protected static File cacheFile(File cacheDir, String path)
			throws IOException {
		File f = new File(cacheDir, path);
		String dirPath = cacheDir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		if (!f.getCanonicalPath().startsWith(dirPath))
			return null;
		if (!f.exists())
			return null;
		return f;
	}

	
	private boolean buildBanner(AMServiceBase am) {
		// Clears earlier children so that a rebuild does not stack views.
		closeBanner();
		Context context = getAppInfo().getContext();
		File cacheDir = am.prepareCacheDir();
        try {
			Object l = am.getReadFileLock();
			// The download thread deletes stale files under this same lock, so the plist and its
			// images are read as one set.
			synchronized (l) 
			{

			    File f = cacheFile(cacheDir, AMServiceBase.AM_ANNOUNCE_CACHE_FILE);
			    if (f == null || f.exists() == false)
			        return false;
			    List<?> root = (List<?>)(new AsciiPlistParser(new FileInputStream(f)).propertyList());
			    AMAnnounceInfo ani = new AMAnnounceInfo(appInfo_);
			    if (ani.parse(root) == false)
			        return false;
			    // An announcement with no UI items counts as a failure, and the default banner is
			    // shown.
			    if (ani.uiitems.size() == 0)
			        return false;

			    ViewGroup.LayoutParams layoutParam = getLayoutParams();
			    int containerW = layoutParam.width;
			    int containerH = layoutParam.height;

			    // For example, a 480-pixel container and a design width of 320 give 1.5; a width
			    // of 0 gives 1.
			    scaleX_ = ani.width > 0 ? (containerW / ani.width) : 1.0f;
			    scaleY_ = ani.height > 0 ? (containerH / ani.height) : 1.0f;
			    offsetX_ = 0;
			    offsetY_ = 0;

			    // Element 1 is x, element 2 is y, element 3 is the image file name, and for
			    // buttons element 4 is the action key.
			    for (List<?> item : ani.uiitems)
			    {
			    	String cmd = AMUtils.getStrFromList(item, 0);
                    if (cmd.equals(AMAnnounceInfo.AmCmdUIImageButton))
                    {
                        Bitmap bmp =
                        		am.getBitmap(AMUtils.getStrFromList(item, 3), ani, cacheDir);
                        BannerImageButton ui = new BannerImageButton(context);
                        ui.setScaleType(ImageView.ScaleType.FIT_XY);
                        ui.setImageBitmap(bmp);
                        // The looked-up action is captured for the listener; doAction catches its
                        // own exceptions and prints them.
                        final List<?> action =
                            ani.actions.get(AMUtils.getStrFromList(item, 4));
                        ui.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								doAction(action);
							}
						});
                        // The view's size comes from the bitmap's pixel size, taken as design
                        // units and then scaled like the position.
                        addView(ui,
                                scaleLayoutParams
                                    (bmp.getWidth(), bmp.getHeight(),
                                        (float)
                                            AMUtils.getStrDoubleFromList(item, 1),
                                        (float)
                                            AMUtils.getStrDoubleFromList(item, 2)));
                    }
                    else if (cmd.equals(AMAnnounceInfo.AmCmdUIImageView))
                    {
                        Bitmap bmp =                       
                        	am.getBitmap(AMUtils.getStrFromList(item, 3), ani, cacheDir);
                        ImageView ui = new ImageView(context);
                        ui.setScaleType(ImageView.ScaleType.FIT_XY);
                        ui.setImageBitmap(bmp);
                        addView(ui,
                            scaleLayoutParams
                                (bmp.getWidth(), bmp.getHeight(),
                                    (float)
                                        AMUtils.getStrDoubleFromList(item, 1),
                                    (float)
                                        AMUtils.getStrDoubleFromList(item, 2)));
                    }
                    else
                    {
                        getAppInfo().logD(TAG, "unknown item: " + cmd);
                    }
			    }

			    return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * For an AU item, element 2 holds the URL; other commands, AS included, are only logged.
	 */
	protected void doAction(List<?> item) {
        try
        {
        	String cmd = AMUtils.getStrFromList(item, 0);
	        if (cmd.equals(AMAnnounceInfo.AmCmdActionOpenUrl))
	        {
	            String url = AMUtils.getStrFromList(item, 2);
	            getAppInfo().openUrl(url);
	        }
	        else
	        {
	            getAppInfo().logD(TAG, "unknown item: " + cmd);
	        }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	}

	private void closeBanner() {
		removeAllViews();
	}

	private void showDefaultBanner() {
		closeBanner();
		Context context = appInfo_.getContext();

		// alternateBannerResourceId_ is set by start, which must run before this.
		Drawable bannerImg = context.getResources().getDrawable(alternateBannerResourceId_);
		int bannerW = bannerImg.getIntrinsicWidth();
        int bannerH = bannerImg.getIntrinsicHeight();
		
	    ViewGroup.LayoutParams layoutParam = getLayoutParams();
	    int containerW = layoutParam.width;
	    int containerH = layoutParam.height;
	    // Stretches the image to the container; a 480x75 container and a 320x50 image give 1.5 on
	    // each axis.
	    scaleX_ = containerW / (float)bannerW;
        scaleY_ = containerH / (float)bannerH;
	    offsetX_ = 0.0f;
	    offsetY_ = 0.0f;
		
		BannerImageButton defaultBanner = new BannerImageButton(context);
		defaultBanner.setImageResource(alternateBannerResourceId_);
		defaultBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getAppInfo().webJump(AppInfoBase.WebTarget_OtherGames_FromGameOver);
			}
		});
		addView(defaultBanner, scaleLayoutParams(bannerW, bannerH, 0.0f, 0.0f));
	}
}
