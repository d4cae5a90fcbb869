/*
 * Stand-in for the AdSense for Mobile Apps banner view (an ad service, not rebuilt here): an empty
 * view that keeps the spec it was asked to show and fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.view.View;

public class GoogleAdView extends View {
	private AdSenseSpec spec_;

	public GoogleAdView(Context context) {
		super(context);
	}

	public void showAds(AdSenseSpec spec) {
		spec_ = spec;
	}
}
