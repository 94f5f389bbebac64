/* Stand-in for the in-app billing helper: setup succeeds; a purchase answers unpaid unless a
 * test has called IabHelper.succeedNextPurchase(). Only the members that the app calls. */
package alnoria.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	private static boolean sNextPurchaseSucceeds = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the next purchase succeeds. */
	public static void succeedNextPurchase() {
		sNextPurchaseSucceeds = true;
	}

	/**
	 * Answers at once, always success; the billing helper answers once its service connects.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (sNextPurchaseSucceeds) {
			sNextPurchaseSucceeds = false;
			listener.onIabPurchaseFinished(new IabResult(0, "Purchase of " + sku + " succeeded."), new Purchase());
		} else {
			listener.onIabPurchaseFinished(new IabResult(1, "Purchase of " + sku + " not paid."), null);
		}
	}

	// No purchase screen is ever started, so no result is this helper's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
