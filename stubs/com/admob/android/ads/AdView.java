/*
 * Stand-in for the AdMob SDK's banner view (an ad service, not rebuilt here): an empty view that
 * keeps its settings and shows no ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private int textColor_;
	private boolean goneWithoutAd_;
	private String keywords_;

	public AdView(Context context) {
		super(context);
	}

	public void setTextColor(int color) {
		textColor_ = color;
	}

	public void setGoneWithoutAd(boolean gone) {
		goneWithoutAd_ = gone;
		setVisibility(gone ? GONE : VISIBLE);
	}

	public void setKeywords(String keywords) {
		keywords_ = keywords;
	}
}
