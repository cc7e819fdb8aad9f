// Stand-in for the reader engine's reader screen: opens the epub of the Intent's data with
// epublib and shows the current chapter's text. A tap on the text runs "toggleBars"
// (ToggleBarsAction), which opens the menu or closes the open popup; the menu opens the contents
// (FBBookDirectoryActivity) or shows the light, schedule, font or background popup.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

import org.fbreader.util.SharePrefUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Opens the epub at the Intent data path with epublib and restores the saved chapter through
 * FBReaderApp.openBook. It then shows that whole chapter as plain text in a scroll view; a failed
 * read shows a toast and finishes before any view exists. A tap on the text runs the "toggleBars"
 * action. A menu button first hides the menu, then opens the contents or makes one labelled popup
 * visible. This differs from FBReaderJ, whose reader lays out and pages the book in its own view
 * rather than putting one chapter into a TextView.
 */
public class FBReader extends Activity implements View.OnClickListener {
	private static final String TAG = "FBReader";

	private FBReaderApp myFBReaderApp;
	private String myBookId;
	private ScrollView myScroll;
	private TextView myText;
	private LinearLayout myMenu, myLight, mySchedule, myFont, myBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myBookId = getIntent().getStringExtra("bookId");
		String path = getIntent().getData().getPath();
		myFBReaderApp = new FBReaderApp(this);
		myFBReaderApp.addAction("toggleBars", new ToggleBarsAction(this, myFBReaderApp));
		try {
			InputStream in = new FileInputStream(path);
			Book book = new EpubReader().readEpub(in);
			in.close();
			myFBReaderApp.openBook(new BookModel(book), myBookId != null ? myBookId : path);
		} catch (IOException e) {
			Log.e(TAG, "cannot open " + path, e);
			Toast.makeText(this, "无法打开此书", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		myScroll = new ScrollView(this);
		myScroll.setBackgroundColor(Color.WHITE);
		myText = new TextView(this);
		myText.setTag("text");
		myText.setTextColor(Color.BLACK);
		myText.setTextSize(18);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		myText.setPadding(padding, padding, padding, padding);
		if ("ar".equals(getIntent().getStringExtra("lanTypeX"))) {
			myText.setTextDirection(View.TEXT_DIRECTION_RTL);
		}
		myText.setOnClickListener(this);
		myScroll.addView(myText);
		root.addView(myScroll);

		myMenu = popup(root, null);
		button(myMenu, "目录", "contents");
		button(myMenu, "亮度", "light");
		button(myMenu, "进度", "schedule");
		button(myMenu, "字体", "font");
		button(myMenu, "背景", "bg");
		myLight = popup(root, "亮度");
		mySchedule = popup(root, "进度");
		myFont = popup(root, "字体");
		myBg = popup(root, "背景");
		setContentView(root);
		showBookText();
	}

	/** 底部弹窗, 先隐藏; name 不为空时弹窗显示这个名字 */
	private LinearLayout popup(FrameLayout root, String name) {
		LinearLayout popup = new LinearLayout(this);
		popup.setBackgroundColor(0xFFDDDDDD);
		popup.setVisibility(View.GONE);
		if (name != null) {
			TextView label = new TextView(this);
			label.setText(name);
			label.setTextColor(Color.BLACK);
			label.setPadding(32, 32, 32, 32);
			popup.addView(label);
		}
		root.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return popup;
	}

	private void button(LinearLayout popup, String text, String tag) {
		Button button = new Button(this);
		button.setText(text);
		button.setTag(tag);
		button.setOnClickListener(this);
		popup.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/** 显示当前章节 (FBReaderApp.showBookTextView) */
	public void showBookText() {
		int index = myFBReaderApp.BookTextView.getParagraphIndex();
		try {
			myText.setText(myFBReaderApp.Model.getChapterText(index));
		} catch (IOException e) {
			Log.e(TAG, "cannot read chapter " + index, e);
		}
		myScroll.scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (v == myText) {
			myFBReaderApp.runAction("toggleBars");
			return;
		}
		hidePopupMenu();
		if ("contents".equals(tag)) {
			openDirectory();
		} else if ("light".equals(tag)) {
			myLight.setVisibility(View.VISIBLE);
		} else if ("schedule".equals(tag)) {
			mySchedule.setVisibility(View.VISIBLE);
		} else if ("font".equals(tag)) {
			myFont.setVisibility(View.VISIBLE);
		} else if ("bg".equals(tag)) {
			myBg.setVisibility(View.VISIBLE);
		}
	}

	/** 写下目录页读取的书名、书号、ncx 与当前章节, 再打开目录 */
	private void openDirectory() {
		Book book = myFBReaderApp.Model.Book;
		Resource ncx = book.getNcxResource();
		SharePrefUtil.saveString(this, "bookName", book.getTitle());
		SharePrefUtil.saveString(this, "ResourceKey", myBookId);
		SharePrefUtil.saveString(this, "Navi", ncx != null ? ncx.getHref() : "");
		SharePrefUtil.saveString(this, "href",
				book.getSpine().getResource(myFBReaderApp.BookTextView.getParagraphIndex()).getHref());
		startActivity(new Intent(this, FBBookDirectoryActivity.class));
	}

	public boolean popupMenuIsShown() {
		return myMenu.getVisibility() == View.VISIBLE;
	}

	public void popupMenu() {
		myMenu.setVisibility(View.VISIBLE);
	}

	public void hidePopupMenu() {
		myMenu.setVisibility(View.GONE);
	}

	public boolean popupLightIsShown() {
		return myLight.getVisibility() == View.VISIBLE;
	}

	public void hidePopupLight() {
		myLight.setVisibility(View.GONE);
	}

	public boolean popupScheduleIsShown() {
		return mySchedule.getVisibility() == View.VISIBLE;
	}

	public void hidePopupSchedule() {
		mySchedule.setVisibility(View.GONE);
	}

	public boolean popfontIsshowen() {
		return myFont.getVisibility() == View.VISIBLE;
	}

	public void hideFontPop() {
		myFont.setVisibility(View.GONE);
	}

	public boolean popbgIsShown() {
		return myBg.getVisibility() == View.VISIBLE;
	}

	public void hideBgPop() {
		myBg.setVisibility(View.GONE);
	}
}
