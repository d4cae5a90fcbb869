/*
 * Serializable check times in seconds plus string properties; with no saved file, the zeros make
 * startDownload's due test pass.
 */
package net.dalrezo.android.appbase.announce;

import java.io.Serializable;
import java.util.HashMap;

public class AMStatusInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public double previousCheckAt = 0;
	public double nextCheckAfter = 0;
	public HashMap<String,String> amProperties = null;
}
