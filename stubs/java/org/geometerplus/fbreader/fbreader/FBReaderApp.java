// Stand-in for the reader engine's application object: the open book, the position shown, the
// bookmarks of this reading, and the actions of the FBReader screen.
package org.geometerplus.fbreader.fbreader;

import org.fbreader.util.SharePrefUtil;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.application.ZLApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the open BookModel and a chapter-only position, saved per book key through SharePrefUtil
 * and restored by openBook, which falls back to chapter 0 when the saved index is out of range.
 * Bookmarks are chapter titles kept only in this list, unlike FBReaderJ, which stores Bookmark
 * objects.
 */
public class FBReaderApp extends ZLApplication {
	public BookModel Model;
	public final FBView BookTextView = new FBView();

	private final FBReader myReader;
	private final ArrayList<String> myBookmarks = new ArrayList<String>();
	private String myPositionKey;

	public FBReaderApp(FBReader reader) {
		myReader = reader;
	}

	/** 打开书, 回到上次保存的章节 */
	public void openBook(BookModel model, String bookKey) {
		Model = model;
		myPositionKey = "fbreader_position_" + bookKey;
		int index = Integer.parseInt(SharePrefUtil.getString(myReader, myPositionKey, "0"));
		BookTextView.gotoPosition(index < model.getChapterCount() ? index : 0, 0, 0);
	}

	/** 当前位置所在的目录项: 位置之前最后开始的那一项 */
	public TOCTree getCurrentTOCElement() {
		int index = BookTextView.getParagraphIndex();
		TOCTree current = null;
		for (TOCTree tree : Model.TOCTree) {
			TOCTree.Reference reference = tree.getReference();
			if (reference != null && reference.ParagraphIndex <= index
					&& (current == null || reference.ParagraphIndex > current.getReference().ParagraphIndex)) {
				current = tree;
			}
		}
		return current;
	}

	/** 记下当前位置 (跳转前的位置) */
	public void addInvisibleBookmark() {
		TOCTree tree = getCurrentTOCElement();
		myBookmarks.add(tree != null ? tree.getText() : "第" + (BookTextView.getParagraphIndex() + 1) + "章");
	}

	public List<String> getBookmarks() {
		return myBookmarks;
	}

	public void showBookTextView() {
		myReader.showBookText();
	}

	public void storePosition() {
		SharePrefUtil.saveString(myReader, myPositionKey, String.valueOf(BookTextView.getParagraphIndex()));
	}
}
