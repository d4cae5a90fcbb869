/*
 * Integer resource id constants grouped into nested classes by resource type.
 */
package net.dalrezo.android.appbase;

public class RBase {
	public static final class drawable {
		public static final int announce_banner_default_l = 0x7f020000;
		public static final int announce_banner_default_p = 0x7f020001;
	}
	public static final class layout {
	}
	public static final class id {
	}
}
