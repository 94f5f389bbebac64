/*
 * Hosts five tabs (two DictActivity screens with TYPE 0 and 1, two HisActivity screens with TYPE 2
 * and 3, and one WebActivity) and runs a full-screen interstitial ad unless ads are disabled or
 * paid off. The "MainActivity" preferences carry state across the lifecycle. onPause writes the
 * current tab, the encrypted paid status and the pause time. onCreate and onResume read them back,
 * and onResume also handles a pending Lookup_word. bStopbyPopup is shared by the ad listener,
 * ShowFullAd and onResume, so that the resume right after an ad or popup does not show another ad.
 * TranslateToLang1 and TranslateToLang2 send a word to a dictionary tab by storing it in that
 * tab's preferences and forcing a tab change.
 */
package alnoria.common.code;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import alnoria.iab.util.IabHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import en.ht.alnoria.R;

import java.io.UnsupportedEncodingException;

public class MainActivity extends TabActivity {
	/**
	 * Read by the UI-thread runnables, not captured, so a second call before the first runs makes
	 * both use the later word.
	 */
	private String msSelection;
	/**
	 * True when the coming stop or resume was caused by the ad; onResume then skips the ad and
	 * clears it.
	 */
	public boolean bStopbyPopup;
	private InterstitialAd interstitial;
	/**
	 * Set when an ad loads and cleared when it closes; ShowFullAd shows only while it is true.
	 */
	private boolean bAdReady;
	/**
	 * Consecutive load failures, capped at 10 and reset on a successful load and on every resume.
	 */
	private int iAdcount;
	public boolean bAdmobFail;
	public AudioManager audio;
	public boolean bStarAppUing;
	private boolean bStartAppInited = false;

	public BisObject mBisObject;

	IabHelper mHelper = null;

	/**
	 * Mutes the music stream app-wide; ShowFullAd mutes before showing and onAdClosed unmutes.
	 */
	private void _muteSound(boolean mute) {
		AudioManager manager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		manager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// Created first because the paid-status decryption below and every later lifecycle method
		// use it.
		mBisObject = new BisObject(this);
		mBisObject.AnalyseDB();
		
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		bStopbyPopup = false;
		bAdReady = false;
		iAdcount = 0;
		bStarAppUing = false;

		setContentView(Const.GetResource(R.layout.main));

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});

		SharedPreferences pref = getSharedPreferences("MainActivity", Activity.MODE_PRIVATE);
		String iap = pref.getString("IAP", "");
		// The buffer is one byte longer than the stored text and starts zeroed, so trailing bytes
		// not written stay NUL, which trim() removes along with whitespace.
		byte abyIAP[] = new byte[iap.length() + 1];
		mBisObject.AESDecrypt(iap, abyIAP);
		iap = "";
		try {
			iap = new String(abyIAP, "UTF-8");
			iap = iap.trim();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// This only ever sets the flag; any other stored value leaves it unchanged.
		if (iap.equalsIgnoreCase("enlapaid")) {
			Const.PAID_FOR_AD = true;
		}

		// With ads off or paid for, interstitial stays null, and ShowFullAd repeats this check
		// before using it.
		if (Const.SHOW_AD && !Const.PAID_FOR_AD) {
			this.bAdmobFail = false;
			MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");


			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	        // Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

	        // Begin loading your interstitial.
	        interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.d("Full Ad receive","Received Full ad data");
					iAdcount = 0;
					bAdReady = true;
					// Setting the flag on load means the first resume after an ad finishes loading
					// skips showing it.
					bStopbyPopup = true;

				}

				@Override
				public void onAdClosed() {
					// UnMuting SFX
					_muteSound(false);

					if (Const.SHOW_AD) {
						bAdReady = false;
						// Load next ad data.
						AdRequest adRequest = new AdRequest.Builder().build();

						// Begin loading your interstitial.
						interstitial.loadAd(adRequest);
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Worked: after ten failures in a row iAdcount is 10, so the eleventh sets
					// bAdmobFail instead of retrying.
					if (iAdcount < 10) {
						AdRequest adRequest = new AdRequest.Builder().build();
						interstitial.loadAd(adRequest);
						iAdcount++;
					} else {
						bAdmobFail = true;
					}
				}

				@Override
				public void onAdLeftApplication() {
					bStopbyPopup = true;
				}
			});
		}

		// Tab order fixes the indices used elsewhere: 0 and 1 are the dictionaries selected by
		// TranslateToLang1 and TranslateToLang2, and Current_Tab is restored by index.
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

		TabSpec tabSpec1 = tabHost.newTabSpec("dict1");
		TabSpec tabSpec2 = tabHost.newTabSpec("dict2");
		TabSpec tabSpec3 = tabHost.newTabSpec("his");
		TabSpec tabSpec4 = tabHost.newTabSpec("favorit");
		TabSpec tabSpec5 = tabHost.newTabSpec("web");

		tabSpec1.setIndicator(getResources().getString(Const.GetResource(R.color.abc_primary_text_material_dark)),
				getResources().getDrawable(Const.GetResource(R.attr.actionModeSplitBackground)));
		tabSpec2.setIndicator(getResources().getString(Const.GetResource(R.color.abc_primary_text_material_light)),
				getResources().getDrawable(Const.GetResource(R.attr.actionModeStyle)));
		tabSpec3.setIndicator(getResources().getString(Const.GetResource(R.color.abc_search_url_text)),
				getResources().getDrawable(Const.GetResource(R.attr.actionModePasteDrawable)));
		tabSpec4.setIndicator(getResources().getString(Const.GetResource(R.color.abc_search_url_text_normal)),
				getResources().getDrawable(Const.GetResource(R.attr.actionModeCutDrawable)));
		tabSpec5.setIndicator(getResources().getString(Const.GetResource(R.color.abc_search_url_text_pressed)),
				getResources().getDrawable(Const.GetResource(R.attr.autoSizeMaxTextSize)));


		// Each dictionary and history tab gets a TYPE extra from 0 to 3 matching its position;
		// WebActivity gets none.
		Intent tab1Intent = new Intent(this, DictActivity.class);
		tabSpec1.setContent(tab1Intent);
		tab1Intent.putExtra("TYPE",0);

		Intent tab2Intent = new Intent(this, DictActivity.class);
		tabSpec2.setContent(tab2Intent);
		tab2Intent.putExtra("TYPE",1);

		Intent tab3Intent = new Intent(this, HisActivity.class);
		tabSpec3.setContent(tab3Intent);
		tab3Intent.putExtra("TYPE",2);

		Intent tab4Intent = new Intent(this, HisActivity.class);
		tabSpec4.setContent(tab4Intent);
		tab4Intent.putExtra("TYPE",3);

		Intent tab5Intent = new Intent(this, WebActivity.class);
		tabSpec5.setContent(tab5Intent);


		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);
		tabHost.addTab(tabSpec4);
		tabHost.addTab(tabSpec5);
	}

	/**
	 * Posted to the UI thread because it changes the TabHost, so it may be called from any thread.
	 */
	public void TranslateToLang1(String selection) {
		msSelection = selection;
		Runnable runnable = new Runnable() {
			public void run() {
				SharedPreferences pref = getSharedPreferences("DictActivitydt1", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("Search_Text", msSelection);
				editor.commit();

				TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
				// Force tab change for translation
				int tabindex = tabHost.getCurrentTab();
				// If tab 0 is already current, setCurrentTab(0) alone would change nothing, so the
				// code passes through tab 1 to force a real switch back.
				if (tabindex != 0) {
					tabHost.setCurrentTab(0);
				} else {
					tabHost.setCurrentTab(1);
					tabHost.setCurrentTab(0);
				}
			};
		};
		runOnUiThread(runnable);
	}

	/**
	 * Mirror of TranslateToLang1 for preferences DictActivitydt2 and tab 1, passing through tab 0
	 * when tab 1 is current.
	 */
	public void TranslateToLang2(String selection) {
		msSelection = selection;
		Runnable runnable = new Runnable() {
			public void run() {
				SharedPreferences pref = getSharedPreferences("DictActivitydt2", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("Search_Text", msSelection);
				editor.commit();

				TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
				// Force tab change for translation
				int tabindex = tabHost.getCurrentTab();
				if (tabindex != 1) {
					tabHost.setCurrentTab(1);
				} else {
					tabHost.setCurrentTab(0);
					tabHost.setCurrentTab(1);
				}
			};
		};
		runOnUiThread(runnable);

	}

	@Override
	public void onPause() {
		super.onPause();

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		if (tabHost != null) {
			SharedPreferences pref = getSharedPreferences("MainActivity", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("Current_Tab", tabHost.getCurrentTab());

			String s;
			if (!Const.PAID_FOR_AD) {
				// Both states are stored encrypted; onResume treats the account as paid only when
				// the decrypted text matches enlapaid.
				s = "enlanot paid";
			} else {
				s = "enlapaid";
			}
			String aesIAP = mBisObject.AESEncrypt(s);
			editor.putString("IAP", aesIAP);

			editor.putLong("Pause_time", System.currentTimeMillis());

			editor.commit();
		}


		if (mBisObject != null)
			mBisObject.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(bStopbyPopup == false) {
			bStopbyPopup = false;
		} else {
			// A popup keeps its flag, so the resume after it skips the ad check.
			bStopbyPopup = true;
		}
	}

	@Override
	protected void onResume() {
		// With no BisObject or no items in list 0, the activity closes and the splash screen
		// starts 400 ms later.
		if (mBisObject == null || mBisObject.GetItemCount(0) < 1) {
			finish();

			Handler mh = new Handler();
			mh.postDelayed(new Runnable() {

				public void run() {
					Intent splashIntent = new Intent(MainActivity.this, SplashScreen.class);

					startActivity(splashIntent);
				}
			}, 400);
		}

		SharedPreferences pref = getSharedPreferences("MainActivity", Activity.MODE_PRIVATE);
		int index = pref.getInt("Current_Tab", 0);

		String iap = pref.getString("IAP", "");
		byte abyIAP[] = new byte[iap.length() + 1];
		mBisObject.AESDecrypt(iap, abyIAP);
		iap = "";
		try {
			iap = new String(abyIAP, "UTF-8");
			iap = iap.trim();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (iap.equalsIgnoreCase("enlapaid")) {
			Const.PAID_FOR_AD = true;
		}

		Log.d("Resume checking", "MainActivity Start");
		super.onResume();
		Log.d("Resume checking", "MainActivity End");

		iAdcount = 0;
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		if (tabHost != null) {
			// Restores the tab saved in onPause, or tab 0 when nothing was saved.
			tabHost.setCurrentTab(index);
		}

		if (mBisObject != null)
			mBisObject.onResume();

		// The pending word is cleared before the lookup, so it is handled on this resume only.
		String lookupWord = pref.getString("Lookup_word", "");
		if (lookupWord != null && lookupWord.length() > 0) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("Lookup_word", "");
			editor.commit();
			boolean bFound[] = new boolean[1];
			// Tries dictionary 0, then 1; bFound is a one-element out parameter, and a word found
			// in neither still goes to the first dictionary tab.
			mBisObject.lookUpWord(lookupWord, 0, bFound);
			if (bFound[0] == true) {
				TranslateToLang1(lookupWord);
			} else {
				mBisObject.lookUpWord(lookupWord, 1, bFound);
				if (bFound[0] == true) {
					TranslateToLang2(lookupWord);
				} else {
					TranslateToLang1(lookupWord);
				}
			}
		}

		// Worked: resuming 15000 ms after the pause gives a gap above 10000, so the ad is shown;
		// with no saved time the default 0 makes the gap the whole current time, which also
		// passes.
		long oldTime = pref.getLong("Pause_time", 0);
		long curTime = System.currentTimeMillis();
		long gapTime = curTime - oldTime;
		if ( bStopbyPopup == false && gapTime > 10000) {
			ShowFullAd();
		}
		
		if ( bStopbyPopup == true ) {
			bStopbyPopup = false;				
		}
	}

	/**
	 * If no ad is loaded, this only starts a load and nothing is shown this time.
	 */
	public void ShowFullAd() {
		if (Const.SHOW_AD && !Const.PAID_FOR_AD) {
			if (bAdReady == true) {
				bStopbyPopup = true;
				_muteSound(true);
				interstitial.show();
			} else {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("IAP", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// With no helper the result is dropped, and super.onActivityResult is skipped too.
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("IAP", "onActivityResult handled by IABUtil.");
		}
	}	
}
