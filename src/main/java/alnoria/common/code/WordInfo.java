package alnoria.common.code;

/** A word of a list; iDictType is the dictionary it belongs to (0 or 1). */
public class WordInfo {
	private String msWord;
	/**
	 * Public and mutable; history entries carry the word's dictionary, not the tab's type.
	 */
	public int iDictType;

	public WordInfo(String sWord, int iType) {
		msWord = sWord;
		iDictType = iType;
	}

	public String getWord() {
		return msWord;
	}
}
