/*
 * Holds a channel id and a default keyword string; two instances are equal when both strings
 * match.
 */
package net.dalrezo.android.appbase.announce;

public class AdSenseInfo {
	public String channelId;
	public String defaultKeywords;
	
	public AdSenseInfo(String a_channelId, String a_defaultKeywords) {
		channelId = a_channelId;
		defaultKeywords = a_defaultKeywords;
	}
	@Override
	public boolean equals(Object rhsobj) {
		AdSenseInfo rhs = (AdSenseInfo)rhsobj;
		return channelId.equals(rhs.channelId) && defaultKeywords.equals(rhs.defaultKeywords);
	}
}
