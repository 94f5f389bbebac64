/*
 * Stores history and favorites in one private database, history.db, as two tables of the same
 * shape: word, dictionary number and an autoincrementing id. Each public method picks a table name
 * and calls the shared add, remove or get helpers. Because the id sets the order, a list position
 * counts back from the newest row. Every call uses the one connection that the constructor opens.
 */
package alnoria.common.code;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/** History and favorites, each a table of words with their dictionary (0 or 1), newest first. */
public class HisHelper {
	SQLiteDatabase mDB;

	public HisHelper(Activity parent) {
		mDB = parent.openOrCreateDatabase("history.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS lets each new HisHelper reuse the tables and rows made before.
		mDB.execSQL("CREATE TABLE IF NOT EXISTS history (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, dict INTEGER)");
		mDB.execSQL("CREATE TABLE IF NOT EXISTS favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, dict INTEGER)");
	}

	// A word added again moves to the top.
	private void add(String sTable, String strWord, int iDict) {
		// Deleting first leaves one row per word and dictionary pair, and the insert gets a fresh,
		// higher id. For example, adding kay, then dlo, then kay again leaves kay at position 0
		// and dlo at 1.
		remove(sTable, strWord, iDict);
		ContentValues values = new ContentValues();
		values.put("word", strWord);
		values.put("dict", iDict);
		mDB.insert(sTable, null, values);
	}

	private void remove(String sTable, String strWord, int iDict) {
		mDB.delete(sTable, "word = ? AND dict = ?", new String[] {strWord, String.valueOf(iDict)});
	}

	private WordInfo get(String sTable, int iID) {
		// iID is an offset from the newest row. An offset at or past the row count finds nothing,
		// and the method returns null.
		Cursor cursor = mDB.rawQuery("SELECT word, dict FROM " + sTable + " ORDER BY id DESC LIMIT 1 OFFSET ?",
				new String[] {String.valueOf(iID)});
		WordInfo info = cursor.moveToFirst() ? new WordInfo(cursor.getString(0), cursor.getInt(1)) : null;
		cursor.close();
		return info;
	}

	public void AddHistory(String strWord, int iDict) {
		add("history", strWord, iDict);
	}

	public WordInfo getHistoryFromID(int iID) {
		return get("history", iID);
	}

	public int getHisCount() {
		return (int) DatabaseUtils.queryNumEntries(mDB, "history");
	}

	public void RemoveAllHistory() {
		mDB.delete("history", null, null);
	}

	public void AddFavorite(String strWord, int iDict) {
		add("favorite", strWord, iDict);
	}

	public void RemoveFavorite(String strWord, int iDict) {
		remove("favorite", strWord, iDict);
	}

	public boolean isFavorite(String strWord, int iDict) {
		return DatabaseUtils.queryNumEntries(mDB, "favorite", "word = ? AND dict = ?",
				new String[] {strWord, String.valueOf(iDict)}) > 0;
	}

	public WordInfo getFavoriteFromID(int iID) {
		return get("favorite", iID);
	}

	public int getFavCount() {
		return (int) DatabaseUtils.queryNumEntries(mDB, "favorite");
	}

	public void RemoveAllFavorite() {
		mDB.delete("favorite", null, null);
	}
}
