/*
 * Callback that receives the bound service's binder once it is available.
 */
package net.dalrezo.android.appbase;

import android.os.IBinder;

public interface ServiceClient<Binder extends IBinder> {
	void run(Binder service);
}
