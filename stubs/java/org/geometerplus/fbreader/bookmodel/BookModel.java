// Stand-in for the reader engine's book model: the epub read by epublib, its table of contents as
// a TOCTree, and the text of each chapter. A paragraph index is a spine (chapter) index.
package org.geometerplus.fbreader.bookmodel;

import android.text.Html;

import java.io.IOException;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;

public class BookModel {
	public final Book Book;
	public final TOCTree TOCTree = new TOCTree();

	public BookModel(Book book) {
		Book = book;
		addEntries(TOCTree, book.getTableOfContents().getTocReferences());
	}

	private void addEntries(TOCTree parent, List<TOCReference> references) {
		for (TOCReference reference : references) {
			int index = reference.getResource() == null ? -1 : Book.getSpine().getResourceIndex(reference.getResource());
			addEntries(new TOCTree(parent, reference.getTitle(), index), reference.getChildren());
		}
	}

	public int getChapterCount() {
		return Book.getSpine().size();
	}

	/** 章节的纯文本: 去掉 head, 再去掉标签 */
	public String getChapterText(int index) throws IOException {
		Resource resource = Book.getSpine().getResource(index);
		String xhtml = new String(resource.getData(), resource.getInputEncoding());
		xhtml = xhtml.replaceAll("(?is)<head.*?</head>", "");
		return Html.fromHtml(xhtml).toString().trim();
	}
}
