// Stand-in for the reader engine's table-of-contents tree: an entry's title and the paragraph
// (here: the spine index of its chapter) it points to.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public class TOCTree extends ZLTree<TOCTree> {
	private final String myText;
	private final Reference myReference;

	public TOCTree() {
		myText = null;
		myReference = null;
	}

	/** paragraphIndex < 0: the entry points at nothing in the spine */
	public TOCTree(TOCTree parent, String text, int paragraphIndex) {
		super(parent);
		myText = text;
		myReference = paragraphIndex >= 0 ? new Reference(paragraphIndex) : null;
	}

	public String getText() {
		return myText;
	}

	public Reference getReference() {
		return myReference;
	}

	public static class Reference {
		public final int ParagraphIndex;

		Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}
}
