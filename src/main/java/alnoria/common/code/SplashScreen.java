package alnoria.common.code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import en.ht.alnoria.R;

/**
 * The launcher: makes the dictionaries ready and opens MainActivity. Text shared from another app
 * is left in the Lookup_word pref for MainActivity to look up.
 */
public class SplashScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(R.string.app_name);
		setContentView(view);

		Intent intent = getIntent();
		String sShared = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Committed synchronously so MainActivity finds it when it starts.
		if (Intent.ACTION_SEND.equals(intent.getAction()) && sShared != null) {
			getSharedPreferences("MainActivity", MODE_PRIVATE).edit().putString("Lookup_word", sShared).commit();
		}

		BisObject bisObject = new BisObject(this);
		bisObject.AnalyseDB();
		// On failure the launcher stays with the error text and MainActivity is never started.
		if (bisObject.checkDB()) {
			startActivity(new Intent(this, MainActivity.class));
			// Finished so Back does not return here.
			finish();
		} else {
			view.setText(R.string.load_failed);
		}
	}
}
