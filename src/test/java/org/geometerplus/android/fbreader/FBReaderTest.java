/*
 * Opens a downloaded book from the cloud shelf in FBReader and checks the reader's tap menu, its
 * font popup and the contents screen. The book is requested by id "2", and the test waits until
 * loaded("241001") reports true. The intent started by tapping the first shelf cell builds the
 * reader, whose views are found by tag. Choosing the second contents entry closes the directory
 * and moves the text to that chapter.
 */
package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralritia.books.ServerTest;
import com.ralritia.books.fragment.CloudBookFragment;

import net.sourceforge.arabicReader.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FBReaderTest extends ServerTest {

	@Test
	public void bookOpensAtItsFirstChapterAndTheContentsJumpToAnother() throws Exception {
		signIn("1001", null);
		download("2");
		waitFor(() -> loaded("241001"));
		// Taps shelf cell 0, takes the FBReader intent that tap started, and sets the reader up
		// from it.
		FBReader reader = Robolectric.buildActivity(FBReader.class, next(tap(grid(shelf(CloudBookFragment.class)), 0), FBReader.class)).setup().get();
		View root = reader.getWindow().getDecorView();
		TextView text = (TextView) root.findViewWithTag("text");
		assertTrue(text.getText().toString().contains("从江边到山顶"));

		// a tap opens the menu, closes the popup the menu opened, then opens the menu again
		text.performClick();
		assertTrue(reader.popupMenuIsShown());
		root.findViewWithTag("font").performClick();
		assertTrue(reader.popfontIsshowen());
		text.performClick();
		assertFalse(reader.popfontIsshowen());
		assertFalse(reader.popupMenuIsShown());
		// Opens the menu again and picks contents, which closes the menu and starts the directory.
		text.performClick();
		root.findViewWithTag("contents").performClick();
		assertFalse(reader.popupMenuIsShown());

		FBBookDirectoryActivity directory = Robolectric.buildActivity(FBBookDirectoryActivity.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		assertEquals("山城旧事", ((TextView) directory.findViewById(R.id.title)).getText().toString());
		ViewPager pager = (ViewPager) directory.findViewById(R.id.vPager0);
		// Tab 2 moves the pager to page 1, and paging back to 0 checks tab 1, so the tabs and the
		// pager stay in step both ways.
		directory.findViewById(R.id.radio_tab2).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) directory.findViewById(R.id.radio_tab1)).isChecked());
		ListView toc = null;
		// Every fragment other than the contents list must show the no-bookmarks text, because no
		// bookmark was added.
		for (Fragment f : directory.getSupportFragmentManager().getFragments()) {
			if (f instanceof FBTOCFragmentM) {
				toc = (ListView) f.getView();
			} else {
				assertEquals(directory.getString(R.string.reader_no_bookmarks), ((TextView) f.getView()).getText().toString());
			}
		}
		assertEquals(2, toc.getAdapter().getCount());
		// Entry 0, the chapter the book opened at, is drawn red (0xFFFF0000), and entry 1 is
		// black.
		assertEquals(0xFFFF0000, ((TextView) toc.getAdapter().getView(0, null, toc)).getCurrentTextColor());
		assertEquals(0xFF000000, ((TextView) toc.getAdapter().getView(1, null, toc)).getCurrentTextColor());

		// Clicking entry 1 closes the directory, and the reader's text then shows the other
		// chapter.
		toc.performItemClick(null, 1, 1);
		assertTrue(directory.isFinishing());
		assertTrue(text.getText().toString().contains("老茶馆"));
	}
}
