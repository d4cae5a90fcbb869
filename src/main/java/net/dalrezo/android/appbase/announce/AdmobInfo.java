/*
 * Holds a publisher id and a default keyword string; two instances are equal when both strings
 * match.
 */
package net.dalrezo.android.appbase.announce;

public class AdmobInfo {
	public String publisherId;
	public String defaultKeywords;
	
	public AdmobInfo(String a_publisherId, String a_defaultKeywords) {
		publisherId = a_publisherId;
		defaultKeywords = a_defaultKeywords;
	}
	@Override
	public boolean equals(Object rhsobj) {
		AdmobInfo rhs = (AdmobInfo)rhsobj;
		return publisherId.equals(rhs.publisherId) && defaultKeywords.equals(rhs.defaultKeywords);
	}
}
