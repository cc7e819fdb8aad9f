/*
 * Hosts the app's bottom-tab shell. On creation it picks a layout from a stored site key and
 * builds TabHost tabs: an optional H5 home tab, then store, shelf and account. Whether a cached
 * home URL exists decides which tabs are added and how the RadioButton tags are numbered. Radio
 * selections are mapped to tabs, and the chosen index is saved in the shared
 * MainApplication.mtabIndex, which onResume reads back to restore the selection. Launch and new
 * intents are routed to a book detail page or a URL. onCreate also registers a connectivity
 * receiver and an EventBus subscription, and onDestroy undoes both.
 */
package com.ralritia.books.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.ralritia.books.Event.FoatWinEvent;
import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.bean.BottomUrlBean;
import com.ralritia.books.dialog.AgreeMentDialog;
import com.ralritia.books.download.db.DatabaseConnection;
import com.ralritia.books.download.db.DatabaseValue;
import com.ralritia.books.download.entity.Book;
import com.ralritia.books.download.utils.LanTypeUtils;
import com.ralritia.books.module.audio.activity.MusicPlayerActivity;
import com.ralritia.books.module.audio.musicplayer.MusicPlayer;
import com.ralritia.books.module.login.LoginUtil;
import com.ralritia.books.module.util.TBNetworkUtils;
import com.ralritia.books.module.util.TBUtils;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.GNetworkReceiver;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.ralritia.util.LogUtil;
import com.yw.game.floatmenu.FloatLogoMenu;

import java.util.List;

import nl.siegmann.epublib.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTabActivity extends TabActivity {
	private static final String TAG = MainTabActivity.class.getSimpleName();

	/**
	 * Starts true, but initBottomTabStatu overwrites it from the cached home URL before any tab is
	 * added. It decides both whether the H5 tab exists and how the button tags are numbered.
	 */
	private boolean mHasH5Tab = true;
	/**
	 * Home H5 URL read from preferences. When empty, no H5 tab is built. It is also compared with
	 * the WebView's current URL on each switch to the H5 tab.
	 */
	private String mHomeH5UrlCache = "";
	private TabHost mTabHost;
	private RadioButton btn_BookShelf;
	private RadioButton btn_Shopping;
	private RadioButton btn_Accunt;
	private RadioButton btn_BookH5Home;
	private RadioButton btn_BookStore;
	private RadioButton btn_BookRental;
	private RadioGroup rg_group;

	private View viewBookRentalGuideCover;

	private GNetworkReceiver networkReceiver;

	/**
	 * Tab-spec tags used by addTab and setCurrentTabByTag. They are also passed as indicator text.
	 */
	public static final String TAB_H5_HOME = "H5_HOME_ACTIVITY";
	public static final String TAB_STORE = "MESSAGE_ACTIVITY";
	public static final String TAB_SHELF = "HEADLINE_ACTIVITY";
	public static final String TAB_ACCOUNT = "ACCOUNT_ACTIVITY";
	public static final String TAB_SHOPPING = "FUNCAR_ACTIVITY";

	/**
	 * Static, so it is shared by every instance. exit() sets it on the first back press, and
	 * mHandler clears it 2000 ms later.
	 */
	private static boolean isExit = false;
	public static final int REQUSET = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		String _site_key = SharePrefUtil.getString(MainApplication.getContext(),"_site_key","");
		// A site key of "5" selects main_main_ar. Any other stored value uses main_main.
		if (_site_key.equals("5")) {
			setContentView(R.layout.main_main_ar);
		} else {
			setContentView(R.layout.main_main);
		}
		LogUtil.i(TAG, "MainTabActivity, onCreate()");

		super.onCreate(savedInstanceState);

		mHomeH5UrlCache = SharePrefUtil.getString(MainApplication.getContext(),
				"home_h5_url_cache", "");

		String userId = SharePrefUtil.getString(MainApplication
				.getContext(), "userId", "");

		//	判定是否为广告跳转
		if (getIntent() != null) {
			// A launch intent carrying adUrl is handed to dealADClick before the tabs are built.
			String adUrl = getIntent().getStringExtra("adUrl");
			if(!TextUtils.isEmpty(adUrl))
				TBUtils.dealADClick(adUrl,this,false);
		}
		Log.i("mtabIndex","" + MainApplication.getInstance().mtabIndex);

		// User information is fetched only when a userId is stored.
		if (!TextUtils.isEmpty(userId)) {
			TBNetworkUtils.getUserInformation(userId,_site_key, null);
		}
		// initView sets the button tags that doSomethingInit in onResume parses, so it has to run
		// before the first onResume.
		initView();
		showAgreeMentDialog();
		isJump();
		registerNetworkReceiver();
		updateDownLoadBookEndTime();
		// 启动时取一次租阅、自出版地址，首次点击即可打开
		BottomUrlBean.getUrlConfig(this);
		// Needed for closeFloatMenu to receive events. It is unregistered in onDestroy.
		EventBus.getDefault().register(this);

		LanTypeUtils.getInstance().readFromSp();
	}

	// 首次启动时显示用户协议：同意则记住并关闭，不同意则退出
	private void showAgreeMentDialog() {
		// Once the user agrees, the flag is stored and the dialog never returns. Disagreeing
		// finishes the activity without saving, so the dialog shows again on the next launch.
		if (SharePrefUtil.getBoolean(this, "isAgreeMent", false)) {
			return;
		}
		final AgreeMentDialog dialog = AgreeMentDialog.getInstance();
		dialog.setOnButtonClickedListener(new AgreeMentDialog.onButtonClickedListener() {
			@Override
			public void onAgreeClicked() {
				SharePrefUtil.saveBoolean(MainTabActivity.this, "isAgreeMent", true);
				dialog.dismiss();
			}

			@Override
			public void onDisAgreeClicked() {
				finish();
			}
		});
		dialog.show(getFragmentManager(), "AgreeMentDialog");
	}

    /*
     * 遍历已下载的图书列表，
	 * 然后重新添加阅读请求，更新服务器这本书阅读结束的时间。
	 */
	private void updateDownLoadBookEndTime(){
		DatabaseConnection db_Connection = new DatabaseConnection(MainApplication.getContext());
		// 查询数据库上传下载任务
		List<Book> books = db_Connection.queryLoadBookToList(DatabaseValue.columns_table_book);
		for (Book book : books) {
			// Connectivity is checked per book. When the flag is 0, that book is skipped with no
			// retry.
			int flag = CommonUtil.isNetworkAvailable(MainApplication.getContext());
			if(flag != 0){
				String userId = book.table_userId;
				String contentId = book.table_contentId;
				// 获取真实的bookId,contentId非真实id,规则是bookId_userId.
				String realBookId = contentId.substring(0, contentId.lastIndexOf(userId) - 1);

				TBUtils.updateBookEndTime(MainApplication.getContext(), realBookId, book.table_contentId, null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 根据保存的mtabIndex恢复选中的Tab
	private void doSomethingInit() {
		// mtabIndex is matched against each button's tag, so the same number means different tabs
		// depending on the H5 layout. For example, 2 is the shelf when the H5 tab exists but the
		// account without it. If no tag matches, the selection is left unchanged.
		if (MainApplication.getInstance().mtabIndex == Integer.parseInt(btn_BookH5Home.getTag().toString())) {
			btn_BookH5Home.setChecked(true);
			mTabHost.setCurrentTabByTag(TAB_H5_HOME);
		} else if (MainApplication.getInstance().mtabIndex == Integer.parseInt(btn_BookStore.getTag().toString())) {
			btn_BookStore.setChecked(true);
			mTabHost.setCurrentTabByTag(TAB_STORE);
		} else if (MainApplication.getInstance().mtabIndex == Integer.parseInt(btn_Accunt.getTag().toString())) {
			btn_Accunt.setChecked(true);
			mTabHost.setCurrentTabByTag(TAB_ACCOUNT);
		} else if (MainApplication.getInstance().mtabIndex == Integer.parseInt(btn_BookShelf.getTag().toString())) {
			btn_BookShelf.setChecked(true);
			mTabHost.setCurrentTabByTag(TAB_SHELF);

			// Only the shelf branch sends this in-process broadcast. It asks listeners for
			// "chang_tab" to switch to inner index 1.
			Intent intentBroad = new Intent();
			intentBroad.setAction("chang_tab");
			intentBroad.putExtra("tab_index", 1);
			LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intentBroad);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogUtil.i(TAG, "MainTabActivity, onResume()");

		doSomethingInit();
		// The floating logo is offered only while a track is loaded. initFloatMenu builds it at
		// most once per non-null mFloatMenu.
		if (MusicPlayer.getInstance().getCurMusicInfo() != null) {
			initFloatMenu();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void closeFloatMenu(FoatWinEvent foatWinEvent) {
		// Only close events act. The logo is removed from the window manager and the field is
		// nulled, so the next onResume with music builds a fresh menu.
		if (foatWinEvent.isClose()) {
			LogUtil.e(TAG, "closeFloatMenu()------" + foatWinEvent.isClose());
			if(null != mFloatMenu && null != mFloatMenu.getFloatManager()){
				// 移除浮动窗口.
				mFloatMenu.getFloatManager().removeView(mFloatMenu.getFloatLogo());
				mFloatMenu = null;
			}
		}
	}

	FloatLogoMenu mFloatMenu;
	private void initFloatMenu() {
		// The guard keeps each onResume from stacking another floating logo.
		if (mFloatMenu == null) {
			mFloatMenu = new FloatLogoMenu.Builder().withActivity(this)
					.logo(BitmapFactory.decodeResource(getResources(), R.drawable.audio_icon_3))
					.drawCicleMenuBg(true).backMenuColor(0xFFE4E3E1)
					.defaultLocation(1).drawRedPointNum(false)
					.showWithLogoListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Rechecked at click time because the track may have been cleared
							// after the logo appeared.
							if (MusicPlayer.getInstance().getCurMusicInfo() != null) {
								// 音乐详情页.
								Intent playIntent = new Intent(MainTabActivity.this, MusicPlayerActivity.class);
								startActivity(playIntent);
							}
						}
					});
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d(TAG, "onNewIntent() ");

		//在onNewIntent()中使用getIntent()获取intent会获取到原来的启动时的intent对象。
		//因此，在onNewIntent()中，需要将现在的intent通过setIntent()设置
		//再通过getIntent()获取到的intent即为现在的intent。
		if (intent != null) {
			setIntent(intent);
		}

		// New intents only check actionUrl. Unlike isJump at launch, the bookId extra is ignored
		// here.
		checkActionUrl();
	}

	private void isJump(){
		// A bookId extra takes precedence, and actionUrl is not examined when it is present.
		String bookId = getIntent().getStringExtra("bookId");
		if(bookId != null){ 	//跳转
			Intent intent = new Intent(this,BooksDetailsActivity.class);
			intent.putExtra("bookId",bookId);
			startActivity(intent);
		}else{
			checkActionUrl();
		}
	}

	// 判断打开activity应该 加载url还是打开图书详情页
	private void checkActionUrl() {
		String pushUrl = getIntent().getStringExtra("actionUrl");

		LogUtil.i(TAG, "MainTabActivity, checkActionUrl(), pushUrl = " + pushUrl);
		if (pushUrl != null && !pushUrl.isEmpty()) {
			// This test lowercases and trims, but the parser below compares the raw scheme
			// exactly. An uppercase or space-padded URL therefore passes here, gets an empty
			// bookId, and opens nothing.
			if (pushUrl.toLowerCase().trim().startsWith("xiyuege://")) {
				String bookId = getBookIdFromCustomSchemePushUrl(pushUrl);
				if (!"".equals(bookId)) {
					Intent intent = new Intent(this,BooksDetailsActivity.class);
					intent.putExtra("bookId",bookId);
					startActivity(intent);
				}
			} else {
				// Any other non-empty URL is treated like an ad link.
				TBUtils.dealADClick(pushUrl, this, false);
			}
		}
	}
	/**
	 * 从 xiyuege://open.detail.cmd?bookId=... 格式的url中取出bookId.
	 *
	 * @param url 推送的url
	 * @return bookId, 取不到时返回空字符串
	 */
	private String getBookIdFromCustomSchemePushUrl(String url) {
		if (url == null || url.isEmpty() || TextUtils.isEmpty(url)) {
			return "";
		}
		Uri uri = Uri.parse(url);
		//协议
		String scheme = uri.getScheme();
		if (!TextUtils.isEmpty(scheme) && scheme.equals("xiyuege")) {
			String host = uri.getHost();
			if (!TextUtils.isEmpty(host) && host.equals("open.detail.cmd")) {
				String bookId = uri.getQueryParameter("bookId");
				if (!TextUtils.isEmpty(bookId)) {
					return bookId;
				}
			}

		}
		return "";
	}

	private void initBottomTabStatu(){
		mHomeH5UrlCache = SharePrefUtil.getString(
				MainTabActivity.this,
				"home_h5_url_cache", "");
		if(!"".equals(mHomeH5UrlCache)) {
			mHasH5Tab = true;
		} else {
			mHasH5Tab = false;
		}

		// Tags have to follow the order in which initView adds tabs. With the H5 tab they are H5
		// 0, store 1, shelf 2, account 3. Without it, H5 is hidden with -1, then store 0, shelf 1,
		// account 2, and the store button is relabelled as the home tab.
		if (mHasH5Tab) {
			btn_BookH5Home.setVisibility(View.VISIBLE);
			// setTag(int) stores an Integer, which the tab code reads back through toString and
			// parseInt.
			btn_BookH5Home.setTag(0);
			btn_BookStore.setTag(1);
			btn_BookShelf.setTag(2);
			btn_Accunt.setTag(3);

			btn_BookH5Home.setText("首页");
			btn_BookH5Home.setCompoundDrawablesWithIntrinsicBounds(null,
					getDrawable(R.drawable.bookstore), null, null);

			btn_BookStore.setText("书城");
			btn_BookStore.setCompoundDrawablesWithIntrinsicBounds(null,
					getDrawable(R.drawable.bookcity), null, null);
		} else {
			btn_BookH5Home.setVisibility(View.GONE);
			btn_BookH5Home.setTag(-1);
			btn_BookStore.setTag(0);
			btn_BookShelf.setTag(1);
			btn_Accunt.setTag(2);

			btn_BookStore.setText("首页");
			btn_BookStore.setCompoundDrawablesWithIntrinsicBounds(null,
					getDrawable(R.drawable.bookstore), null, null);
		}
	}

	/**
	 * Context.getDrawable(int), used in initBottomTabStatu, needs API 21, which is what this
	 * annotation suppresses.
	 */
	@SuppressLint("NewApi")
	private void initView(){
		mTabHost = getTabHost();
		btn_BookShelf = (RadioButton) findViewById(R.id.btn_BookShelf);
		btn_Shopping = (RadioButton) findViewById(R.id.btn_Shopping);
		btn_Accunt = (RadioButton) findViewById(R.id.btn_Accunt);

		btn_BookH5Home = (RadioButton) findViewById(R.id.btn_BookH5Home);
		btn_BookStore = (RadioButton) findViewById(R.id.btn_BookStore);
		btn_BookRental = (RadioButton) findViewById(R.id.btn_BookRental);
		//	 新用户引导气泡遮罩层
		viewBookRentalGuideCover = findViewById(R.id.guidance_book_rental_cover);
		initBookRentalGuideCover();

		// Has to run before the tabs are added, because it sets mHasH5Tab.
		initBottomTabStatu();

		Intent intentStore = new Intent(MainTabActivity.this,
				MessageActivity.class);

		Intent intentShelf = new Intent(MainTabActivity.this,
				LocalAndCloudBookActivity.class);
		Intent intentAccount = new Intent(MainTabActivity.this,
				MineActivity.class);

		if (mHasH5Tab) {
			Intent intentH5Home = new Intent(MainTabActivity.this,
					WebViewActivity.class);
			intentH5Home.putExtra("login_request_from", Constants.LoginForm.MAIN_TAB_ACTIVITY.getValue());
			// The cached home URL becomes the intent data of the embedded WebViewActivity.
			intentH5Home.setData(Uri.parse(mHomeH5UrlCache));

			mTabHost.addTab(mTabHost.newTabSpec(TAB_H5_HOME)
					.setIndicator(TAB_H5_HOME).setContent(intentH5Home));
		}

		// 将书城、书架和账户加入到TabHost控件中
		mTabHost.addTab(mTabHost.newTabSpec(TAB_STORE)
				.setIndicator(TAB_STORE).setContent(intentStore));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SHELF)
				.setIndicator(TAB_SHELF).setContent(intentShelf));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_ACCOUNT)
				.setIndicator(TAB_ACCOUNT).setContent(intentAccount));

		// This compares with a literal 1 regardless of the tag layout. With the H5 tab, 1 is the
		// store's tag, yet the shelf is selected here. onResume later reselects through the tags.
		if (MainApplication.getInstance().mtabIndex == 1) {
			btn_BookShelf.setChecked(true);
			mTabHost.setCurrentTabByTag(TAB_SHELF);
		}

		rg_group = (RadioGroup) findViewById(R.id.rg_group);

		rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.btn_BookH5Home) {
					MainApplication.getInstance().mtabIndex = Integer
							.parseInt(btn_BookH5Home.getTag().toString());
					mTabHost.setCurrentTabByTag(TAB_H5_HOME);

					//在切换Tab的时候判断当前url与缓存中的url是否一致
					//不一致则需要重新加载
					WebView webView = (WebView)((ViewGroup) mTabHost.getTabContentView().getChildAt(0))
							.getChildAt(0)
							.findViewById(R.id.wv_web_view);
					if (webView != null) {

						String currentUrl = webView.getUrl();
						if (!mHomeH5UrlCache.equals(currentUrl)) {
							webView.loadUrl(mHomeH5UrlCache);
						}
					}
				} else if (checkedId == R.id.btn_BookStore) {
					MainApplication.getInstance().mtabIndex = Integer.parseInt(btn_BookStore
							.getTag().toString());
					mTabHost.setCurrentTabByTag(TAB_STORE);
				} else if (checkedId == R.id.btn_BookShelf) {
					MainApplication.getInstance().mtabIndex = Integer.parseInt(btn_BookShelf
							.getTag().toString());
					mTabHost.setCurrentTabByTag(TAB_SHELF);
				} else if (checkedId == R.id.btn_Shopping) {
					mTabHost.setCurrentTabByTag(TAB_SHOPPING);
				} else if (checkedId == R.id.btn_BookRental) {
					// Rental and self-publish open a URL without changing mtabIndex or the current
					// tab.
					openZuYue();
				} else if (checkedId == R.id.btn_BookSelfPublish) {
					openSelfPublish();
				} else if (checkedId == R.id.btn_Accunt) {
					String userId = SharePrefUtil.getString(
							MainApplication.getContext(), "userId",
							"");


					// Without a stored userId, the login screen opens and neither the current tab
					// nor mtabIndex changes.
					if (userId.isEmpty()) {
						Intent intent = new Intent(MainTabActivity.this,
								LoginActivity.class);

						intent.putExtra("login_request_from", Constants.LoginForm.MAIN_TAB_ACTIVITY.getValue());//登录来自首页
						startActivity(intent);
					} else {
						MainApplication.getInstance().mtabIndex = Integer.parseInt(btn_Accunt
								.getTag().toString());
						mTabHost.setCurrentTabByTag(TAB_ACCOUNT);
					}

				}
			}
		});

	}

	private void initBookRentalGuideCover() {
		if (viewBookRentalGuideCover == null) {
			LogUtil.i(TAG, "viewBookRentalGuideCover is null.");
			return;
		}

        viewBookRentalGuideCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewBookRentalGuideCover.setVisibility(View.GONE);
            }
        });

		// The flag is saved as "1" as soon as the guide is shown, so it appears on one launch
		// only, even if never tapped away.
		String isFirstGuide = SharePrefUtil.getString(this, "isFirstShowBookRentalGuide", "0");
		if ("0".equals(isFirstGuide)) {
			SharePrefUtil.saveString(this, "isFirstShowBookRentalGuide", "1");
			viewBookRentalGuideCover.setVisibility(View.VISIBLE);
		} else {
			viewBookRentalGuideCover.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key counts, so a held key does not trigger exit
		// twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			exit();
		}
		// 返回键由上面的 exit 处理，其余按键照常交给界面
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}
	/**
	 * Bound to the thread that creates the activity. Any message it receives just resets isExit.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	/**
	 * The first back press shows a toast and schedules the reset for 2000 ms later. A second press
	 * before then removes the activity from the application's list and finishes it.
	 */
	private void exit(){
		if (!isExit) {
			isExit = true;
			ToastUtil.makeText(getApplicationContext(), R.string.again_according_to_exit_the_program, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			MainApplication.getInstance().removeActivity();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.w(TAG, "onDestroy()");
		super.onDestroy();
		unregisterNetworkReceiver();
		// Clears the static login data so it does not outlive this shell.
		LoginUtil.informationData = null;


		EventBus.getDefault().unregister(this);
		// 退出APP时,关闭音乐服务
		if(MainApplication.getInstance().getMusicService() != null)
			MainApplication.getInstance().getMusicService().stopSelf();
	}

	// 网络变化监听
	private void registerNetworkReceiver() {
		// Registered in onCreate and unregistered in onDestroy. The null check and the nulling
		// below stop a second unregister, which would throw IllegalArgumentException.
		networkReceiver = new GNetworkReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);
	}

	private void unregisterNetworkReceiver() {
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);

		networkReceiver = null;
	}

	/**
	 * 点击租阅按钮进入租阅专区页
	 */
	private void openZuYue() {
		String url = SharePrefUtil.getString(this, "zuyue", "");
		LogUtil.d(TAG, "zuyur url: " + url);
		// With no cached URL, the config is only requested again, so the user has to tap a second
		// time once it arrives.
		if(StringUtil.isEmpty(url)){
			BottomUrlBean.getUrlConfig(this);
		}else{
			TBUtils.dealADClick(url,this,false);
		}
	}

	/**
	 * Works like openZuYue, but reads the "selfPublish" key.
	 */
	private void openSelfPublish() {
		String url = SharePrefUtil.getString(this, "selfPublish", "");
		LogUtil.d(TAG, "selfPublis url: " + url);
		if(StringUtil.isEmpty(url)){
			BottomUrlBean.getUrlConfig(this);
		}else{
			TBUtils.dealADClick(url,this,false);
		}
	}


}
