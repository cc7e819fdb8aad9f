/*
 * Shows cloud book search results in one list. On start it posts the catId from the launching
 * intent to a category endpoint. When the user presses the keyboard's search action, it posts the
 * typed word to a name endpoint. Both requests run asynchronously through HttpClientUtils, and
 * their success handlers decode the body, parse it with Gson and install a new adapter on the same
 * ListView, so whichever reply is handled last decides what is shown. Site key, user id and
 * language are read from shared preferences in onCreate before any request and are reused by both
 * requests.
 */
package com.ralritia.books.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.adapter.BookSearchCategoryAdapter;
import com.ralritia.books.adapter.BookShelfSearchContentAdapter;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseActivity;
import com.ralritia.books.bean.BookSearchCategoryData;
import com.ralritia.books.bean.BookShelfSearchContent;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class CludSearchActivity extends BaseActivity {

	/**
	 * Shared by both kinds of result; each successful parse replaces the adapter rather than
	 * appending rows to it.
	 */
	private ListView listView;

	private EditText mEtSearch = null;
	private Button mBtnClearSearchText = null;
	private LinearLayout mLayoutClearSearchText = null;

	/**
	 * Filled in onCreate from shared preferences, with an empty string as the default argument,
	 * and passed unchanged to both requests.
	 */
	private String _site_key;
	private String userId;
	private String curLanguage;
	private ImageView iv_bookshelf_download;
	String pageNo = "1";
	String pageSize = "3";
	/**
	 * Written by the parse methods with a field-by-field copy of the first row of the latest reply
	 * of each kind.
	 */
	BookShelfSearchContent.SearchContent SearchContent;
	BookSearchCategoryData.SearchCategoryData SearchCategoryData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setConView, since Android only accepts window features before the
		// content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainApplication.getInstance().addActivity(this);
		_site_key = SharePrefUtil.getString(MainApplication.getContext(), "_site_key", "");
		setConView(R.layout.activity_cludsearch, R.layout.activity_cludsearch_ar);
		userId = SharePrefUtil.getString(MainApplication.getContext(), "userId", "");
		curLanguage = SharePrefUtil.getString(MainApplication.getContext(), "curLanguage", "");

		initView();
		String catId = getIntent().getStringExtra("catId");
		String search_content = getIntent().getStringExtra("search_content");
		// The preset text is set before initClick registers the TextWatcher, so the clear-button
		// layout is not updated for this initial text.
		mEtSearch.setText(search_content);
		initClick();
		// The category query runs at once, while the search box text is only sent when the user
		// confirms with the search action.
		initCategoryData(_site_key, curLanguage, pageNo, pageSize, userId, catId);

	}

	private void initView() {
		listView = (ListView) findViewById(R.id.clude_listView);
		mEtSearch = (EditText) findViewById(R.id.bookshelf_et_search);
		iv_bookshelf_download = (ImageView) findViewById(R.id.iv_bookshelf_download);
		mLayoutClearSearchText = (LinearLayout) findViewById(R.id.bookeshelf_layout_clear_search_text);
		mBtnClearSearchText = (Button) findViewById(R.id.bookshelf_btn_clear_search_text);

	}

	/**
	 * On Back, this opens LocalAndCloudBookActivity and finishes this screen; the key event is
	 * still passed on to the base class afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(CludSearchActivity.this, LocalAndCloudBookActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initClick() {
		iv_bookshelf_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike Back, this icon only finishes and does not start LocalAndCloudBookActivity.
				finish();
			}
		});

		// Shows the clear-text layout exactly while the box holds at least one character: typing
		// "a" shows it, and deleting that character hides it again.
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = mEtSearch.getText().length();
				if (length > 0) {
					mLayoutClearSearchText.setVisibility(View.VISIBLE);// 清除按钮根据输入文字多少决定是否显示
				} else {
					mLayoutClearSearchText.setVisibility(View.GONE);
				}
			}
		});

		// Emptying the text also fires the watcher, which hides the layout as well; the explicit
		// hide gives the same end state.
		mBtnClearSearchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
				mLayoutClearSearchText.setVisibility(View.GONE);
			}
		});

		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is handled and consumed; returning false for any
				// other action leaves it to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 关闭软键盘
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
					// Trimmed, so "  poetry " is sent as "poetry"; an empty word is still posted.
					String searchWord = mEtSearch.getText().toString().trim();
					initSearchContentData(userId, _site_key, curLanguage, pageNo, pageSize, searchWord);
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Posts the search word together with site, user and language as form fields. A 200 reply is
	 * parsed, while any other success status or a transport failure shows the access_error toast.
	 */
	private void initSearchContentData(final String userId, String _site_key, String curLanguage, String pageNo, String pageSize, String searchWord) {
		RequestParams params = new RequestParams();
		String URL = "https://app.bookstore.example//interface/searchWordForName.jspx";

		params.put("curLanguage", curLanguage);
		params.put("_site_key", _site_key);
		params.put("userId", userId);
		params.put("pageNo", "1");
		params.put("pageSize", "3");
		params.put("searchWord", searchWord);

		HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (statusCode == 200) {
					// Decoded with the platform default charset, which is UTF-8 on Android.
					String result = new String(response);
					parseSearchContentData(result);
				} else {
					ToastUtil.makeText(getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.makeText(getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}

	/**
	 * Replies shorter than three characters are ignored and leave the list untouched. Longer ones
	 * are handed to Gson as BookShelfSearchContent JSON, and a malformed body makes Gson throw out
	 * of this method.
	 */
	private void parseSearchContentData(String result) {
		if (result != null && result.length() >= 3) {
			Gson gson = new Gson();
			BookShelfSearchContent searchcontent = gson.fromJson(result, BookShelfSearchContent.class);
			List<BookShelfSearchContent.SearchContent> items = searchcontent.items;
			// A null or empty item list empties the list, so no earlier rows stay as if found.
			if (items != null && items.size() > 0) {
				// Builds a detached copy of the first row through the inner-class constructor,
				// which needs an outer BookShelfSearchContent instance.
				BookShelfSearchContent bookshelfsearchcontent = new BookShelfSearchContent();
				BookShelfSearchContent.SearchContent sdata = bookshelfsearchcontent.new SearchContent();
				sdata.bookSize = searchcontent.items.get(0).getBookSize();
				sdata.bookType = searchcontent.items.get(0).getBookType();
				sdata.contentAuthor = searchcontent.items.get(0).getContentAuthor();
				sdata.contentId = searchcontent.items.get(0).getContentId();
				sdata.contentPrice = searchcontent.items.get(0).getContentPrice();
				sdata.contentPubDate = searchcontent.items.get(0).getContentPubDate();
				sdata.contentTitle = searchcontent.items.get(0).getContentTitle();
				sdata.contentTitleImg = searchcontent.items.get(0).getContentTitleImg();
				sdata.path = searchcontent.items.get(0).getPath();
				this.SearchContent = sdata;
				// The adapter receives the whole parsed list, not just the copied first row.
				BookShelfSearchContentAdapter adapter = new BookShelfSearchContentAdapter(CludSearchActivity.this, items);
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter(null);
			}

		} else {
			return;
		}

	}

	/**
	 * Follows the same request pattern as the name search, but posts catId to the category
	 * endpoint; a null catId from the intent is passed straight to RequestParams.
	 */
	private void initCategoryData(String _site_key, String curLanguage, String pageNo, String pageSize, String userId, String catId) {
		RequestParams params = new RequestParams();
		String URL = "https://app.bookstore.example//interface/searchWordForCatDetails.jspx";

		params.put("curLanguage", curLanguage);
		params.put("_site_key", _site_key);
		params.put("userId", userId);
		params.put("pageNo", "1");
		params.put("pageSize", "3");
		params.put("catId", catId);

		HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (statusCode == 200) {
					String result = new String(response);
					parseCategoryData(result);
				} else {
					ToastUtil.makeText(getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.makeText(getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}

	/**
	 * Mirrors parseSearchContentData, except that a null or empty item list leaves the current
	 * adapter in place instead of clearing it.
	 */
	private void parseCategoryData(String result) {
		if (result != null && result.length() >= 3) {
			Gson gson = new Gson();
			BookSearchCategoryData searchcategory = gson.fromJson(result, BookSearchCategoryData.class);
			List<BookSearchCategoryData.SearchCategoryData> items = searchcategory.items;
			if (items != null && items.size() > 0) {
				BookSearchCategoryData bookshelfsearchcontent = new BookSearchCategoryData();
				BookSearchCategoryData.SearchCategoryData sdata = bookshelfsearchcontent.new SearchCategoryData();
				sdata.bookSize = searchcategory.items.get(0).getBookSize();
				sdata.bookType = searchcategory.items.get(0).getBookType();
				sdata.contentAuthor = searchcategory.items.get(0).getContentAuthor();
				sdata.contentId = searchcategory.items.get(0).getContentId();
				sdata.contentPrice = searchcategory.items.get(0).getContentPrice();
				sdata.contentPubDate = searchcategory.items.get(0).getContentPubDate();
				sdata.contentTitle = searchcategory.items.get(0).getContentTitle();
				sdata.contentTitleImg = searchcategory.items.get(0).getContentTitleImg();
				sdata.path = searchcategory.items.get(0).getPath();
				this.SearchCategoryData = sdata;
				BookSearchCategoryAdapter adapter = new BookSearchCategoryAdapter(CludSearchActivity.this, items);
				listView.setAdapter(adapter);
			}

		} else {
			return;
		}

	}

}
