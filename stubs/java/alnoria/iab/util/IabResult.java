/* Stand-in for the in-app billing helper: setup succeeds; a purchase answers unpaid unless a
 * test has called IabHelper.succeedNextPurchase(). Only the members that the app calls. */
package alnoria.iab.util;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
