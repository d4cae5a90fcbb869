/*
 * Binds once to a Service and runs callbacks with its binder, holding back any that arrive before
 * the connection is up. On first use, bindAndRun creates the connection and starts binding, then
 * hands each callback to the connection. The connection runs the callback at once when a binder is
 * present, or queues it until onServiceConnected drains the queue. destroy unbinds and clears both
 * fields, so a later bindAndRun binds again.
 */
package net.dalrezo.android.appbase;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

public class ServiceBinder<Binder extends IBinder> {

	public static final String TAG = ServiceBinder.class.getSimpleName();
	private AppInfoBase appInfo_;
	private Binder service_ = null; 
	private CustomServiceConnection serviceConn_ = null;

	public ServiceBinder(AppInfoBase appInfo) {
		this.appInfo_ = appInfo;
	}
	
	public Binder getBinder() {
		return this.service_;
	}

	public void bindAndRun(Class<? extends Service> serviceClass, ServiceClient<Binder> exec) {
		Context context = this.appInfo_.getContext();
		// The null check is repeated inside the lock so that two concurrent first calls bind only
		// once.
		if(this.serviceConn_ == null) {
			synchronized(this) {
				if(this.serviceConn_ == null) {
					this.serviceConn_ = new CustomServiceConnection();
					context.bindService(new Intent(context, serviceClass), this.serviceConn_, Context.BIND_AUTO_CREATE);
				}
			}
		}
		this.serviceConn_.runAfterBinding(exec);
	}
	
	public void destroy() {
		synchronized(this) {
			if(this.serviceConn_ != null) {
				this.appInfo_.getContext().unbindService(this.serviceConn_);
				this.serviceConn_ = null;
				this.service_ = null;
			}
		}
	}
	
	protected class CustomServiceConnection implements ServiceConnection {
		
		private ArrayList<ServiceClient<Binder>> execs_ = new ArrayList<ServiceClient<Binder>>();
		
		public void onServiceConnected(ComponentName name, final IBinder service) {
			ArrayList<ServiceClient<Binder>> execs = new ArrayList<ServiceClient<Binder>>();
			// The queue is copied and cleared under the lock, then run outside it, so a callback
			// that calls runAfterBinding cannot change the list being iterated.
			synchronized(this) {
				ServiceBinder.this.service_ = (Binder)service;
				ServiceBinder.this.appInfo_.logD(TAG, "onServiceConnected");
				execs.addAll(this.execs_);
				this.execs_.clear();
			}
			// 待機中のクライアントはsynchronizedブロックの外で実行する
			for(ServiceClient<Binder> exec : execs) {
				exec.run((Binder)service);
			}
		}
		
		public void runAfterBinding(ServiceClient<Binder> exec) {
			Binder service;
			synchronized(this) {
				service = ServiceBinder.this.service_;
				if(service == null) {
					this.execs_.add(exec);
				}
			}
			if(service != null) {
				exec.run(service);
			}
		}
		
		public void onServiceDisconnected(ComponentName name) {
			synchronized(this) {
				// After a disconnect, new callbacks are queued again until onServiceConnected
				// delivers a binder.
				ServiceBinder.this.service_ = null;
			}
		}
	}
}
