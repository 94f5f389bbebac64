/*
 * Drives the five-tab main screen. Words opened in tabs 0 and 1 fill History (tab 2) newest first.
 * Stars toggle favorites, which are listed in tab 3. Typing scrolls the list, TranslateToLang2
 * lands in dictionary type 1 with the word searched, and the tab and definition survive a restart.
 * The last two tests set portrait, where list and definition take turns, against landscape, where
 * both stay visible side by side.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import en.ht.alnoria.R;

public class TabsTest extends AppTest {
	@Test
	public void opensWordsOfBothDictionariesIntoHistory() {
		start(new Intent());
		open(tab(0), 5);
		assertTrue(shown(current()).startsWith("<b>house</b>"));
		open(tab(1), 3);
		assertTrue(shown(current()).startsWith("<b>lakay</b>"));

		DictActivity history = tab(2);
		// One record per opened word, latest first: lakay, opened second, is at 0 and house at 1.
		assertEquals(2, history.mList.getCount());
		assertEquals("lakay", word(history, 0));
		assertEquals("house", word(history, 1));
		// Reopened from History: shown, no new record, and its dictionary's icon.
		open(history, 1);
		assertTrue(shown(history).startsWith("<b>house</b>"));
		assertEquals(2, history.mList.getCount());
		assertEquals("house", word(history, 1));
		TextView row = (TextView) history.mList.getAdapter().getView(1, null, history.mList);
		assertEquals(R.drawable.dict1, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());

		history.findViewById(R.id.delete_all).performClick();
		assertEquals(0, history.mList.getCount());
	}

	@Test
	public void starTogglesFavorite() {
		start(new Intent());
		DictActivity dict = tab(0);
		open(dict, 0);
		View star = dict.findViewById(R.id.favorite);
		star.performClick();
		// The 500 ms idle gives any work posted by the click time to run before the row is read.
		idle(500);
		TextView row = (TextView) dict.mList.getAdapter().getView(0, null, dict.mList);
		assertEquals(R.drawable.fav_on, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
		DictActivity favorites = tab(3);
		assertEquals("book", word(favorites, 0));

		dict = tab(0);
		dict.findViewById(R.id.favorite).performClick();
		idle(500);
		// A second click on the same star removes the favorite, both in the shared BisObject and
		// in the Favorites list.
		assertFalse(main.mBisObject.isFavorite("book", 0));
		favorites = tab(3);
		assertEquals(0, favorites.mList.getCount());

		open(tab(1), 0);
		current().findViewById(R.id.favorite).performClick();
		idle(500);
		favorites = tab(3);
		assertEquals("bonjou", word(favorites, 0));
		favorites.findViewById(R.id.delete_all).performClick();
		assertEquals(0, favorites.mList.getCount());
	}

	@Test
	public void typingMovesListAndSearchTextOfTranslateIsSearchedOnResume() {
		start(new Intent());
		DictActivity dict1 = tab(0);
		// Row 8 is the last of the nine entries; typing "wa" scrolls the list until that row is
		// the last visible one.
		assertTrue(dict1.mList.getLastVisiblePosition() < 8);
		dict1.mSearch.setText("wa");
		idle(500);
		assertEquals(8, dict1.mList.getLastVisiblePosition());

		// The search text lands in a type-1 dictionary and is only searched after idling, when the
		// activity resumes.
		main.TranslateToLang2("zanmi");
		idle(500);
		DictActivity dict = current();
		assertEquals(1, dict.mDictType);
		assertEquals("zanmi", dict.mSearch.getText().toString());
		assertTrue(shown(dict).startsWith("<b>zanmi</b>"));
	}

	@Test
	public void tabAndDefinitionComeBackAfterPause() {
		start(new Intent());
		open(tab(1), 0);
		restart();
		DictActivity dict = current();
		assertEquals(1, dict.mDictType);
		assertTrue(shown(dict).startsWith("<b>bonjou</b>"));
	}

	@Test
	public void backInPortraitReturnsToList() {
		start(new Intent());
		DictActivity dict = tab(0);
		// Portrait is single-panel, so opening a word hides the list panel, and Back shows it
		// again while hiding the definition.
		assertFalse(dict.bTwoPanel);
		open(dict, 2);
		assertEquals(View.GONE, dict.findViewById(R.id.panel).getVisibility());
		dict.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, dict.findViewById(R.id.panel).getVisibility());
		assertEquals(View.GONE, dict.mDetailFragment.getView().getVisibility());
	}

	@Test
	public void landscapeShowsListAndDefinitionSideBySide() {
		// The landscape qualifier must be set before start so that the two-panel layout with a
		// horizontal root is the one inflated.
		RuntimeEnvironment.setQualifiers("+land");
		start(new Intent());
		DictActivity dict = tab(0);
		assertTrue(dict.bTwoPanel);
		open(dict, 2);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) dict.findViewById(R.id.root)).getOrientation());
		assertEquals(View.VISIBLE, dict.findViewById(R.id.panel).getVisibility());
		assertEquals(View.VISIBLE, dict.mDetailFragment.getView().getVisibility());
	}
}
