/*
 * Shows a dictionary entry's HTML in a WebView and wires the controls around it: sound, favorite,
 * share, back, and a banner ad whose close button starts an in-app purchase. A host DictActivity
 * is attached through SetupDetailFragment, which stores it and its BisObject and then calls
 * SettingControl to bind listeners. onResume binds them again and reloads the entry that onPause
 * saved to SharedPreferences, so the shown entry survives a pause. ShowDetail brings in new
 * content: it stores the HTML, word and word type, loads the WebView, and after a 100 ms delay
 * starts a background sound load and refreshes the favorite state. Links tapped in the definition
 * and text picked from the context menu both start a new lookup, either in the DictActivity or
 * through the parent MainActivity, depending on mDictActivity.mDictType.
 */
package alnoria.common.code;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import alnoria.iab.util.IabHelper;
import alnoria.iab.util.IabResult;
import alnoria.iab.util.Purchase;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import en.ht.alnoria.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;


public class DetailFragment extends Fragment
{
    /**
     * Set by SetupDetailFragment; SettingControl and the restore in onResume skip their work while
     * it is null.
     */
    public DictActivity mDictActivity = null;

    /**
     * Bound in SettingControl; the ad listener, ChangeAd and the purchase callback hide, reload or
     * show it.
     */
    AdView mAdView;

    /**
     * HTML currently shown; saved under "Detail" in onPause and turned into plain text by
     * ShareContent.
     */
    public String msDetail;
    public String msCurrentWord;
    /**
     * 0 or 1 picks TranslateToLang1 or TranslateToLang2 for link taps when the dictionary type is
     * neither 0 nor 1; it is restored as -1 when nothing was saved.
     */
    public int miCurrentWordType;
    /**
     * Created lazily on a worker thread in ShowDetail, while holding the lock on this fragment.
     */
    public SoundPlayer mSoundPlayer;
    public BisObject mBisObject;
    /**
     * Mirrors the favorite button; onFavoriteClick flips it and RefreshFavoriteStatus resets it
     * from the stored favorites.
     */
    public boolean bIsFavorite;
    /**
     * Kept so getView can return the layout before the framework's own view is set.
     */
    public View RootView;

    /**
     * Needs both a host and a view, so calling it before SetupDetailFragment or before
     * onCreateView does nothing. It runs from SetupDetailFragment and again from onResume, so
     * listeners are replaced and a fresh ad request is sent on each call.
     */
    public void SettingControl()
    {
        if(mDictActivity != null && getView() != null)
        {
            // Read by IJavascriptHandler when the page selection arrives empty.
            clipboard = (ClipboardManager)mDictActivity.getSystemService(Context.CLIPBOARD_SERVICE);

            WebView webView = (WebView) getView().findViewById(Const.GetResource(R.drawable.abc_btn_colored_material));
            if(webView != null)
            {
                // JavaScript must be on for onContextItemSelected's script to read
                // window.getSelection and call cpjs.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);

                // A long press on the page opens the menu built in onCreateContextMenu.
                registerForContextMenu(webView);
                webView.setWebViewClient(new WebViewClient()
                {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        String word = "";
                        if(url.startsWith("entry://"))
                        {
                            word = url.substring(8);
                        }

                        if(url.startsWith("bword://"))
                        {
                            word = url.substring(8);
                        }

                        try
                        {
                            word = URLDecoder.decode(word, "UTF-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }

                        if(word.length() > 0)
                        {
                            // Types 0 and 1 search inside the host; other types forward to the
                            // parent MainActivity, and a word type other than 0 or 1 (such as the
                            // restored -1) drops the tap.
                            if(mDictActivity.mDictType ==0 || mDictActivity.mDictType ==1)
                            {
                                mDictActivity.SearchText(word);
                            }
                            else
                            {
                                MainActivity parent = (MainActivity)mDictActivity.getParent();
                                if(parent != null)
                                {
                                    if(miCurrentWordType == 0)
                                       parent.TranslateToLang1(word);
                                    else if(miCurrentWordType == 1)
                                       parent.TranslateToLang2(word);
                                }
                            }
                        }

                        return true;
                    }

                });

                // "cpjs" is the object name the context-menu script calls; its methods run on a
                // WebView background thread, which is why the handler posts searches back with
                // runOnUiThread.
                webView.addJavascriptInterface(new IJavascriptHandler((MainActivity)mDictActivity.getParent()), "cpjs");
            }

            mAdView = (AdView) getView().findViewById(Const.GetResource(R.drawable.abc_ic_go_search_api_material));
            final Button btnClosead = (Button) getView().findViewById(Const.GetResource(R.id.btnCloseAd));
            mAdView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        // The banner stays hidden until a load succeeds, and it only slides in
                        // while ads are on and unpaid.
                        if(Const.SHOW_AD && !Const.PAID_FOR_AD)
                            SlideInAd();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        Log.d("Admob checking", "Banner load fail");
                        // A failed load hides the banner, but the close button keeps its current
                        // visibility.
                        mAdView.setVisibility(View.GONE);
                    }
                }
            );

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Later loads come from ChangeAd, which ShowDetail calls for every entry.
            mAdView.loadAd(adRequest);

            btnClosead.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CloseAdPressed(view);
                }
            });

            // Hides both the banner and its close button when ads are off or paid for.
            if(!Const.SHOW_AD || Const.PAID_FOR_AD)
            {
                mAdView.setVisibility(View.GONE);
                btnClosead.setVisibility(View.GONE);
            }

            Button btnSound = (Button) getView().findViewById(Const.GetResource(R.drawable.abc_btn_default_mtrl_shape));
            if(btnSound != null)
            {
                btnSound.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSoundClick(v);
                    }
                });
            }

            ImageButton btnBack = (ImageButton) getView().findViewById(Const.GetResource(R.drawable.abc_btn_borderless_material));
            ImageButton btnFav = (ImageButton) getView().findViewById(Const.GetResource(R.drawable.abc_btn_check_material_anim));
            ImageButton btnShare = (ImageButton) getView().findViewById(Const.GetResource(R.drawable.abc_btn_check_to_on_mtrl_015));

            btnFav.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onFavoriteClick(v);
                }
            });

            // Dictionary type 3 offers no favorites.
            if(mDictActivity.mDictType ==3)
                btnFav.setVisibility(View.GONE);

            // The back button appears only in the single-panel layout, where the detail pane
            // covers the list and OnBackClik leaves it.
            if(mDictActivity != null && !mDictActivity.bTwoPanel && btnBack != null)
            {
                btnBack.setVisibility(View.VISIBLE);

                btnBack.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mDictActivity.OnBackClik();
                    }
                });
            }

            btnShare.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ShareContent();
                }
            });

        }
    }

    /**
     * The host and its BisObject must be stored before SettingControl runs, since it checks
     * mDictActivity first.
     */
    public void SetupDetailFragment(DictActivity da)
    {
        mDictActivity = da;
        mBisObject = da.mBisObject;

        SettingControl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, since the framework adds the returned view to the container
        // itself.
        RootView = inflater.inflate(Const.GetResource(R.bool.abc_action_bar_embed_tabs), container, false);

        bIsFavorite = false;

        // The completion callback is empty, so ad loading does not wait for initialization to
        // finish.
        MobileAds.initialize(mDictActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        return RootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Item ids 1 and 2 are appended to "cpjs.TranslateToLang" in onContextItemSelected, so
        // they must stay in step with the handler's method names.
        menu.add(0, 1, 0, R.string.translate_lang1);
        menu.add(0, 2, 0, R.string.translate_lang2);
    }

    // Hands the selection of the definition to cpjs.TranslateToLang1 or TranslateToLang2.
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        WebView webView = (WebView) getView().findViewById(Const.GetResource(R.drawable.abc_btn_colored_material));
        webView.evaluateJavascript("cpjs.TranslateToLang" + item.getItemId() + "(window.getSelection().toString())", null);
        return true;
    }

    /**
     * Falls back on RootView so SettingControl and ShowDetail can reach child views while
     * super.getView() still returns null.
     */
    public View getView()
    {
        View view = super.getView();

        if(view == null)
            view = RootView;

        return view;
    }


    /**
     * Each dictionary type gets its own preferences file, "DetailFrag" plus getTypePrefix(), so
     * switching types does not overwrite another type's last entry. Nothing is saved while no
     * entry has been shown, and commit writes synchronously.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(mDictActivity != null && msDetail != null)
        {
            SharedPreferences settings = mDictActivity.getSharedPreferences("DetailFrag" + mDictActivity.getTypePrefix(), 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Detail", msDetail);
            editor.putString("Word", msCurrentWord);
            editor.putInt("WordType", miCurrentWordType);
            editor.commit();
        }
    }

    /**
     * With nothing saved, ShowDetail receives empty HTML, an empty word and type -1, which loads a
     * blank page.
     */
    @Override
    public void onResume()
    {
        Log.d("Resume checking", "DetailFragment Start");

        super.onResume();

        Log.d("Resume checking", "DetailFragment End");
        SettingControl();

        if(mDictActivity != null)
        {
            SharedPreferences settings = mDictActivity.getSharedPreferences("DetailFrag" + mDictActivity.getTypePrefix(), 0);
            String sHtml = settings.getString("Detail", "");
            String sWord = settings.getString("Word", "");
            int    iWordType = settings.getInt("WordType", -1);

            ShowDetail(sHtml, sWord, iWordType);
        }

    }

    /**
     * Builds a plain-text ACTION_SEND with the word plus ":" as subject and opens the system
     * chooser.
     */
    protected void ShareContent()
    {
        Intent sharingIntent = new Intent();

        sharingIntent.setAction(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, msCurrentWord + ":");
        // Each <br> and <hr> is swapped for a marker before Html.fromHtml and the marker is then
        // replaced by a newline; "a<br>b" becomes "a@br@b" and then "a\nb".
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msDetail.replace("<br>", "@br@").replace("<hr>", "@hr@")).toString().replace("@br@", "\n").replace("@hr@", "\n"));
        ((MainActivity)mDictActivity.getParent()).bStopbyPopup = true;
        startActivity(Intent.createChooser(sharingIntent, mDictActivity.getResources().getString(Const.GetResource(R.color.abc_color_highlight_material))));
    }

    /**
     * The button image flips at once, while the stored favorite and the host refresh follow 100 ms
     * later through a Handler on the calling thread's looper.
     */
    public void onFavoriteClick(View v)
    {
        bIsFavorite = !bIsFavorite;

        ImageButton btnFav = (ImageButton) getView().findViewById(Const.GetResource(R.drawable.abc_btn_check_material_anim));

        if(!bIsFavorite)
        {
            btnFav.setBackgroundResource(Const.GetResource(R.attr.actionModeFindDrawable));
        }
        else
        {
            btnFav.setBackgroundResource(Const.GetResource(R.attr.actionModeCutDrawable));
        }

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SetFavoriteInfo();
                mDictActivity.RefreshFavoriteStatus();
            }
        }, 100);
    }

    /**
     * Relies on mSoundPlayer having been created by ShowDetail's worker thread; each play also
     * bumps the listen count.
     */
    public void onSoundClick(View v)
    {
        mSoundPlayer.playSound();
        mBisObject.UpListenCount();
    }

    /**
     * Writes bIsFavorite to the history helper, keyed by the current word and its dictionary type;
     * it does nothing when there is no current word.
     */
    public void SetFavoriteInfo()
    {
        if(mBisObject != null &&  mBisObject.mCurrentWord != null)
        {
            if(bIsFavorite == false)
                mBisObject.mHisHelper.RemoveFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType);
            else
                mBisObject.mHisHelper.AddFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType);
        }
    }

    /**
     * Works the other way round from SetFavoriteInfo: it reads the stored state and sets both the
     * button image and bIsFavorite from it.
     */
    public void RefreshFavoriteStatus()
    {
        if(mBisObject != null &&  mBisObject.mCurrentWord != null)
        {
            ImageButton btnFav = (ImageButton) getView().findViewById(Const.GetResource(R.drawable.abc_btn_check_material_anim));

            if(mBisObject.isFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType) == false)
            {
                btnFav.setBackgroundResource(Const.GetResource(R.attr.actionModeFindDrawable));
                bIsFavorite = false;
            }
            else
            {
                btnFav.setBackgroundResource(Const.GetResource(R.attr.actionModeCutDrawable));
                bIsFavorite = true;
            }
        }
    }

    public void ShowDetail(String sDetail, String sCurrentWord, int iCurrentWordType)
    {
        msDetail = sDetail;
        msCurrentWord = sCurrentWord;
        miCurrentWordType = iCurrentWordType;

        // Hides the soft keyboard so the entry is not covered after a search.
        InputMethodManager imm = (InputMethodManager)mDictActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        WebView webView = (WebView) getView().findViewById(Const.GetResource(R.drawable.abc_btn_colored_material));

        if (webView != null)
        {
            // The HTML is loaded as data with no base URL, and scrollTo returns the view to the
            // top for the new entry.
            webView.loadDataWithBaseURL(null, msDetail, "text/html", "UTF-8", null);
            webView.scrollTo(0,0);
        }

        Button btnSound = (Button) getView().findViewById(Const.GetResource(R.drawable.abc_btn_default_mtrl_shape));
        if(btnSound != null)
        {
            // The sound button stays hidden until VisibleSoundButton is called.
            btnSound.setVisibility(View.GONE);
        }

        // After 100 ms the sound load starts off the UI thread, while the favorite refresh runs
        // here on the UI thread without waiting for it.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The word is read here on the UI thread, and one load at a time uses the player.
                final String sWord = msCurrentWord;
                final int iType = miCurrentWordType;
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        synchronized (DetailFragment.this) {
                            if(mSoundPlayer == null)
                                mSoundPlayer = new SoundPlayer(DetailFragment.this);

                            if(mSoundPlayer != null)
                                mSoundPlayer.startLoadSound(sWord, iType);
                        }
                    }
                };
                thread.start();

                RefreshFavoriteStatus();
            }
        }, 100);

        //change ad
        ChangeAd();
    }

    public void VisibleSoundButton()
    {
        Button btnSound = (Button) getView().findViewById(Const.GetResource(R.drawable.abc_btn_default_mtrl_shape));
        if(btnSound != null)
        {
            btnSound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always hides the banner first and then requests a new ad only while ads are on and unpaid;
     * onAdLoaded slides it back in. Once PAID_FOR_AD is true, the banner stays hidden.
     */
    public void ChangeAd()
    {
        mAdView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        if(mAdView != null && Const.SHOW_AD && !Const.PAID_FOR_AD)
        {
            mAdView.loadAd(adRequest);
        }
    }

    public void SlideInAd()
    {
        // Starts 300 pixels below its final place and moves up to it over 1000 ms.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 300, 0);
        animate.setDuration(1000);

        AdView ad = (AdView) getView().findViewById(Const.GetResource(R.drawable.abc_ic_go_search_api_material));

        ad.setVisibility(View.VISIBLE);
        ad.startAnimation(animate);
    }

    /**
     * Each press builds a new IabHelper on the parent MainActivity; setup finishes asynchronously,
     * and the purchase flow starts only after a successful setup.
     */
    public void CloseAdPressed(View v)
    {
        Log.e("Activity", "Pressed on Close Ad button");

        MainActivity mainActivity = (MainActivity)mDictActivity.getParent();
        mainActivity.mHelper = new IabHelper(mainActivity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        if(mainActivity.mHelper != null)
        {
            mainActivity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished(IabResult result)
                {
                    if(!result.isSuccess())
                    {
                        Log.d("iab", "In-app Billing setup failed: " + result);
                    }
                    else
                    {
                        Log.d("iab", "In-app Billing is set up OK");
                        LauchInAppCloseAd();
                    }
                }
            });
        }
    }

    /**
     * Buys the "close.ad" product with the helper that CloseAdPressed set up and does nothing if
     * that helper is gone.
     */
    public void LauchInAppCloseAd()
    {
        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
        {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                Log.d("IAP", "Purchase finished: " + result + ", purchase: " + purchase);

                MainActivity mainActivity = (MainActivity)mDictActivity.getParent();
                int iPurchase = 0;

                if (result.isFailure())
                {
                    Log.d("IAP", "Purchase false: " + result);
                }
                else
                {
                    Log.d("IAP", "Purchase successful.");
                    iPurchase = 1;
                }

                // The helper is disposed and cleared whatever the outcome, so the next press of
                // the close button builds a fresh one.
                if(mainActivity.mHelper != null)
                    mainActivity.mHelper.dispose();

                mainActivity.mHelper = null;

                if(iPurchase == 1)
                {
                    Log.d("IAP", "Hide Ad on UI");
                    //set PAID_FOR_AD
                    Const.PAID_FOR_AD = true;
                    ChangeAd();
                }
            }
        };

        MainActivity mainActivity = (MainActivity)mDictActivity.getParent();
        if(mainActivity.mHelper != null)
            mainActivity.mHelper.launchPurchaseFlow((MainActivity)mDictActivity.getParent(), "close.ad", 10001, mPurchaseFinishedListener, "");
    }

    /**
     * android.text.ClipboardManager, set in SettingControl and read when a selection comes back
     * empty.
     */
    private ClipboardManager clipboard;
    /**
     * Carries the selected text into the Runnable posted to the UI thread.
     */
    private String msSelection;

    /**
     * Exposed to the page as "cpjs". Lang1 searches in the host when the dictionary type is 0 and
     * Lang2 when it is 1; in every other case the text goes to MainActivity.
     */
    final class IJavascriptHandler
    {
        MainActivity mMainActivity;
        IJavascriptHandler(MainActivity ma)
        {
            mMainActivity = ma;
        }

        @JavascriptInterface
        public void TranslateToLang1(String s)
        {
            // An empty selection falls back to the clipboard text; when both are empty, nothing
            // happens.
            if(s == null || s.length() ==0)
                s = clipboard.hasText() ? clipboard.getText().toString() : "";
            Log.d("selection data", s);
            if(s != null && s.length() >0)
            {
                if(mDictActivity.mDictType == 0)
                {
                    msSelection = s;

                    mDictActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mDictActivity.SearchText(msSelection);
                        }
                    });
                }
                else
                {
                    if(mMainActivity != null)
                        mMainActivity.TranslateToLang1(s);
                }
            }
        }

        @JavascriptInterface
        public void TranslateToLang2(String s)
        {
            // Same fallback as TranslateToLang1: use the clipboard text when the selection is
            // empty.
            if(s == null || s.length() ==0)
                s = clipboard.hasText() ? clipboard.getText().toString() : "";
            Log.d("selection data", s);
            if(s != null && s.length() >0)
            {
                if(mDictActivity.mDictType == 1)
                {
                    msSelection = s;
                    mDictActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mDictActivity.SearchText(msSelection);
                        }
                    });
                }
                else
                {
                    if(mMainActivity != null)
                        mMainActivity.TranslateToLang2(s);
                }
            }
        }
    }
}
