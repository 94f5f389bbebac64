package alnoria.common.code;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import en.ht.alnoria.R;

/** Starts the app as the launcher does and drives its tabs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void notPaid() {
		// Static state survives from test to test in one JVM.
		Const.PAID_FOR_AD = false;
	}

	/** Runs the launcher with the given intent and then the MainActivity that it opens. */
	MainActivity start(Intent launch) {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// Started with the intent the launcher sent, so its extras reach MainActivity.
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		main = controller.get();
		idle(500);
		return main;
	}

	/** Leaves MainActivity as if for the given time, then comes back. */
	void away(long millis) {
		controller.pause().stop();
		backdatePause(millis);
		controller.restart().resume();
	}

	// The host's clock does not move while the main looper idles, so the stored pause time moves.
	void backdatePause(long millis) {
		SharedPreferences pref = main.getSharedPreferences("MainActivity", 0);
		pref.edit().putLong("Pause_time", pref.getLong("Pause_time", 0) - millis).commit();
	}

	/** A new MainActivity in a new process, as after the app was closed. */
	MainActivity restart() {
		controller.pause().stop().destroy();
		// A new process would reload the statics; clearing this makes the stored flag its only
		// source.
		Const.PAID_FOR_AD = false;
		// No launcher here: the dictionaries are installed already.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle(500);
		return main;
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	DictActivity tab(int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Switching tabs starts and resumes the tab's activity; the idle lets its posted work run.
		idle(500);
		return (DictActivity) main.getCurrentActivity();
	}

	DictActivity current() {
		return (DictActivity) main.getCurrentActivity();
	}

	void open(DictActivity tab, int position) {
		// The view may be null because onItemClick uses only the position.
		tab.mList.performItemClick(null, position, position);
		idle(500);
	}

	/** The definition that the tab's WebView shows. */
	String shown(DictActivity tab) {
		WebView webView = tab.findViewById(R.id.webview);
		// Definitions reach the WebView through loadDataWithBaseURL.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	String word(DictActivity tab, int position) {
		return ((WordInfo) tab.mList.getItemAtPosition(position)).getWord();
	}
}
