/*
 * Tests a tab's definition pane: links followed inside its WebView, translating a selection or the
 * clipboard text through the page's cpjs JavaScript interface, and sharing a definition. The
 * helpers get the tab's WebView, pass a URL to its WebViewClient as tapping a link would, and
 * fetch the object registered under cpjs.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import en.ht.alnoria.R;

public class DefinitionTest extends AppTest {
	private WebView webView(DictActivity tab) {
		return tab.findViewById(R.id.webview);
	}

	private void follow(DictActivity tab, String url) {
		shadowOf(webView(tab)).getWebViewClient().shouldOverrideUrlLoading(webView(tab), url);
		idle(500);
	}

	private DetailFragment.IJavascriptHandler page(DictActivity tab) {
		return (DetailFragment.IJavascriptHandler) shadowOf(webView(tab)).getJavascriptInterface("cpjs");
	}

	@Test
	public void linkOpensWordInSameDictionaryOrFromHistoryInItsOwn() {
		start(new Intent());
		open(tab(1), 2);
		follow(current(), "entry://lakay");
		assertEquals(1, current().mDictType);
		assertTrue(shown(current()).startsWith("<b>lakay</b>"));

		open(tab(2), 0);
		follow(current(), "bword://kay");
		assertEquals(1, current().mDictType);
		assertTrue(shown(current()).startsWith("<b>kay</b>"));
	}

	@Test
	public void selectionIsTranslatedInTheOtherDictionary() {
		start(new Intent());
		DictActivity dict = tab(0);
		open(dict, 0);
		// Menu item 2 runs script that passes the page's selection to TranslateToLang2 through
		// cpjs.
		dict.mDetailFragment.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("cpjs.TranslateToLang2(window.getSelection().toString())",
				shadowOf(webView(dict)).getLastEvaluatedJavascript());

		// Calling the interface directly, as the page would, switches to the dictionary 1 tab and
		// shows dlo.
		page(dict).TranslateToLang2("dlo");
		idle(500);
		assertEquals(1, current().mDictType);
		assertTrue(shown(current()).startsWith("<b>dlo</b>"));
	}

	@Test
	public void emptySelectionTakesClipboardText() {
		start(new Intent());
		DictActivity dict = tab(0);
		open(dict, 0);
		ClipboardManager clipboard = (ClipboardManager) dict.getSystemService(Context.CLIPBOARD_SERVICE);
		// An empty selection falls back to the clipboard. The clip is a styled span whose text is
		// water, and water is the word looked up.
		clipboard.setPrimaryClip(ClipData.newPlainText("", Html.fromHtml("<b>water</b>")));
		page(dict).TranslateToLang1("");
		idle(500);
		assertTrue(shown(current()).startsWith("<b>water</b>"));
	}

	@Test
	public void shareSendsDefinitionAsPlainText() {
		start(new Intent());
		DictActivity dict = tab(0);
		open(dict, 1);
		dict.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is the word followed by a colon, and the text is the definition HTML turned
		// into plain lines.
		assertEquals("eat:", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("eat v.\nmanje\nWe eat rice."));
	}
}
