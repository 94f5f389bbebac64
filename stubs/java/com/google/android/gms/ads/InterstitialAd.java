/* Stand-in for the ad SDK, which no registry serves: only the members that the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An ad loads at once, and a shown one closes at once; the listener hears of both on the main thread. */
public class InterstitialAd {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener = new AdListener() {
	};

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mHandler.post(() -> mListener.onAdLoaded());
	}

	/**
	 * Closes even if unloaded, unlike the SDK.
	 */
	public void show() {
		mHandler.post(() -> mListener.onAdClosed());
	}
}
