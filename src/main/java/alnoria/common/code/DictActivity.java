package alnoria.common.code;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import en.ht.alnoria.R;

/**
 * A tab of MainActivity, whose BisObject it uses: the word list of the TYPE extra (0 and 1
 * dictionaries, 2 history, 3 favorites) and the definition of the word opened, side by side in
 * landscape. In portrait the definition takes the place of the list until its back button.
 */
public class DictActivity extends FragmentActivity {
	public int mDictType;
	public boolean bTwoPanel;
	public BisObject mBisObject;

	EditText mSearch;
	ListView mList;
	BaseAdapter mAdapter;
	DetailFragment mDetailFragment;
	// Position of the word typed in the search box, -1 when that word is not in the list.
	private int miFoundPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDictType = getIntent().getIntExtra("TYPE", 0);
		// Runs only as a child of MainActivity's tab host; started on its own, getParent() is null
		// and this throws.
		mBisObject = ((MainActivity) getParent()).mBisObject;
		// Decided once per creation; a rotation recreates the activity and picks the layout again.
		bTwoPanel = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setContentView(R.layout.dict);
		if (bTwoPanel) {
			((LinearLayout) findViewById(R.id.root)).setOrientation(LinearLayout.HORIZONTAL);
		}

		mSearch = (EditText) findViewById(R.id.search);
		mSearch.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				boolean bFound[] = new boolean[1];
				// A word sorting after every entry gives the list size, so the selection is
				// clamped to the last row: "zwazo" in the 9-word dictionary 1 gives 9 and selects
				// row 8.
				int position = (int) mBisObject.lookUpWord(s.toString(), mDictType, bFound);
				mList.setSelection(Math.min(position, mAdapter.getCount() - 1));
				miFoundPosition = bFound[0] ? position : -1;
			}
		});

		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mBisObject.GetItemCount(mDictType);
			}

			public Object getItem(int position) {
				return mBisObject.getItemFromID(position, mDictType);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) convertView;
				if (view == null) {
					view = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
				}
				WordInfo info = (WordInfo) getItem(position);
				view.setText(info.getWord());
				view.setCompoundDrawablesWithIntrinsicBounds(mBisObject.getItemIconResource(info, mDictType), 0, 0, 0);
				return view;
			}
		};
		mList = (ListView) findViewById(R.id.list);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowItem(position);
			}
		});

		// Setup must come before ShowPanel, which uses the fragment's view.
		mDetailFragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail);
		mDetailFragment.SetupDetailFragment(this);
		ShowPanel(false);
	}

	// The fragment has restored its last definition by now, so a search given by
	// MainActivity.TranslateToLang1/2 comes after it.
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// History and favorites may have changed in another tab.
		mAdapter.notifyDataSetChanged();
		// One pref file per tab, "DictActivitydt1" for TYPE 0; the text is cleared before
		// searching so it is used once.
		SharedPreferences pref = getSharedPreferences("DictActivity" + getTypePrefix(), MODE_PRIVATE);
		String s = pref.getString("Search_Text", "");
		if (s.length() > 0) {
			pref.edit().putString("Search_Text", "").commit();
			SearchText(s);
		}
	}

	public String getTypePrefix() {
		return "dt" + (mDictType + 1);
	}

	/** Puts s in the search box, which moves the list to it, and opens it when it is there. */
	public void SearchText(String s) {
		// setText runs afterTextChanged before returning, so miFoundPosition is already updated
		// for this text.
		mSearch.setText(s);
		if (miFoundPosition >= 0) {
			ShowItem(miFoundPosition);
		}
	}

	public void ShowItem(int position) {
		// This sets mCurrentWord, which the next line reads; on the History and Favorites tabs it
		// carries the word's own dictionary.
		String sHtml = mBisObject.getDetailOfPosition(position, mDictType);
		mDetailFragment.ShowDetail(sHtml, mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType);
		ShowPanel(true);
	}

	// In portrait only one of the list and the definition shows.
	private void ShowPanel(boolean bDetail) {
		if (!bTwoPanel) {
			findViewById(R.id.panel).setVisibility(bDetail ? View.GONE : View.VISIBLE);
			mDetailFragment.getView().setVisibility(bDetail ? View.VISIBLE : View.GONE);
		}
	}

	public void OnBackClik() {
		ShowPanel(false);
	}

	public void RefreshFavoriteStatus() {
		mAdapter.notifyDataSetChanged();
	}
}
