/*
 * Tests BisObject's native-backed parts: the encrypted paid flag in the IAP pref, and the
 * fetching, caching and playing of word sounds. A local HTTP server listens on the port of
 * SOUND_SERVER_URL. It records each raw request path and answers with a short body, or with the
 * status a test sets and no body. await sleeps for real while idling the looper, because the
 * server answers on its own threads.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import en.ht.alnoria.R;

/** The native library getData: the stored paid flag, and sounds from the server at SOUND_SERVER_URL. */
public class NativeTest extends AppTest {
	private HttpServer server;
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private int status = 200;

	@Before
	public void serve() throws Exception {
		// Every source reports 1000 ms with no preparation delay, so the MediaPlayer shadow can
		// play any cached file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Only the port comes from the URL, and the server binds to loopback.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getenv("SOUND_SERVER_URL")).getPort()), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getRawPath());
			byte[] body = "RIFF sound".getBytes();
			// In sendResponseHeaders, -1 means the response has no body.
			exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
			if (status == 200) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		// Waits at most 200 rounds of 25 ms, about five seconds, then idles half a second more to
		// run whatever the last answer queued.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle(10);
		}
		idle(500);
	}

	private File cached(String folder, String word) {
		// A cached name is the hex of the encrypted word, under Temp and the dictionary's path
		// folder.
		return new File(main.getExternalFilesDir(null), "Temp/" + folder + "/" + main.mBisObject.AESEncryptHex(word));
	}

	@Test
	public void soundIsFetchedCachedShownAndPlayed() throws Exception {
		start(new Intent());
		DictActivity dict = tab(1);
		View button = dict.findViewById(R.id.sound);
		open(dict, 2);
		await(() -> button.getVisibility() == View.VISIBLE);
		// Opening kay in dictionary 1 fetches /la/kay once and stores it.
		assertEquals(List.of("/la/kay"), requests);
		assertTrue(cached("la", "kay").exists());

		button.performClick();
		assertTrue(dict.mDetailFragment.mSoundPlayer.mp.isPlaying());
		// Tapping play counts one listen.
		assertEquals(1, main.mBisObject.miListenCount);

		open(dict, 3);
		await(() -> requests.size() == 2 && button.getVisibility() == View.VISIBLE);
		open(dict, 2);
		await(() -> button.getVisibility() == View.VISIBLE);
		// Returning to kay requests nothing new, so the second showing comes from the cache.
		assertEquals(List.of("/la/kay", "/la/lakay"), requests);
	}

	@Test
	public void unmountedStorageKeepsSoundsInAppFolder() throws Exception {
		// With storage state unknown, sounds go under getFilesDir instead of the external files
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		start(new Intent());
		DictActivity dict = tab(1);
		open(dict, 2);
		await(() -> dict.findViewById(R.id.sound).getVisibility() == View.VISIBLE);
		assertTrue(new File(main.getFilesDir(), "Temp/la/" + main.mBisObject.AESEncryptHex("kay")).exists());
	}

	@Test
	public void missingSoundLeavesNoFileAndNoButton() throws Exception {
		status = 404;
		start(new Intent());
		DictActivity dict = tab(0);
		open(dict, 7);
		File file = cached("en", "thank you");
		await(() -> requests.size() == 1 && !file.exists());
		// The space is percent-encoded in the path. A 404 leaves no cached file and keeps the
		// sound button hidden.
		assertEquals("/en/thank%20you", requests.get(0));
		assertEquals(View.GONE, dict.findViewById(R.id.sound).getVisibility());
	}

	@Test
	public void paidFlagReadsBackOnlyAsWritten() {
		start(new Intent());
		String paid = main.mBisObject.AESEncrypt("enlapaid");
		// Destroying the activity writes IAP, and the value is not empty even when unpaid.
		controller.pause().stop().destroy();
		String written = main.getSharedPreferences("MainActivity", 0).getString("IAP", "");
		assertTrue(written.length() > 0);
		// Dropping the first character and appending A gives an altered value of the same length,
		// which must not read as paid.
		main.getSharedPreferences("MainActivity", 0).edit().putString("IAP", paid.substring(1) + "A").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(Const.PAID_FOR_AD);

		// The exact encrypted form sets PAID_FOR_AD on the next start.
		main.getSharedPreferences("MainActivity", 0).edit().putString("IAP", paid).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Const.PAID_FOR_AD);
	}
}
