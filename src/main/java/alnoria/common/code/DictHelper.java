package alnoria.common.code;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * One dictionary: an SQLite file with one table of words and their definition HTML, installed
 * from the SQL text of the asset of the same name (en_ht.db from en_ht.sql). A word's ID is its
 * position in word order, which ignores case.
 */
public class DictHelper {
	Activity mParent;
	File mFile;
	SQLiteDatabase mDB;

	public DictHelper(Activity parent, String sPath, BisObject bisObject) {
		mParent = parent;
		// A bare file name lives in the app's database folder.
		mFile = sPath.contains("/") ? new File(sPath) : parent.getDatabasePath(sPath);
	}

	// Opened on first use, so any call after CloseDataBase reopens the file.
	private SQLiteDatabase getDB() {
		if (mDB == null) {
			// Read-only: only analyseDB writes the file, through a connection of its own.
			mDB = SQLiteDatabase.openDatabase(mFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		return mDB;
	}

	public void analyseDB() {
		// An existing file is never rebuilt, so a changed asset reaches only a fresh install or a
		// deleted file.
		if (mFile.exists()) {
			return;
		}
		mFile.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mFile, null);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mParent.getAssets().open(mFile.getName().replace(".db", ".sql")), "UTF-8"));
			// One statement a line.
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					// execSQL takes a single statement, so each line must hold exactly one.
					db.execSQL(line);
				}
			}
			reader.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A half-made dictionary would never be installed again.
			db.close();
			SQLiteDatabase.deleteDatabase(mFile);
		}
	}

	/** The word count; 0 when the dictionary is absent or unreadable. */
	public int checkDB() {
		try {
			return (int) DatabaseUtils.queryNumEntries(getDB(), "dict");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void CloseDataBase() {
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
	}

	public WordInfo getWordFromID(int iID) {
		// This order and the comparisons in lookUpWord must agree, or a position would name
		// another word. An offset past the end has no row, and stringForQuery throws.
		return new WordInfo(DatabaseUtils.stringForQuery(getDB(),
				"SELECT word FROM dict ORDER BY word LIMIT 1 OFFSET ?", new String[] {String.valueOf(iID)}), 0);
	}

	/** The position of the first word not below strWord; bFound[0] tells whether it is strWord. */
	public long lookUpWord(String strWord, boolean[] bFound) {
		String[] args = new String[] {strWord};
		// The number of words below strWord is its position: "zwazo" is above all 9 words of
		// dictionary 1 and gives 9.
		bFound[0] = DatabaseUtils.queryNumEntries(getDB(), "dict", "word = ?", args) > 0;
		return DatabaseUtils.queryNumEntries(getDB(), "dict", "word < ?", args);
	}

	// Both callers pass false for the two flags: the plain definition is the only form stored.
	public String getDetail(String strWord, boolean bFlag1, boolean bFlag2) {
		Cursor cursor = getDB().rawQuery("SELECT definition FROM dict WHERE word = ?", new String[] {strWord});
		// An unknown word gives "".
		String s = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return s;
	}
}
