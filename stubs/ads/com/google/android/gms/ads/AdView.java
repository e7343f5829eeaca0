/*
 * Stand-in for Google's ad banner (com.google.android.gms.ads), which is not served here. It shows
 * nothing: there is no ad network, so every loadAd tells the listener that the ad failed to load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the real AdView, this stub never requests an ad; it always reports no fill.
	 */
	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}
}
