package alnoria.common.code;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import en.ht.alnoria.R;

/** The History (TYPE 2) and Favorites (TYPE 3) tabs: no search box, and a Delete all button. */
public class HisActivity extends DictActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSearch.setVisibility(View.GONE);
		Button btnDelete = (Button) findViewById(R.id.delete_all);
		btnDelete.setVisibility(View.VISIBLE);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBisObject.DeleteAll(mDictType);
				// Only notifies the adapter, which rereads the now empty table.
				RefreshFavoriteStatus();
			}
		});
	}
}
