/*
 * Builds its view in code from the bookmark strings of the running reader app: a padded message
 * when there are none, otherwise a ListView of simple one-line rows.
 */
package org.geometerplus.android.fbreader.bookmark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.sourceforge.arabicReader.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

import java.util.List;

/**
 * 当前书的书签列表
 */
public class FBBookmarksFragment extends Fragment {

	/**
	 * The empty public constructor lets the framework recreate the fragment when it restores
	 * state.
	 */
	public FBBookmarksFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Casts the shared ZLApplication instance to FBReaderApp, so a reader app instance must
		// exist when this view is created.
		List<String> bookmarks = ((FBReaderApp) ZLApplication.Instance()).getBookmarks();
		if (bookmarks.isEmpty()) {
			TextView empty = new TextView(getActivity());
			empty.setText(R.string.reader_no_bookmarks);
			// Converts 10 dp to pixels: at density 2 the padding is 20 px on every side.
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			empty.setPadding(padding, padding, padding, padding);
			return empty;
		}
		ListView listView = new ListView(getActivity());
		// The adapter shows the strings in the order the list holds them, one simple_list_item_1
		// row each.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bookmarks));
		return listView;
	}
}
