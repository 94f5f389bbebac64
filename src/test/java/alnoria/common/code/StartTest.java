/*
 * Runs the launch path under Robolectric: the splash screen starts MainActivity and finishes, and
 * the main screen shows five tabs and a first-tab list of nine words beginning with "book",
 * printing the tab labels and four words along the way. A second test sets the dictionary-1 count
 * to zero, so MainActivity finishes itself, and once the main looper idles 400 ms the next started
 * activity is the splash screen.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import en.ht.alnoria.R;

/** The start, as the README runs it: prints the tab labels and the first words of dictionary 1. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashOpensMainWithFiveTabsAndDictionary1() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The intent the splash screen started is passed to MainActivity, so the main screen is
		// built as it would be after a real launch.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabHost = main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		for (int i = 0; i < 5; i++) {
			TextView title = tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			System.out.println("Tab " + i + ": " + title.getText());
		}
		ListView list = main.getCurrentActivity().findViewById(R.id.list);
		assertEquals(9, list.getCount());
		for (int i = 0; i < 4; i++) {
			System.out.println("Dictionary 1: " + ((WordInfo) list.getItemAtPosition(i)).getWord());
		}
		assertEquals("book", ((WordInfo) list.getItemAtPosition(0)).getWord());
	}

	@Test
	public void mainWithoutDictionaryGoesBackToSplash() {
		// With zero dictionary-1 entries, MainActivity is expected to finish at once instead of
		// showing its tabs.
		BisObject.DICT1_COUNT = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		// The splash screen is only expected after the looper advances 400 ms, so its start may be
		// posted with a delay of up to that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(SplashScreen.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
