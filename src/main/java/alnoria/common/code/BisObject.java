/*
 * BisObject sits between an Activity and three helpers: two dictionary databases and one
 * history/favorites store. Callers pick a source by tab index (0 and 1 for the dictionaries, 2 for
 * history, 3 for favorites). Detail lookups feed the history and a lookup counter, and listens
 * feed a second counter; every fifteenth of either opens a rating prompt until the user accepts
 * it. The counters and flags are saved and restored through the "MainActivity" preferences in
 * onPause and onResume. checkDB must run before GetItemCount can report dictionary sizes, because
 * it fills the static counts.
 */
package alnoria.common.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;

import en.ht.alnoria.R;

import java.io.File;

public class BisObject {
	/**
	 * Counts every getDetail call, including those that find nothing, so empty results still move
	 * the rating prompt closer.
	 */
	public int miLookupCount = 0;
	public int miListenCount = 0;
	/**
	 * Set only by the prompt's positive button; once true, openRateDialog shows nothing.
	 */
	public boolean mbRated = false;
	public boolean mbShared = false;
	Activity mParent;
	/**
	 * Static, so shared by all instances; both counts stay 0 until checkDB runs, and until then
	 * GetItemCount reports 0 for tabs 0 and 1.
	 */
	static int DICT1_COUNT;
	static int DICT2_COUNT;

	/**
	 * Set by getDetailOfPosition to the item last opened by position.
	 */
	WordInfo mCurrentWord;

	DictHelper mDict1Helper;
	DictHelper mDict2Helper;
	HisHelper mHisHelper;

	static {
		// Runs once when the class loads, before any instance exists, so the native methods below
		// can be called from the constructor.
		System.loadLibrary("getData");
	}

	public BisObject(Activity parent) {
		mParent = parent;
		// When external storage is mounted, the database files sit in the app's external files
		// folder; otherwise DictHelper gets bare file names.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mDict1Helper = new DictHelper(mParent, mParent.getExternalFilesDir(null).getAbsolutePath() + "/en_ht.db", this);
			mDict2Helper = new DictHelper(mParent, mParent.getExternalFilesDir(null).getAbsolutePath() + "/ht_en.db", this);
		} else {
			mDict1Helper = new DictHelper(mParent, "en_ht.db", this);
			mDict2Helper = new DictHelper(mParent, "ht_en.db", this);
		}
		mHisHelper = new HisHelper(mParent);
		// The native call comes last, after all helpers exist.
		showSigner();
	}

	// Tab indexes: 0 = dictionary 1, 1 = dictionary 2, 2 = history, 3 = favorites
	public WordInfo getItemFromID(int iID, int iDictIndex) {
		// For tabs 0 and 1 the helper's result is tagged with the tab as its dictionary type;
		// history and favorites items keep their own type. Any other index returns null.
		WordInfo info = null;
		switch (iDictIndex) {
			case 0:
				info = mDict1Helper.getWordFromID(iID);
				info.iDictType = iDictIndex;
				break;
			case 1:
				info = mDict2Helper.getWordFromID(iID);
				info.iDictType = iDictIndex;
				break;
			case 2:
				info = mHisHelper.getHistoryFromID(iID);
				break;
			case 3:
				info = mHisHelper.getFavoriteFromID(iID);
				break;
		}
		return info;
	}

	/**
	 * Only tabs 0 and 1 do a lookup; any other index returns 0 and leaves isInFavorite untouched.
	 */
	public long lookUpWord(String strWord, int iDictIndex, boolean[] isInFavorite) {
		long val = 0;
		switch (iDictIndex) {
			case 0:
				val = mDict1Helper.lookUpWord(strWord, isInFavorite);
				break;
			case 1:
				val = mDict2Helper.lookUpWord(strWord, isInFavorite);
				break;
		}
		return val;
	}

	public String getDetail(String strWord, int iDict) {
		return getDetail(strWord, iDict, true);
	}


	/**
	 * If iDict is not 0 or 1, s stays empty and nothing goes to history. The counter still rises,
	 * so the 15th and 30th calls open the prompt whether or not a word was found.
	 */
	public String getDetail(String strWord, int iDict, boolean isAddHistory) {
		String s = "";
		switch (iDict) {
			case 0:
				s = mDict1Helper.getDetail(strWord, false, false);
				break;
			case 1:
				s = mDict2Helper.getDetail(strWord, false, false);
				break;
		}
		if (s.length() > 0 && isAddHistory) {
			mHisHelper.AddHistory(strWord, iDict);
		}
		if (s.length() > 0)
			s += "<br><br><br><br><br>";
		miLookupCount++;

		if (miLookupCount % 15 == 0) {
			openRateDialog();
		}
		return s;
	}

	/**
	 * Items from history are looked up again in their own dictionary without adding history, so
	 * reopening them makes no duplicate entry. Favorites and unknown tabs do add history, and tabs
	 * 0 and 1 go through the two-argument overload, which adds it too.
	 */
	public String getDetailOfPosition(int iPosition, int dictIndex) {
		WordInfo curWord = getItemFromID(iPosition, dictIndex);
		mCurrentWord = curWord;

		switch (dictIndex) {
			case 0:
			case 1:
				break;
			case 2:
				return getDetail(curWord.getWord(), curWord.iDictType, false);
			default:
				return getDetail(curWord.getWord(), curWord.iDictType, true);

		}
		String s = getDetail(curWord.getWord(), dictIndex);
		mCurrentWord.iDictType = dictIndex;
		return s;
	}

	public int GetItemCount(int iTabIndex) {
		int count = 0;
		switch (iTabIndex) {
			case 0:
				count = DICT1_COUNT;
				break;
			case 1:
				count = DICT2_COUNT;
				break;
			case 2:
				count = mHisHelper.getHisCount();
				break;
			case 3:
				count = mHisHelper.getFavCount();
				break;
		}
		return count;
	}

	public boolean isFavorite(String strWord, int dictIndex) {
		return mHisHelper.isFavorite(strWord, dictIndex);
	}

	/**
	 * In the dictionary tabs the icon shows favorite state. In history and favorites it shows the
	 * source dictionary, and a type other than 0 or 1 yields 0.
	 */
	public int getItemIconResource(WordInfo curWord, int dictIndex) {
		int iconRes = 0;
		switch (dictIndex) {
			case 0:
			case 1:
				if (isFavorite(curWord.getWord(), dictIndex))
					iconRes = Const.GetResource(R.attr.actionModeCutDrawable);
				else
					iconRes = Const.GetResource(R.attr.actionModeFindDrawable);
				break;
			case 2:
				if (curWord.iDictType == 0)
					iconRes = Const.GetResource(R.attr.actionModeSplitBackground);
				else if (curWord.iDictType == 1)
					iconRes = Const.GetResource(R.attr.actionModeStyle);
				break;
			case 3:
				if (curWord.iDictType == 0)
					iconRes = Const.GetResource(R.attr.actionModeSplitBackground);
				else if (curWord.iDictType == 1)
					iconRes = Const.GetResource(R.attr.actionModeStyle);
				break;
			default:
				iconRes = 0;
		}
		return iconRes;
	}

	/**
	 * Returns true only when both dictionaries have rows and all three folders exist or were
	 * created. A failed mkdirs only clears the result; later steps still run, and both databases
	 * are closed at the end.
	 */
	public boolean checkDB() {
		boolean res = true;
		DICT1_COUNT = mDict1Helper.checkDB();
		DICT2_COUNT = mDict2Helper.checkDB();
		if (DICT1_COUNT > 0 && DICT2_COUNT > 0)
			res = true;
		else
			res = false;
		String strPath = getTempPath();
		File path = new File(strPath);
		if (!path.isDirectory() || !path.exists()) {
			if (!path.mkdirs()) {
				res = false;
			}
		}
		path = new File(strPath + "/en");
		if (!path.isDirectory() || !path.exists()) {
			if (!path.mkdirs()) {
				res = false;
			}
		}
		path = new File(strPath + "/la");
		if (!path.isDirectory() || !path.exists()) {
			if (!path.mkdirs()) {
				res = false;
			}
		}
		CloseDB();
		return res;
	}

	// The sound folders; without external storage they go under the app's files folder.
	public String getTempPath() {
		File dir = mParent.getExternalFilesDir(null);
		return (dir != null ? dir : mParent.getFilesDir()).getAbsolutePath() + "/Temp";
	}

	public void CloseDB() {
		mDict1Helper.CloseDataBase();
		mDict2Helper.CloseDataBase();
	}

	public void AnalyseDB() {
		mDict1Helper.analyseDB();
		mDict2Helper.analyseDB();
	}


	/**
	 * commit writes synchronously before the databases are closed.
	 */
	public void onPause() {
		if (mParent != null) {
			SharedPreferences settings = mParent.getSharedPreferences("MainActivity", 0);
			// We need an Editor object to make preference changes.
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("TotalLookup", miLookupCount);
			editor.putInt("TotalListen", miListenCount);
			editor.putBoolean("Rated", mbRated);
			editor.putBoolean("Shared", mbShared);

			// Commit the edits!
			editor.commit();
			CloseDB();
		}
	}

	/**
	 * Missing keys fall back to 0 and false, so a first run starts both counters from zero.
	 */
	protected void onResume() {
		if (mParent != null) {
			// Restore preferences
			SharedPreferences settings = mParent.getSharedPreferences("MainActivity", 0);
			miLookupCount = settings.getInt("TotalLookup", 0);
			miListenCount = settings.getInt("TotalListen", 0);
			mbRated = settings.getBoolean("Rated", false);
			mbShared = settings.getBoolean("Shared", false);
		}
	}


	/**
	 * Only the history (2) and favorites (3) tabs can be cleared; other indexes do nothing.
	 */
	public void DeleteAll(int index) {
		if (index == 2)
			mHisHelper.RemoveAllHistory();
		else if (index == 3)
			mHisHelper.RemoveAllFavorite();
	}

	/**
	 * Kept apart from the lookup count but follows the same every-fifteenth rule.
	 */
	public void UpListenCount() {
		miListenCount++;
		if (miListenCount % 15 == 0) {
			openRateDialog();
		}
	}

	/**
	 * The dialog can't be dismissed without a choice. Accepting casts the parent to MainActivity
	 * and opens the store page. If no app handles the market link, the error is only printed and
	 * mbRated stays true. Declining leaves mbRated false, so the prompt returns at the next
	 * multiple of 15.
	 */
	private void openRateDialog() {
		if (!mbRated) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
			builder.setTitle(mParent.getResources().getString(Const.GetResource(R.color.abc_tint_spinner)));
			builder.setCancelable(false);
			builder.setMessage(mParent.getResources().getString(Const.GetResource(R.color.abc_tint_switch_track)));
			builder.setPositiveButton(mParent.getResources().getString(Const.GetResource(R.color.accent_material_dark)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					mbRated = true;
					final String appPackageName = mParent.getPackageName(); // getPackageName() from Context or Activity object
					((MainActivity) mParent).bStopbyPopup = true;
					try {
						mParent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton(mParent.getResources().getString(Const.GetResource(R.color.abc_tint_btn_checkable)), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();

			dialog.show();
			// The window exists only after show, so gravity is set afterwards.
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		}
	}

	// sound
	public native int GetSound(String sWord, String sEscapedWord, String sLang,
	                           String sLocalPath);

	/**
	 * Like the other native methods here, it is implemented in the library loaded by the static
	 * block.
	 */
	public native String AESEncrypt(String strKey);

	public native String AESEncryptHex(String strKey);

	public native void showSigner();

	public native void AESDecrypt(String RandomKey, byte[] buf);

}
