/*
 * Tests, through the running app, the rating prompt that follows every fifteenth lookup or listen,
 * the interstitial shown on return after ten seconds away, and the purchase that hides the banner
 * and is kept across restarts. The helpers read the latest dialog only while it shows, open
 * dictionary entries, and check whether music is muted. The tests treat muted music as the sign
 * that the interstitial is playing.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import alnoria.iab.util.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import en.ht.alnoria.R;

/** The rating prompt, the interstitial and banner ads, and the purchase that removes them. */
public class AdsTest extends AppTest {
	private AlertDialog prompt() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Robolectric keeps the last dialog even after it is dismissed, so only a dialog that is
		// showing counts.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void lookUp(int times) {
		DictActivity dict = tab(0);
		for (int i = 0; i < times; i++) {
			// i % 9 keeps every click within the first nine rows, however many lookups are asked
			// for.
			open(dict, i % 9);
		}
	}

	private boolean muted() {
		return ((AudioManager) main.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void everyFifteenthLookupPromptsAcrossRestartsAndNoOnlyCloses() {
		start(new Intent());
		// Ten lookups before the restart and five after it make fifteen. The prompt after the
		// fifth shows that the count survives a new process, and the assertion after four shows
		// that fourteen is not enough.
		lookUp(10);
		restart();
		lookUp(4);
		assertNull(prompt());
		lookUp(1);
		AlertDialog dialog = prompt();
		assertEquals(main.getString(R.string.rate_title), shadowOf(dialog).getTitle());
		// No closes the prompt without starting any activity, and fifteen more lookups still
		// prompt again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertNull(prompt());
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
		lookUp(15);
		assertTrue(prompt() != null);
	}

	@Test
	public void fifteenthListenPromptsAndYesOpensStoreOnce() {
		start(new Intent());
		for (int i = 0; i < 14; i++) {
			main.mBisObject.UpListenCount();
		}
		assertNull(prompt());
		main.mBisObject.UpListenCount();
		// Yes opens this package's store page. After a restart, fifteen more listens bring no
		// prompt, so the yes is remembered.
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent store = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=en.ht.alnoria", store.getDataString());
		restart();
		for (int i = 0; i < 15; i++) {
			main.mBisObject.UpListenCount();
		}
		assertNull(prompt());
	}

	@Test
	public void yesWithNoStoreAppClosesThePrompt() {
		start(new Intent());
		// With checkActivities(true), Robolectric fails any startActivity that no activity
		// resolves, as on a device with no store app.
		shadowOf(main.getApplication()).checkActivities(true);
		for (int i = 0; i < 15; i++) {
			main.mBisObject.UpListenCount();
		}
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertNull(prompt());
	}

	@Test
	public void interstitialShowsOnlyAfterTenSecondsAwayAndNotAfterPopup() {
		start(new Intent());
		// Five seconds away shows nothing, eleven seconds show the interstitial, and it is gone
		// after 100 ms of idling.
		away(5000);
		assertFalse(muted());
		away(11000);
		assertTrue(muted());
		idle(100);
		assertFalse(muted());

		DictActivity dict = tab(0);
		open(dict, 0);
		// Share starts another app's chooser. A pause caused by it must not bring the interstitial
		// on resume, even when backdated past ten seconds.
		dict.findViewById(R.id.share).performClick();
		controller.pause();
		backdatePause(11000);
		controller.resume();
		assertFalse(muted());
	}

	@Test
	public void unpaidPurchaseKeepsBannerAndPaidOneRemovesAdsForGood() {
		start(new Intent());
		DictActivity dict = tab(0);
		open(dict, 0);
		View banner = dict.findViewById(R.id.adview);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Without a prepared success, the purchase flow leaves the flag unset and the banner in
		// place.
		dict.findViewById(R.id.btnCloseAd).performClick();
		idle(500);
		assertFalse(Const.PAID_FOR_AD);
		assertEquals(View.VISIBLE, banner.getVisibility());

		IabHelper.succeedNextPurchase();
		dict.findViewById(R.id.btnCloseAd).performClick();
		idle(500);
		assertEquals(View.GONE, banner.getVisibility());

		// restart resets PAID_FOR_AD to false, so a true value here must have been read back from
		// storage. With it set, neither the interstitial nor the banner appears.
		restart();
		assertTrue(Const.PAID_FOR_AD);
		assertFalse(muted());
		assertEquals(View.GONE, current().findViewById(R.id.adview).getVisibility());
	}
}
