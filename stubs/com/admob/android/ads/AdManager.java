/*
 * Stand-in for the AdMob SDK's AdManager (an ad service, not rebuilt here): it only keeps the
 * settings the game hands it.
 */
package com.admob.android.ads;

public class AdManager {
	private static String publisherId_;
	private static boolean inTestMode_;

	public static void setPublisherId(String publisherId) {
		publisherId_ = publisherId;
	}

	public static void setInTestMode(boolean inTestMode) {
		inTestMode_ = inTestMode;
	}
}
