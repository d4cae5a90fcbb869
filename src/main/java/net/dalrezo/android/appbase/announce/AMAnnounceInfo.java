/*
 * Turns a parsed announcement property list, a list of command lists each led by a short command
 * code, into public fields that AMBannerView and AMDownloadThread read. parse walks the items in
 * order. UI items are kept in uiitems, actions and files are keyed by their second element, and
 * header commands set the file URL base, the check intervals, the view size and the properties. A
 * non-list item, a null command or a protocol version other than "Am1" makes parse return false at
 * once, and fields set by earlier items stay set. Unknown commands are only logged.
 */
package net.dalrezo.android.appbase.announce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrezo.android.appbase.AppInfoBase;

public class AMAnnounceInfo {
	public static final String TAG = AMAnnounceInfo.class.getSimpleName();

	// action
	static public final String AmCmdActionUIActionSheet = "AS"; // not support
	static public final String AmCmdActionOpenUrl = "AU";

	// item
	static public final String AmCmdUIImageButton = "UB";
	static public final String AmCmdUIImageView = "UI";

	// file
	static public final String AmCmdFile = "Fi";

	// etc
	static public final String AmCmdSetAmProperty = "SetP";
	static public final String AmCmdCheckInterval = "HCIt";
	static public final String AmCmdFileUrlBase = "HFUr";
	static public final String AmCmdViewSize = "HVSi";
	static public final String AmCmdProtocol = "HPVe";

    
	/**
	 * Relative base that the download thread resolves against the plist URL; it stays "./" unless
	 * an HFUr item sets it.
	 */
	public String fileUrlBase = "./";
	/**
	 * Keyed by element 1 of the item; a later item with the same key replaces the earlier one.
	 */
	public Map<String, List<?>> files = new HashMap<String, List<?>>();
	/**
	 * Looked up by AMBannerView with element 4 of an image button item.
	 */
	public Map<String, List<?>> actions = new HashMap<String, List<?>>();
	/**
	 * List order is kept, so the banner adds its views in the order the plist gives.
	 */
	public List<List<?>> uiitems = new ArrayList<List<?>>();
	public HashMap<String, String> amProperties = new HashMap<String, String>(); 
	/**
	 * Seconds added to nowAsTimeIntervalSince1970 by the download thread; both stay 0 when no HCIt
	 * item appears.
	 */
	public double checkIntervalAfterSuccess;
	public double checkIntervalAfterFailure;
	/**
	 * Design size of the banner; AMBannerView divides the container size by it, and 0 means no
	 * scaling.
	 */
	public float width;
	public float height;
	private AppInfoBase appInfo_;

	public AMAnnounceInfo(AppInfoBase appInfo) {
		appInfo_ = appInfo;
	}
	public boolean parse(final List<?> src) {
		for (Object obj: src)
        {
            if (obj == null || (obj instanceof List<?>) == false)
                return false;
            List<?> item = (List<?>)obj;

            String cmd = AMUtils.getStrFromList(item, 0);
            if (cmd == null)
                return false;

            if (cmd.equals(AmCmdUIImageButton) || cmd.equals(AmCmdUIImageView))
            {
                uiitems.add(item);
            }
            else if (cmd.equals(AmCmdActionUIActionSheet) || cmd.equals(AmCmdActionOpenUrl))
            {
                actions.put(AMUtils.getStrFromList(item, 1), item);
            }
            else if (cmd.equals(AmCmdFile))
            {
                files.put(AMUtils.getStrFromList(item, 1), item);
            }
            else if (cmd.equals(AmCmdFileUrlBase))
            {
                fileUrlBase = AMUtils.getStrFromList(item, 1);
            }
            else if (cmd.equals(AmCmdCheckInterval))
            {
                checkIntervalAfterSuccess =
                    AMUtils.getStrDoubleFromList(item, 1);
                // AM_MAX_INTERVAL (30 days) caps each interval. There is no lower bound.
                if (checkIntervalAfterSuccess > AMServiceBase.AM_MAX_INTERVAL)
                    checkIntervalAfterSuccess = AMServiceBase.AM_MAX_INTERVAL;
                checkIntervalAfterFailure =
                    AMUtils.getStrDoubleFromList(item, 2);
                if (checkIntervalAfterFailure > AMServiceBase.AM_MAX_INTERVAL)
                    checkIntervalAfterFailure = AMServiceBase.AM_MAX_INTERVAL;
            }
            else if (cmd.equals(AmCmdViewSize))
            {
                width = (float)AMUtils.getStrDoubleFromList(item, 1);
                height = (float)AMUtils.getStrDoubleFromList(item, 2);
            }
            else if (cmd.equals(AmCmdProtocol))
            {
                String ver = AMUtils.getStrFromList(item, 1);
                // The literal is on the left, so a null version also fails.
                if ("Am1".equals(ver) == false)
                    return false;
            }
            else if (cmd.equals(AmCmdSetAmProperty))
            {
                String key = AMUtils.getStrFromList(item, 1);
                // The key is checked first; a valid key whose value is null adds nothing.
                if (AMServiceBase.isValidAmPropertyKey(key)) {
                	String val = AMUtils.getStrFromList(item, 2);
                	if (val != null) {
                		amProperties.put(key, val);
                	}
                } else
                    appInfo_.logD(TAG, "Unknown property key: " + key);
            }
            else
            {
                appInfo_.logD(TAG, "Unknown item cmd: " + cmd);
            }
		}
		return true;
	}
}
