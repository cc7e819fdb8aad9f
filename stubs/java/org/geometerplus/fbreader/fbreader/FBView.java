// Stand-in for the reader engine's book text view (the type of FBReaderApp.BookTextView): the
// position shown, kept as a paragraph (chapter) index.
package org.geometerplus.fbreader.fbreader;

public class FBView {
	private int myParagraphIndex;

	/** 只按段落 (章节) 定位, 段内偏移不计 */
	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		myParagraphIndex = paragraphIndex;
	}

	public int getParagraphIndex() {
		return myParagraphIndex;
	}
}
