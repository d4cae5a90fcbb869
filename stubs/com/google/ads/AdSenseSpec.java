/*
 * Stand-in for the AdSense for Mobile Apps request spec (an ad service, not rebuilt here): it only
 * keeps the values the game sets.
 */
package com.google.ads;

public class AdSenseSpec {
	public enum AdType { TEXT }

	private final String clientId_;
	private String companyName_, appName_, keywords_, channel_, alternateColor_;
	private AdType adType_;
	private boolean adTestEnabled_;

	public AdSenseSpec(String clientId) {
		clientId_ = clientId;
	}

	public void setCompanyName(String companyName) { companyName_ = companyName; }
	public void setAppName(String appName) { appName_ = appName; }
	public void setKeywords(String keywords) { keywords_ = keywords; }
	public void setChannel(String channel) { channel_ = channel; }
	public void setAdType(AdType adType) { adType_ = adType; }
	public void setAdTestEnabled(boolean enabled) { adTestEnabled_ = enabled; }
	public void setAlternateColor(String color) { alternateColor_ = color; }
}
