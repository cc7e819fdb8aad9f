/*
 * Shows a web page in a WebView, taking the URL from the launching intent's data and sending a
 * token header when mUserToken is non-empty. Page scripts call into the app through the object
 * registered as "callApp". Calls that must act on the main thread post messages to UrlHandler,
 * which either starts LoginActivity for a result or appends the token to the URL and calls
 * checkBindWx. MyWebChromeClient swaps the activity content for a fullscreen custom view and back.
 * The back key first closes that view, then walks WebView history. The WebView is torn down in
 * onDestroy, which also unregisters from EventBus.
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

@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseWebviewActivityWx {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Message codes for UrlHandler, posted by the JavaScript bridge methods.
     */
    private static final int MSG_OPEN_URL = 1000;
    private static final int MSG_OPEN_LOGIN = 1001;

    private static final boolean IS_HIDE_TITLE_IN_HOME_FRAGMENT = true;
    private static final boolean IS_AUTO_GET_TITLE = true;

    /**
     * Created in initWebViewClient, which runs on the main thread, so its messages are handled
     * there; the bridge methods check it for null before posting.
     */
    private UrlHandler mHandler;

    /**
     * Request codes passed to startActivityForResult and sorted in onActivityResult.
     */
    private static final int REQUEST_WX_LOGIN = 1200;
    private static final int REQUEST_NORMAL_LOGIN = 1201;

    private Context mContext;
    private ProgressBar mProgressBar;//进度条


    private TextView tv_bookshelf_title;
    private ImageView iv_category_return;
    private MyWebViewClient mMyWebViewClient;
    private MyWebChromeClient mWebChrome;
    private LinearLayout mContentView;
    private FrameLayout mCustomViewContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;
        // Must run before initWebViewClient, because it assigns mWebView, which the later setup
        // uses.
        initView();
        tv_bookshelf_title = findViewById(R.id.tv_bookshelf_title);
        String title = getIntent().getStringExtra("title");
        // A missing extra becomes empty, so onReceivedTitle can later fill the title from the
        // page.
        if (title == null) {
            title = "";
        }
        tv_bookshelf_title.setText(title);
        iv_category_return = findViewById(R.id.iv_category_return);
        iv_category_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no parent activity the button closes the screen; when hosted in a parent,
                // it steps back through WebView history instead.
                if (getParent() == null) {
                    finish();
                } else if (mWebView != null) {
                    mWebView.goBack();
                }
            }
        });
        // Clients, settings and the bridge are set before initData loads the URL, so the first
        // page already gets progress updates and can call "callApp".
        initWebViewClient();
        initData();
        // Paired with the unregister call at the end of onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mWebView = findViewById(R.id.wv_web_view);
        mProgressBar = findViewById(R.id.activity_web_progressbar);

        // Inside the tab host the activity's own title bar is hidden.
        if (getParent() instanceof MainTabActivity) {
            findViewById(R.id.rl_title).setVisibility(View.GONE);
        }
    }

    private void initWebViewClient() {
        mWebChrome = new MyWebChromeClient();
        mMyWebViewClient = new MyWebViewClient();
        mWebView.setWebChromeClient(mWebChrome);
        mWebView.setWebViewClient(mMyWebViewClient);

        WebSettings settings = mWebView.getSettings();

        settings.setPluginState(WebSettings.PluginState.ON);
        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);

        // 自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSavePassword(false);

        JsToAndroidInterface jsInterface = new JsToAndroidInterface();
        mHandler = new UrlHandler();

        // Page script reaches the @JavascriptInterface methods below as
        // window.callApp.methodName().
        mWebView.addJavascriptInterface(jsInterface, "callApp");

        mWebView.requestFocus();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getDataString();
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                mUrl = uri.toString();
                mUrl = HttpClientUtils.toServer(checkUrl(mUrl));
                LogUtil.d(WebViewActivity.class.getSimpleName(), "initData(), " + mUrl);

                Map<String, String> mapHeader = new HashMap<>();
                // The token header is added only when mUserToken is non-empty; otherwise the page
                // loads with no extra headers.
                if (!StringUtil.isEmpty(mUserToken)) {
                    mapHeader.put("token", mUserToken);
                }

                mWebView.loadUrl(mUrl, mapHeader);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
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
        if (mWebView != null) {
            // Scripting is disabled, then the view is detached from its parent and destroyed. The
            // field is cleared so later null checks, such as the one in goBack, see that it is
            // gone.
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.removeAllViews();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        try {
            // An open fullscreen custom view takes the first back press; errors are only printed.
            if (mWebChrome.mCustomView != null) {
                mWebChrome.onHideCustomView();
            } else {
                goBack();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Steps back through WebView history while it has any, otherwise falls through to the default
     * back handling.
     */
    private void goBack() {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private String checkUrl(String url) {
        String ret = "";
        if (TextUtils.isEmpty(url)) {
            ret = "";
            return ret;
        }
        try {
            url = Uri.decode(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url.startsWith("http") || url.startsWith("file:///")) {
            ret = url;
        } else {
            ret = "https://" + url;
        }

        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        LogUtil.w(TAG, "onActivityResult, requestCode = " + requestCode);
        switch (requestCode) {
            case REQUEST_WX_LOGIN:
                LogUtil.w(TAG, "REQUEST_WX_LOGIN, resultCode = " + resultCode);
                // A result code of 1 counts as a successful login. The token is then re-read from
                // preferences and checkBindWx runs with the mUrl stored by MSG_OPEN_URL.
                if (1 == resultCode) {
                    mUserToken = SharePrefUtil.getString(MainApplication.getContext(), "token", "");
                    checkBindWx();
                } else {
                    LogUtil.i(TAG, "onActivityResult, not login, do nothing!");
                }
                break;
            case REQUEST_NORMAL_LOGIN:
                LogUtil.w(TAG, "REQUEST_NORMAL_LOGIN, resultCode = " + resultCode);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        LogUtil.w(TAG, "onActivityResult, end");
    }

    private class UrlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The token is re-read on every message, so a login finished elsewhere is picked up.
            mUserToken = SharePrefUtil.getString(MainApplication.getContext(), "token", "");
            switch (msg.what) {
                case MSG_OPEN_URL: {
                    if (!StringUtil.isEmpty(mUserToken)) {
                        String url = (String) msg.obj;
                        // mUrl is set before checkBindWx is called.
                        mUrl = AppendLoginToken(url);
                        checkBindWx();
                    } else {
                        // The raw URL is kept in mUrl so the REQUEST_WX_LOGIN branch of
                        // onActivityResult can continue with it after login.
                        mUrl = (String) msg.obj;
                        LogUtil.d(TAG, "MSG_OPEN_URL, not login! " + mUrl);
                        Intent i = new Intent();
                        i.setClass(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(i, REQUEST_WX_LOGIN);
                    }
                }
                break;
                case MSG_OPEN_LOGIN: {
                    // This screen finishes and the login screen replaces it; the
                    // REQUEST_NORMAL_LOGIN result is only logged.
                    finish();
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), LoginActivity.class);
                    startActivityForResult(i, REQUEST_NORMAL_LOGIN);
                }
                break;
                default: {

                }
                break;
            }
        }
    }

    /**
     * Methods exposed to page script. gopenProject and doLogin hand their work to mHandler rather
     * than acting on the UI directly.
     */
    private class JsToAndroidInterface {
        @JavascriptInterface
        public void gopenIndex() {
            Intent intent = new Intent(WebViewActivity.this, MainTabActivity.class);
            if (getParent() instanceof MainTabActivity) {
                // Inside the tab host this sets mtabIndex to 1 and keeps this activity alive;
                // standalone, it opens MainTabActivity and finishes.
                MainApplication.getInstance().mtabIndex = 1;
            }
            startActivity(intent);
            if (!(getParent() instanceof MainTabActivity)) {
                finish();
            }
        }

        @JavascriptInterface
        public void gopenProject(String strParam) {
            // 只有项目自己服务器的地址才带上登录 token 打开
            if ((strParam.toLowerCase().startsWith("http://") || strParam.toLowerCase().startsWith("https://")) && WebViewH5ProjectActivity.isOwnServer(strParam)) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = MSG_OPEN_URL;
                    msg.obj = strParam;
                    mHandler.sendMessage(msg);
                }
            }
        }

        @JavascriptInterface
        public void doLogin() {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = MSG_OPEN_LOGIN;
                mHandler.sendMessage(msg);
            }
        }

        /**
         * 打开书籍详情页
         */
        @JavascriptInterface
        public void gopenBookDetail(String bookId) {
            LogUtil.i(TAG, "gopenBookDetail(), bookId " + bookId);
            // An empty id is ignored; otherwise the detail screen opens and this one finishes.
            if (!StringUtil.isEmpty(bookId)) {
                BooksDetailsActivity.startActivity(mContext, bookId);
                finish();
            }
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "shouldOverrideUrlLoading(), url = " + url);
            // Returning true stops the WebView from loading the URL. Non-http schemes go to the
            // system as ACTION_VIEW, and a failure such as no app to handle them is only printed.
            boolean ret = true;
            if (url != null && (url.startsWith("http") || url.startsWith("https"))) {
                ret = super.shouldOverrideUrlLoading(view, url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar is visible from page start to page finish; onProgressChanged fills
            // it in between.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The superclass default cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }
    }


    protected class MyWebChromeClient extends WebChromeClient {
        /**
         * Non-null only while a fullscreen custom view is shown; onBackPressed reads it to decide
         * whether to close it.
         */
        private View mCustomView = null;
        private CustomViewCallback mCustomViewCallback = null;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // A title already set, from the intent or an earlier page, is kept; only an empty
            // title is filled from the page.
            String strOldTitle = tv_bookshelf_title.getText().toString();
            if (StringUtil.isEmpty(strOldTitle)) {
                tv_bookshelf_title.setText(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                // While one custom view is showing, a new one is refused at once through its
                // callback.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                } else {
                    // The normal content is hidden and the whole activity content is replaced by a
                    // black, full-size container holding the page's view.
                    mContentView = findViewById(R.id.ll_container_web_view);
                    mContentView.setVisibility(View.GONE);

                    mCustomViewContainer = new FrameLayout(WebViewActivity.this);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mCustomViewContainer.setLayoutParams(params);
                    mCustomViewContainer.setBackgroundResource(android.R.color.black);
                    view.setLayoutParams(params);
                    mCustomViewContainer.addView(view);
                    mCustomViewContainer.setVisibility(View.VISIBLE);
                    setContentView(mCustomViewContainer);

                    mCustomView = view;
                    mCustomViewCallback = callback;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                if (mCustomView != null) {
                    mCustomView.setVisibility(View.GONE);
                    mCustomViewContainer.removeView(mCustomView);
                    mCustomView = null;
                    mCustomViewContainer.setVisibility(View.GONE);
                    // The callback tells the WebView the custom view is gone, then the saved web
                    // container becomes the activity content again.
                    mCustomViewCallback.onCustomViewHidden();
                    mContentView.setVisibility(View.VISIBLE);
                    setContentView(mContentView);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
