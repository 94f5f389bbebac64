/*
 * Tests word lookup in both installed dictionaries, and the launcher stopping when a dictionary
 * file is not a database. Checks go through MainActivity's BisObject after a normal start.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import en.ht.alnoria.R;

public class DictionaryTest extends AppTest {
	/**
	 * position is how many words sort before word, found reports an exact match, and a word that
	 * is absent gets an empty definition.
	 */
	private void assertLookup(int dict, String word, long position, boolean found, String definitionStart) {
		boolean[] bFound = new boolean[1];
		assertEquals(position, main.mBisObject.lookUpWord(word, dict, bFound));
		assertEquals(found, bFound[0]);
		assertTrue(main.mBisObject.getDetail(word, dict, false).startsWith(definitionStart));
	}

	@Test
	public void lookUpGivesPositionFoundFlagAndDefinition() {
		start(new Intent());
		// HOUSE matches house, so matching ignores case, and five words sort before it.
		assertLookup(0, "HOUSE", 5, true, "<b>house</b> <i>n.</i><br>kay");
		assertLookup(0, "ho", 4, false, "");
		assertEquals("", main.mBisObject.getDetail("ho", 0, false));
		assertLookup(0, "zoo", 9, false, "");
		assertLookup(0, "cat", 1, false, "");
		assertLookup(1, "mèsi", 7, true, "<b>mèsi</b>");
		assertLookup(1, "la", 3, false, "");
		// zwazo gives 9, the item count, which is one past the last index 8 (zanmi).
		assertLookup(1, "zwazo", 9, false, "");
		assertLookup(1, "ayiti", 0, false, "");
		assertEquals(9, main.mBisObject.GetItemCount(1));
		assertEquals("zanmi", main.mBisObject.getItemFromID(8, 1).getWord());
	}

	@Test
	public void unreadableDictionaryStopsTheStart() throws Exception {
		start(new Intent());
		// The file stays in place but is no longer SQLite, so the launcher's check fails:
		// MainActivity is not started and load_failed is shown.
		FileOutputStream out = new FileOutputStream(main.mBisObject.mDict2Helper.mFile);
		out.write("not a database".getBytes());
		out.close();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(splash.getString(R.string.load_failed), ((TextView) shadowOf(splash).getContentView()).getText());
	}
}
