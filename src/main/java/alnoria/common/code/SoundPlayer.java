/*
 * Fetches pronunciation audio for a word into a cache file and plays it with one reused
 * MediaPlayer. startLoadSound picks the cache path, fills it through LoadSoundToLocal when it is
 * missing, and prepares the player asynchronously. onPrepared shows the sound button, after which
 * playSound may start playback. miDataStatus records how far loading has gone and lets onError
 * decide whether one more load is allowed. The percent-escape helpers and RefineFileName are
 * standalone string transforms.
 */
package alnoria.common.code;

import android.media.MediaPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * Plays word pronunciation, caching the audio under Temp/en or Temp/la of the app's external files
 * folder (its files folder without external storage), using the encrypted hex form of the
 * lowercased word as the file name.
 */
public class SoundPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {
	/**
	 * Values of miDataStatus: 0 means no load pending, 1 to 5 are loading stages that
	 * LoadSoundToLocal steps through, and 6 is the last stage, after which onError will not
	 * reload.
	 */
	final int SPstt_Finished		= 0;
	final int SPstt_Data1Loading	= 1;
	final int SPstt_Data2Loading	= 2;
	final int SPstt_Data3Loading	= 3;
	final int SPstt_Data4Loading	= 4;
	final int SPstt_Data5Loading	= 5;
	final int SPstt_GLoading		= 6;
	
	public String msSoundUri;
	MediaPlayer						mp;
	DetailFragment 					mDetailFragment = null;

	private int 					miDataStatus = SPstt_Finished;
	/**
	 * Set by startLoadSound and read by LoadSoundToLocal and onError, so those rely on an earlier
	 * startLoadSound call.
	 */
	private String 					msLocalSource = "";
	private String					msWord = "";
	private int						miDictType = 0;
	
	public SoundPlayer(DetailFragment dv) {
		mDetailFragment = dv;
		mp = new MediaPlayer();
		if (mp != null) {
			mp.setOnPreparedListener(this);
			mp.setOnErrorListener(this);
			mp.setOnCompletionListener(this);
		}
	}
	
	/**
	 * The name depends only on the lowercased word, so "Apple" and "apple" share one cached file.
	 */
	public String GetFileNameFromWord(String s) {
		return mDetailFragment.mDictActivity.mBisObject.AESEncryptHex(s.toLowerCase());
	}
		
	public boolean LoadSoundToLocal() {
		String sFileName = GetFileNameFromWord(msWord);
		boolean bOK = false;
		
		String sURL = "";
		// Each pass without a download advances miDataStatus, so a loop that starts at stage 1
		// ends after at most five passes with the status at SPstt_GLoading.
		while (bOK == false && miDataStatus > SPstt_Finished && miDataStatus < SPstt_GLoading) {
			if ("".length() > 0 && sURL.length() == 0) {
				sURL = sFileName + ".mp3";
			} else {
				sURL = "";
			}
			
			if (sURL.length() > 0) {
				bOK = DownloadFile(sURL, msLocalSource);
			}
			if (bOK == false) {
				miDataStatus++;
			}
		}
		
		// Falls back to GetSound with msLocalSource as the target; only a return of 1 counts as
		// success, and any exception leaves iResult at 0.
		if (bOK == false) {
			String sLang = "";
			// miDictType 0 maps to "en" and 1 to "la"; any other type passes an empty language.
			int iDictIndex = miDictType + 1;
			if (iDictIndex == 1) {
				sLang = "en";
			} else if (iDictIndex == 2) {
				sLang = "la";
			}
			// Only spaces are escaped: "ice cream" becomes "ice%20cream".
			String sEscapedWord = msWord.replace(" ", "%20");
			
			int iResult = 0;
			try {
				iResult = mDetailFragment.mBisObject.GetSound(msWord, sEscapedWord, sLang, msLocalSource);
			} catch (Throwable e) {

			}
			if(iResult == 1) {
				bOK = true;
			}
		}
		
		return bOK;
	}
	
	/**
	 * Percent-encodes each byte that is a control or space, non-ASCII, or one of the listed marks;
	 * e.g. "a b" gives "a%20b" and "é" in UTF-8 (bytes C3 A9) gives "%C3%A9".
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String inString, String DestEncoding) throws UnsupportedEncodingException
	{
	    // The initial buffer size is a guess
	    StringBuilder aStringBuilder = new StringBuilder(inString.getBytes(DestEncoding).length);
	 
	    // Convert to an 8-bit encoding
	    byte[] bytes = inString.getBytes(DestEncoding);
	 
	    for (int i = 0; i < bytes.length; i++) {
	        int c = bytes[i];
	        // Java bytes are signed, so 0xC3 reads as -61; adding 256 restores 195 for the range
	        // checks and the hex output.
	        if (c < 0) c = 256 + c;     // Convert unsigned
	 
	        // Convert any of these characters to a percentage format
	        if (c <= 0x20 ||
	            c >= 0x7f ||
	            c == 0x22 ||     // "
	            c == 0x25 ||     // %
	            c == 0x3c ||     // <
	            c == 0x3e ||     // >
	            c == 0x20 ||     // Space
	            c == 0x5b ||     // [
	            c == 0x5c ||     // backslash
	            c == 0x5d ||     // ]
	            c == 0x5e ||     // ^
	            c == 0x60 ||     // `
	            c == 0x7b ||     // {
	            c == 0x7c ||     // |
	            c == 0x7d) {     // }
	            aStringBuilder.append(String.format("%%%02X", c));
	        } else {
	            aStringBuilder.append((char) c);
	        }
	    }
	 
	    return aStringBuilder.toString();
	}
	        
	public static String stringByAddingPercentEscapesUsingEncoding(String inString)
	{
	    try {
	        return stringByAddingPercentEscapesUsingEncoding(inString, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        // This should not happen, Java platforms are required to
	        // support UTF-8
	        throw new RuntimeException("Java platforms are required to support UTF-8");
	    }
	}
	
	
	/**
	 * Copies the response into the local path in 10 KB chunks; it returns true only after the
	 * whole copy, and any exception gives false.
	 */
	public boolean DownloadFile(String sURL, String sLocalPath) {
		boolean bResult = false;
		try {
			URL url = new URL(sURL);
			url.openConnection().connect();

			// download the file
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(sLocalPath);

			byte data[] = new byte[10*1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bResult;
	}
	
	/**
	 * Turns "/" into "_" and each uppercase letter into its lowercase form plus "_", e.g. "Ab/C"
	 * becomes "a_b_c_"; later replacements never match the characters inserted earlier.
	 */
	public String RefineFileName(String sFileName) {
		String sResult = sFileName;
		sResult = sResult.replace("/", "_");
		sResult = sResult.replace("A", "a_");
		sResult = sResult.replace("B", "b_");
		sResult = sResult.replace("C", "c_");
		sResult = sResult.replace("D", "d_");		
		sResult = sResult.replace("E", "e_");
		sResult = sResult.replace("F", "f_");
		sResult = sResult.replace("G", "g_");
		sResult = sResult.replace("H", "h_");
		sResult = sResult.replace("I", "i_");
		sResult = sResult.replace("J", "j_");
		sResult = sResult.replace("K", "k_");
		sResult = sResult.replace("L", "l_");
		sResult = sResult.replace("M", "m_");
		sResult = sResult.replace("N", "n_");
		sResult = sResult.replace("O", "o_");
		sResult = sResult.replace("P", "p_");
		sResult = sResult.replace("Q", "q_");
		sResult = sResult.replace("R", "r_");
		sResult = sResult.replace("S", "s_");
		sResult = sResult.replace("T", "t_");
		sResult = sResult.replace("U", "u_");
		sResult = sResult.replace("V", "v_");
		sResult = sResult.replace("W", "w_");
		sResult = sResult.replace("X", "x_");
		sResult = sResult.replace("Y", "y_");
		sResult = sResult.replace("Z", "z_");
		
		return sResult;
	}
	
	public void startLoadSound(String sText, int iType) {
		// Null or empty text returns early and leaves the previous word's state in place.
		if (sText == null || sText.length() <= 0) {
			return;
		}

		String sFileName = GetFileNameFromWord(sText);
		
		String sPath = mDetailFragment.mBisObject.getTempPath();
		sPath += "/";
		// An iType other than 0 or 1 leaves the path as the temp folder with a trailing slash.
		if (iType == 0) {
			sPath += "en/" + sFileName;
		} else if (iType == 1) {
			sPath += "la/" + sFileName;
		}
		
		File file = new File(sPath);
		msLocalSource = sPath;
		msWord 		= sText;
		miDictType 	= iType;
		boolean bFail = false;
		// A cached file is used directly with the status at finished; otherwise loading starts at
		// stage 1.
		if (file.exists() == false) {
			miDataStatus =SPstt_Data1Loading;
			bFail = !LoadSoundToLocal();
		} else {
			miDataStatus = SPstt_Finished;
		}

		if (bFail == false) {
			try {
				mp.reset();
				mp.setDataSource(msLocalSource);
				mp.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				// A file the player cannot open is deleted so that a later request loads it again,
				// and the last stage is set so that onError will not retry.
				if (file.exists()) {
					file.delete();
				}
				bFail = true;
				miDataStatus = SPstt_GLoading;
			}
		}
	}
	
	/**
	 * start() is valid only after onPrepared has run for the current file.
	 */
	public void playSound() {
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// A failed file is removed and loading is retried once, unless every attempt is used up;
		// returning false makes MediaPlayer also call onCompletion.
		File file = new File(msLocalSource);
		if (file.exists()) {
			file.delete();
		}
		// Trace: after a fresh load the status is already SPstt_GLoading, so there is no retry;
		// when a cached file fails the status is 0, the loop is skipped and only GetSound is
		// tried, and SPstt_GLoading then stops a second retry.
		if( miDataStatus != SPstt_GLoading && LoadSoundToLocal() == true ) {
			miDataStatus = SPstt_GLoading;
			try {				
				mp.reset();
				mp.setDataSource(msLocalSource);
				mp.prepareAsync();				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Resetting to finished here allows one more reload if a later error occurs.
		mDetailFragment.VisibleSoundButton();
		miDataStatus = SPstt_Finished;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{		
	}
}
