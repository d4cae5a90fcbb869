/*
 * Concrete announcement service whose app info is created lazily with this service as context; the
 * null test is repeated inside the lock so only one instance is kept.
 */
package net.dalrezo.android.papijump;

import net.dalrezo.android.appbase.AppInfoBase;
import net.dalrezo.android.appbase.announce.AMServiceBase;

public class MyAMService extends AMServiceBase {
	protected MyAppInfo appInfo_ = null;
	
	@Override
	public AppInfoBase getAppInfo() {
		if(appInfo_ != null) return appInfo_;
		synchronized(this) {
			if(appInfo_==null) appInfo_ = new MyAppInfo(this);
		}
		return appInfo_;
	}
}
