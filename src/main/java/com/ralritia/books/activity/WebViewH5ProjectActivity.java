/*
 * Hosts an H5 web page in a WebView, with a title bar, back and home buttons, and a JavaScript
 * bridge named callApp that lets the page open the home tab, a book, another page or the login
 * screen. The start address comes from the intent's data string and gets a login token, decoding
 * and a server mapping before it loads. Bridge calls arrive off the UI thread and are passed as
 * messages to UrlHandler, which runs on the thread that built it and may start LoginActivity for a
 * result. onActivityResult then picks up the flow once login is done. The two client classes drive
 * the progress bar, the title, links the WebView cannot open itself, and full-screen video.
 */
package com.ralritia.books.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseWebviewActivityWx;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import nl.siegmann.epublib.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity that loads one H5 address and exposes JsToAndroidInterface to it; mUrl, mWebView and
 * mUserToken are used here but declared in BaseWebviewActivityWx.
 */
@SuppressLint("JavascriptInterface")
public class WebViewH5ProjectActivity extends BaseWebviewActivityWx {

    private static final String TAG = WebViewH5ProjectActivity.class.getSimpleName();
    //标识是否已经获取到h5页面设置的title
    private boolean mHasGetH5Title = false;

    private static final boolean IS_HIDE_TITLE_IN_HOME_FRAGMENT = true;
    /**
     * Created in initWebViewClient and installed on the WebView before the first load.
     */
    private MyWebViewClient mMyWebViewClient;
    private FrameLayout mCustomViewContainer;
    private MyWebChromeClient mWebChrome;
    private ProgressBar mProgressBar;
    /**
     * Built in onCreate on the main thread, so its messages run on the UI thread even when a
     * bridge method posts them from the JavaScript thread.
     */
    private UrlHandler mHandler;
    /**
     * Message codes for UrlHandler: open an own-server page with the token, or finish and go to
     * login.
     */
    private static final int MSG_OPEN_URL = 1000;
    private static final int MSG_OPEN_LOGIN = 1001;
    private LinearLayout mContentView;
    /**
     * The activity itself, used by the bridge and by MyWebViewClient to start other activities.
     */
    private Context mContext;
    //标题栏
    private TextView tv_bookshelf_title;
    private ImageView iv_category_return;

    /**
     * Request codes passed to LoginActivity; only REQUEST_WX_LOGIN has a result handled in
     * onActivityResult.
     */
    private static final int REQUEST_WX_LOGIN = 200;
    private static final int REQUEST_NORMAL_LOGIN = 201;

    //微信互连下的用户unionId
    private String mStringWxUnionId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: initView assigns mWebView, initWebViewClient configures it, and initData
        // loads only after the clients and bridge are installed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_h5project);
        mContext = this;
        initView();
        tv_bookshelf_title = (TextView) findViewById(R.id.tv_bookshelf_title);
        // A missing "title" extra leaves the bar empty, so onReceivedTitle may fill it from the
        // page.
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            title = "";
        }
        tv_bookshelf_title.setText(title);
        iv_category_return = (ImageView) findViewById(R.id.iv_category_return);
        iv_category_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     // The return icon takes the same path as the back key: web history first,
                     // then closing the activity.
                     goBack();
            }
        });

        findViewById(R.id.iv_app_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home icon closes the activity at once, skipping web history.
                WebViewH5ProjectActivity.this.finish();
            }
        });
        initWebViewClient();
        initData();
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        EventBus.getDefault().register(this);
    }


    private void initView() {
        mWebView = (WebView) findViewById(R.id.wv_web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_web_progressbar);
        //如果父activity是MainTabActivity，则隐藏掉App客户端自带的标题栏
        if (getParent() instanceof MainTabActivity) {
            // When embedded as a tab of MainTabActivity, the native title bar is hidden.
            findViewById(R.id.rl_title).setVisibility(View.GONE);
        }

    }

    private void initWebViewClient() {
        mWebChrome = new MyWebChromeClient();
        mMyWebViewClient = new MyWebViewClient();
        //设置WebChromeClient类
        mWebView.setWebChromeClient(mWebChrome);
        //设置WebViewClient类
        mWebView.setWebViewClient(mMyWebViewClient);
        // 使能JavaScript
        WebSettings settings = mWebView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        //设置布局方式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true); // 使用宽视口
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        // 设置与JS交互的权限
        //注意h5中需定义callApp
        JsToAndroidInterface jsInterface = new JsToAndroidInterface();
        // 添加一个对象,让JS可以访问该对象的方法,该对象中可执行JS的调用 MethodName为JS代码调用安卓的方法
        mHandler = new UrlHandler();
        // Exposes the bridge's @JavascriptInterface methods to page script as window.callApp.
        mWebView.addJavascriptInterface(jsInterface, "callApp");
        //请求焦点
        mWebView.requestFocus();
    }

    private void initData() {

        Intent dataIntent = getIntent();
        Map<String, String> mapHeader = new HashMap<>();
        if (null != dataIntent) {
            // The address to open is the intent's data URI string; with no data nothing is loaded.
            String action = dataIntent.getDataString();


            // Extra headers are sent only when the union id extra is present, and then the stored
            // token (empty if none) goes along with it.
            if (dataIntent.getExtras() != null && dataIntent.getExtras().containsKey("key-gz-union-id")) {
                mStringWxUnionId = dataIntent.getStringExtra("key-gz-union-id");
                String token = SharePrefUtil.getString(MainApplication.getContext(),
                        "token", "");
                mapHeader.put("gz-union-id", mStringWxUnionId);
                mapHeader.put("gz-token", token);
            }
            if (!TextUtils.isEmpty(action)) {
                Uri action_url = Uri.parse(action);
                mUrl = action_url.toString();
                // The address passes through three steps in order: the login token is appended,
                // checkUrl decodes it and adds a scheme, then HttpClientUtils.toServer maps it.
                mUrl = AppendLoginToken(mUrl);
                mUrl = HttpClientUtils.toServer(checkUrl(mUrl));
                LogUtil.d(WebViewH5ProjectActivity.class.getSimpleName(), "initData(), " + mUrl);
                // The headers apply only to this first request, not to later navigations in the
                // page.
                mWebView.loadUrl(mUrl, mapHeader);
            }
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only super is called; without setIntent, getIntent still returns the first intent and
        // the page is not reloaded.
        super.onNewIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Forwards the activity lifecycle to the WebView; exceptions are logged rather than
            // thrown.
            mWebView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            mWebView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            // Turns the page off and clears its history, form data and cache before release.
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            //Webview退出的时候最好remove掉
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onBackPressed() {
        try {
            // Exceptions are only logged, so a back press that fails leaves the activity as it is.
            goBack();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void goBack() {
        if(mWebView != null){
            // Steps back in web history while there is any; otherwise the default back handling
            // closes the activity.
            if(mWebView.canGoBack()){
                mWebView.goBack();
            }else {
               super.onBackPressed();
            }
        }else {
            super.onBackPressed();
        }
    }

    private String checkUrl(String urlhref) {
        String strUrl = "";
        if (TextUtils.isEmpty(urlhref)) {
            strUrl = "";
        } else {
            strUrl = urlhref;
            //对url进行解码
            try {
                strUrl = Uri.decode(urlhref);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //没有协议头的地址补上https://
            if (!strUrl.startsWith("http") && !strUrl.startsWith("file:///")) {
                strUrl = "https://" + strUrl;
            }
        }
        return strUrl;
    }

    /**
     * 是否项目自己的服务器：app 的几个主机，设置了 books.server 时还有它。登录 token 只带给这些地址。
     * 按 checkUrl 解码后真正打开的地址判断；WebView 把 \ 当作 /，含 \ 的地址不算
     */
    static boolean isOwnServer(String url) {
        // Decoding first means the host is checked on the same text checkUrl would load:
        // "https%3A%2F%2Fapp.books.example%2Fa" decodes to host app.books.example, which matches
        // the pattern.
        String decoded = Uri.decode(url);
        String host = Uri.parse(decoded).getHost();
        // The host pattern accepts app.example and app.books.example, app.bookshop.example or
        // app.bookstore.example, case-insensitively; with the books.server property set, an
        // address that toServer returns unchanged also counts.
        return !decoded.contains("\\") && (host != null && host.toLowerCase().matches("app\\.((books|bookshop|bookstore)\\.)?example")
                || !TextUtils.isEmpty(System.getProperty("books.server")) && HttpClientUtils.toServer(decoded).equals(decoded));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_WX_LOGIN:
                // Result code 1 means login succeeded; the fresh token is read and checkBindWx
                // continues with the mUrl stored before login.
                if (1 == resultCode) {
                    mUserToken = SharePrefUtil.getString(MainApplication.getContext(), "token", "");
                    checkBindWx();
                } else {
                    LogUtil.i(TAG, "onActivityResult, not login, do nothing!");
                }
                break;
            case REQUEST_NORMAL_LOGIN:
                // Nothing is done, since MSG_OPEN_LOGIN has already finished this activity before
                // login starts.
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * 处理H5发来的打开网页和登录请求
     */
    private class UrlHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The token is read again on each message, so a login done elsewhere is seen without
            // restarting the activity.
            mUserToken = SharePrefUtil.getString(MainApplication.getContext(), "token", "");
            switch (msg.what) {
                case MSG_OPEN_URL:
                    if (!StringUtil.isEmpty(mUserToken)) {
                        String url = (String) msg.obj;
                        // Logged in: the token is added to the requested address and the flow goes
                        // on through checkBindWx.
                        mUrl = AppendLoginToken(url);
                        checkBindWx();
                    } else {
                        // Not logged in: the raw address is kept in mUrl so onActivityResult can
                        // go on with it after REQUEST_WX_LOGIN returns.
                        mUrl = (String) msg.obj;
                        LogUtil.d(TAG, "MSG_OPEN_URL, not login! " + mUrl);

                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(intent, REQUEST_WX_LOGIN);
                    }
                    break;
                case MSG_OPEN_LOGIN:
                    // The activity finishes before starting login, so this page does not come back
                    // after login.
                    WebViewH5ProjectActivity.this.finish();
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(getApplicationContext(), LoginActivity.class);
                    startActivityForResult(loginIntent, REQUEST_NORMAL_LOGIN);
                    break;
            }
        }


    }

    private class JsToAndroidInterface {
        @JavascriptInterface
        public void gopenIndex() {
            // Bridge methods run on a WebView background thread, so each here only starts
            // activities, sets fields or posts to mHandler.
            Intent openIndexInterface = new Intent(WebViewH5ProjectActivity.this, MainTabActivity.class);
            //判断父activity是否是主界面
            if (getParent() instanceof MainTabActivity) {
                // When this page is a tab of MainTabActivity, tab index 1 is recorded in the
                // application and this activity stays open; otherwise it finishes after the start.
                MainApplication.getInstance().mtabIndex = 1;
            }
            startActivity(openIndexInterface);
            //父activity不是MainTabActivity时才关闭当前activity
            if (!(getParent() instanceof MainTabActivity)) {
                finish();
            }
        }

        @JavascriptInterface
        public void gopenProject(final String strParam) {
            // Only http or https addresses that isOwnServer accepts are opened, since the login
            // token is added to them; any other address is silently ignored.
            if ((strParam.toLowerCase().startsWith("http://") || strParam.toLowerCase().startsWith("https://")) && isOwnServer(strParam)) {
                // 如果是项目自己服务器的网页地址,交给mHandler带上登录 token 打开
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = MSG_OPEN_URL;
                    msg.obj = strParam;
                    mHandler.sendMessage(msg);
                }
            }

        }


        @JavascriptInterface
        public void gopenBook(String bookId) {
            // An empty book id is ignored; otherwise the details screen opens for that id.
            if (!StringUtil.isEmpty(bookId)) {
                BooksDetailsActivity.startActivity(mContext, bookId);
            }
        }

        @JavascriptInterface
        public void doLogin() {
            // Login is started through the handler so the activity is finished and restarted from
            // the UI thread.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = MSG_OPEN_LOGIN;
                mHandler.sendMessage(msg);
            }
        }
    }

    class MyWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            LogUtil.i(TAG, "shouldOverrideUrlLoading(), url = " + url);
            // The "http" prefix covers "https" too; these return super's result, which lets the
            // WebView load the page itself.
            if (null != url && (url.startsWith("http") || url.startsWith("https"))) {
                handled = super.shouldOverrideUrlLoading(view, url);
            } else {
                //手机启动第三方app处理此请求，比如启动拨号页面等。
                try {
                    // Other schemes such as tel: or mailto: are passed to whatever app handles
                    // ACTION_VIEW; if none does, the exception is logged and the URL is still
                    // reported handled.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handled = true;
            }
            return handled;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar shows from page start to page finish, and MyWebChromeClient updates
            // its value between them.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Left to the default WebViewClient handling, which cancels the load when a
            // certificate error occurs.
            super.onReceivedSslError(view, handler, error);
        }
    }

    protected class MyWebChromeClient extends WebChromeClient {
        /**
         * Set while a full-screen view is showing; onHideCustomView uses it and the callback to
         * undo the swap.
         */
        private View mCustomView = null;

        private WebChromeClient.CustomViewCallback mCustomViewCallback = null;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Only the first title received is used, and only if the bar is still empty; the flag
            // is set either way, so later pages never change the title.
            if (!mHasGetH5Title) {
                //当标题栏为空时，设置标题为H5的标题
                String strOldTitle = tv_bookshelf_title.getText().toString();
                if (StringUtil.isEmpty(strOldTitle)) {
                    tv_bookshelf_title.setText(title);
                }
                mHasGetH5Title = true;
            }

        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            try {
                //全屏播放时用黑色背景的容器替换页面内容
                if (this.mCustomView != null) {
                    // A second request while one is already showing is refused by telling its
                    // callback to hide at once.
                    callback.onCustomViewHidden();
                } else {
                    // The normal web layout is hidden and replaced by a black full-screen
                    // container holding the video view.
                    mContentView = (LinearLayout) findViewById(R.id.ll_container_web_view);
                    mContentView.setVisibility(View.GONE);
                    mCustomViewContainer = new FrameLayout(WebViewH5ProjectActivity.this);
                    FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    mCustomViewContainer.setLayoutParams(layoutParameters);
                    mCustomViewContainer.setBackgroundResource(android.R.color.black);
                    view.setLayoutParams(layoutParameters);
                    mCustomViewContainer.addView(view);
                    mCustomViewContainer.setVisibility(View.VISIBLE);
                    setContentView(mCustomViewContainer);
                    this.mCustomView = view;
                    this.mCustomViewCallback = callback;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                // Does nothing unless a custom view is showing; otherwise it removes the view,
                // tells the WebView through the stored callback, and puts mContentView back as the
                // content view.
                if (this.mCustomView != null) {
                    this.mCustomView.setVisibility(View.GONE);
                    mCustomViewContainer.removeView(this.mCustomView);
                    this.mCustomView = null;
                    mCustomViewContainer.setVisibility(View.GONE);
                    this.mCustomViewCallback.onCustomViewHidden();
                    mContentView.setVisibility(View.VISIBLE);
                    setContentView(mContentView);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
