/*
 * Checks where text shared as a plain-text ACTION_SEND lands. A word of the first dictionary opens
 * type 0 with its bold headword shown, and a word of the second opens type 1. Text that matches
 * neither stays in the type-0 search box with an empty definition. The last test switches to tab
 * index 4 and checks that its web view last loaded the web_url string.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import org.junit.Test;

import en.ht.alnoria.R;

/** Text shared into the launcher, and the Web tab. */
public class SharedTextTest extends AppTest {
	/**
	 * Starts the app with the text as EXTRA_TEXT and returns whichever activity is current
	 * afterwards.
	 */
	private DictActivity share(String text) {
		start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
		return current();
	}

	@Test
	public void englishWordOpensInDictionary1() {
		DictActivity dict = share("School");
		assertEquals(0, dict.mDictType);
		assertTrue(shown(dict).startsWith("<b>school</b>"));
	}

	@Test
	public void creoleWordOpensInDictionary2() {
		DictActivity dict = share("lekòl");
		assertEquals(1, dict.mDictType);
		assertTrue(shown(dict).startsWith("<b>lekòl</b>"));
	}

	@Test
	public void unknownTextIsLeftInDictionary1SearchBox() {
		DictActivity dict = share("houses");
		assertEquals(0, dict.mDictType);
		assertEquals("houses", dict.mSearch.getText().toString());
		assertEquals("", shown(dict));
	}

	@Test
	public void webTabLoadsTranslatorPage() {
		start(new Intent());
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		WebActivity web = (WebActivity) main.getCurrentActivity();
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(web.getString(R.string.web_url), shadowOf(webView).getLastLoadedUrl());
	}
}
