/* Stand-in for the ad SDK, which no registry serves: only the members that the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	/**
	 * Unlike SDK, listener ignored.
	 */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
	}

	public static void initialize(Context context, String appId) {
	}
}
