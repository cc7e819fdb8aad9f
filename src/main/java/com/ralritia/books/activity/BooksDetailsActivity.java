/*
 * Shows one book's details from the server, adds it to or removes it from a wish list, and sends
 * the read button to login, purchase, the reader or a download. onResume reloads the user id and
 * calls initData, which requests the detail JSON and passes it to parseData. parseData fills the
 * views and sets the shared fields contentBean, epubBeanList, canRead and lanType, which onClick,
 * goPay, goReadBook and DownloadListener read later. goReadBook asks for storage permissions, and
 * onPermissionGranted then starts the download through downloadVipBook and opens the main tab
 * screen. A second path (isFreeRead_del, pppp, freedownload) downloads a sample zip, unpacks it,
 * records it and opens an epub or pdf reader.
 */
package com.ralritia.books.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.along.mobile.netroid.toolbox.FileDownloader;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseActivity;
import com.ralritia.books.bean.BookDetailBean;
import com.ralritia.books.bean.BookProbationData;
import com.ralritia.books.bean.FreeReadData;
import com.ralritia.books.download.db.DatabaseConnection;
import com.ralritia.books.download.utils.DownloadTask;
import com.ralritia.books.download.utils.LanTypeUtils;
import com.ralritia.books.download.utils.LoadFileUtils;
import com.ralritia.books.download.utils.ZipUtils;
import com.ralritia.books.utils.BookProbationUtil;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.ralritia.util.LogUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.geometerplus.android.fbreader.FBReader;

/**
 * Listens for clicks on the back icon, the two wish-list controls and the read button. Until
 * downloadVipBook replaces it, this activity is also the read button's listener.
 */
public class BooksDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = BooksDetailsActivity.class.getSimpleName();
    /**
     * Request code used only when LoginActivity is started for a result in jumpTologin. No result
     * handling is shown; the reload in onResume picks up the new login instead.
     */
    public static final int REQUSET = 0x01;
    private FreeReadData freeReadData;
    private TextView tv_progress;
    private ProgressBar progressbar;
    private AlertDialog dialog;
    /**
     * Sample size in bytes, parsed in freedownload and used as the divisor for the progress
     * percentage.
     */
    private long totalsize;
    private final int permissionFreeRequestCode = 0x01;    //免费申请权限码
    private final int permissionVipRequestCode = 0x02;    //收费申请权限码

    /**
     * 封面
     */
    private ImageView iv_bookcovers;
    /**
     * Loads the cover image asynchronously. initViews configures it to show a default background
     * until the image arrives.
     */
    private BitmapUtils utils;
    /**
     * Holds the detail request address, assigned in initDetailData. collection and isFreeRead_del
     * declare local variables with the same name that hide this field.
     */
    private String URL = "";
    /**
     * 标题
     */
    private TextView tv_bookdetail_title;

    /**
     * this.isCollect
     */
    private TextView tv_collection;

    /**
     * 作者
     */
    private TextView tv_book_author;
    /**
     * 出版社
     */
    private TextView tv_book_press;
    /**
     * 出版日期
     */
    private TextView tv_book_date;
    /**
     * 价格
     */
    private TextView tv_book_price;
    /**
     * 是否已收藏
     */
    private ImageView iv_has_collected;
    private ImageView iv_collect;

    /**
     * 出版日期
     */
    private TextView tv_book_date_basic;
    /**
     * ISBN
     */
    private TextView tv_book_isbn_basic;
    /**
     * 图书分类
     */
    private TextView tv_book_category_basic;

    /**
     * 简介
     */
    private TextView tv_introduction;

    /**
     * 目录
     */
    private TextView tv_directory;

    private BookDetailBean bookDetailData;
    private BookDetailBean.ContentBean contentBean;
    private LinearLayout ll_read;
    private TextView tv_read;
    private ImageView iv_back;
    /**
     * Replaced by the intent's "bookId" extra each time initData runs. If the extra is missing it
     * becomes null.
     */
    private String bookId = "23662";
    /**
     * Set from the server in parseData. 1 lets a logged-in user read; any other value sends the
     * read button to goPay.
     */
    private int canRead = 0;
    /**
     * Only the first entry is read, by goPay, goReadBook and DownloadListener. Null or empty means
     * the book has no downloadable attachment.
     */
    private List<BookDetailBean.ContentBean.EpubBean> epubBeanList;
    /**
     * Server language type. It is passed to FBReader as "lanTypeX" and saved with LanTypeUtils
     * under the product id.
     */
    private String lanType = "";
    /**
     * false 未收藏  true 表示已经收藏
     */
    private boolean mIsCollect = false;
    /**
     * Site key sent with the wish-list and sample requests.
     */
    private String _site_key = "5";
    /**
     * "0" or an empty string means no user is logged in. onClick and collection check this before
     * acting.
     */
    private String userId = "0";
    private LinearLayout ll_introduce;

    /**
     * Convenience launcher that puts only "bookId" into the intent. A screen started this way has
     * no "modelId" extra, so goPay forwards null for it.
     */
    public static void startActivity(Context context, String bookId) {
        Intent intent = new Intent(context, BooksDetailsActivity.class);
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Registers this activity in the application's activity list.
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_books_details_new);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so returning from LoginActivity loads the new id. initData then
        // reloads the details for that user, which refreshes canRead and isCollect.
        userId = SharePrefUtil.getString(MainApplication.getContext(), "userId", "0");
        initData();

    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_bookcovers = (ImageView) findViewById(R.id.iv_bookcovers);
        tv_bookdetail_title = (TextView) findViewById(R.id.tv_bookdetail_title);
        tv_book_author = (TextView) findViewById(R.id.tv_book_author);
        tv_book_press = (TextView) findViewById(R.id.tv_book_press);
        tv_book_date = (TextView) findViewById(R.id.tv_book_date);
        tv_book_price = (TextView) findViewById(R.id.tv_book_price);
        iv_has_collected = (ImageView) findViewById(R.id.iv_has_collected);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);

        tv_book_date_basic = (TextView) findViewById(R.id.tv_book_date_basic);
        tv_book_isbn_basic = (TextView) findViewById(R.id.tv_book_isbn_basic);
        tv_book_category_basic = (TextView) findViewById(R.id.tv_book_category_basic);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        ll_introduce = (LinearLayout) findViewById(R.id.ll_introduce);
        tv_directory = (TextView) findViewById(R.id.tv_directory);
        ll_read = (LinearLayout) findViewById(R.id.ll_read);
        ll_read.setOnClickListener(this);
        // The read button stays disabled until parseData enables it. This keeps onClick from
        // reaching goPay or goReadBook while contentBean is still null.
        ll_read.setClickable(false);
        tv_read = (TextView) findViewById(R.id.tv_read);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        tv_collection.setOnClickListener(this);

        iv_has_collected.setOnClickListener(this);
        utils = new BitmapUtils(this);
        //设置默认显示的图片
        utils.configDefaultLoadingImage(R.drawable.common_book_background);
    }

    private void initData() {
        // Runs on every resume, so the details are fetched again each time the screen returns to
        // the foreground.
        bookId = getIntent().getStringExtra("bookId");
        initDetailData(bookId);
    }

    /**
     * Sends an asynchronous GET with bookId and userId. Only a 200 response is parsed; any other
     * code, or a failure, is only logged and leaves the views as they were.
     */
    private void initDetailData(String bookId) {
        LogUtil.d(TAG, "initDetailData(), " + bookId);

        RequestParams params = new RequestParams();
        URL = "https://app.bookshop.example//api/book/detail.jspx";
        params.put("bookId", bookId);
        params.put("userId", userId);
        HttpClientUtils.get(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                if (code == 200/*OK*/) {
                    // Builds the string from the body bytes using the platform default charset.
                    String result = new String(bytes);
                    parseData(result);
                } else {
                    LogUtil.e(TAG, "initDetailData() onSuccess! But code error: " + code);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.e(TAG, "initDetailData() onFailure: " + code);
            }
        });
    }

    /**
     * Parses the JSON with Gson into BookDetailBean and fills the views from the first content
     * entry only. The fields it sets are the ones the click handlers depend on.
     */
    private void parseData(String result) {
        LogUtil.d(TAG, "parseData(), " + result);
        if(result == null){
            ToastUtil.makeText(MainApplication.getContext(), getString(R.string.network_anomaly),Toast.LENGTH_SHORT).show();
        }else{
            Gson gson = new Gson();
            bookDetailData = gson.fromJson(result, BookDetailBean.class);
        //TODO 还有更多资源没有处理哦
            contentBean = bookDetailData.getContent().get(0);
            String author = contentBean.getAuthor();
            String bookdetail_title = contentBean.getTitle();
            String book_press = contentBean.getPress();
            String book_date = contentBean.getPubDate();
            String book_isbn = contentBean.getISBN();
            String book_category = contentBean.getBookCategory();
            String book_introduce = contentBean.getDescription();
            String book_directory = contentBean.getDir();
            String book_price = contentBean.getPrice();
            lanType = contentBean.getLanType();
            canRead = contentBean.getCanRead();
            utils.display(iv_bookcovers, contentBean.getTitleImg());
            tv_bookdetail_title.setText(bookdetail_title);
            tv_book_author.setText(author);
            tv_book_press.setText(book_press);
            tv_book_date.setText(book_date);

            tv_book_date_basic.setText(book_date);
            tv_book_isbn_basic.setText(book_isbn);
            tv_book_category_basic.setText(book_category);
            // The price goes through Constants.setPriceText instead of a plain setText.
            Constants.setPriceText(tv_book_price, book_price);
            // A null or empty description hides the whole introduction block, not just its text
            // view.
            if (TextUtils.isEmpty(book_introduce)) {
                ll_introduce.setVisibility(View.GONE);
            } else {
                tv_introduction.setText(book_introduce);
            }
            tv_directory.setText(book_directory);
            // "1" marks the book as collected and "0" as not collected, setting both the icon and
            // the label. Null or any other value leaves mIsCollect and the views unchanged.
            String isCollect = contentBean.getIsCollect();
            if (isCollect != null) {
                if (isCollect.equals("1")) {
                    mIsCollect = true;
                    iv_has_collected.setImageResource(R.drawable.navigation_icon_star_highlighted);
                    tv_collection.setText("已收藏");
                } else if (isCollect.equals("0")) {
                    mIsCollect = false;
                    iv_has_collected.setImageResource(R.drawable.navigation_icon_star);
                    tv_collection.setText("收藏");
                }
            }
            epubBeanList = contentBean.getEpub();
            if (epubBeanList != null && epubBeanList.size() > 0) {

            }
            // The read button is always enabled after loading. Its label is buy when canRead is
            // not 1, and read otherwise, also after a reload once the book was bought.
            ll_read.setBackgroundColor(getResources().getColor(R.color.red));
            ll_read.setClickable(true);
            if (canRead != 1) {
                tv_read.setText("立即购买");
            } else {
                tv_read.setText(R.string.read);
            }

        }

    }

    /**
     * Routes clicks by view id. The read button first checks login, then canRead, to choose
     * between goReadBook, goPay and jumpTologin.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_collection
                || id == R.id.iv_has_collected) {
            collection();
        } else if (v.getId() == R.id.ll_read) {
            // Treats an empty id or "0" as logged out and sends the user to login first.
            if (!userId.isEmpty() && !"0".equals(userId)) {
                if (canRead == 1) {
                    goReadBook();
                } else {
                    LogUtil.i(TAG, "不可以阅读，跳转到立即购买。。。");
                    goPay();
                }
            } else {
                jumpTologin();
            }
        }
    }

    /**
     * Opens the order screen with the book's cover, title, id, attachment type, model id and price
     * taken from contentBean.
     */
    private void goPay() {
        // The order screen builds the order; its pay button then opens the web pay page.
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        intent.putExtra("coverPath", contentBean.getTitleImg());
        intent.putExtra("bookName", contentBean.getTitle());
        intent.putExtra("contentId", bookId);
        // An audio book has no epub entry.
        intent.putExtra("attachType", epubBeanList == null || epubBeanList.isEmpty() ? "" : epubBeanList.get(0).getAttachType());
        // Forwards the "modelId" extra this activity was started with. It is null when the
        // activity came from startActivity(Context, String).
        intent.putExtra("modelId", getIntent().getStringExtra("modelId"));
        intent.putExtra("bookPrice", contentBean.getPrice());
        startActivity(intent);

    }

    /**
     * Opens the given path in FBReader as a VIEW intent, passing bookId and lanType as extras.
     */
    private void readEpub(String epubtempPath) {
        Intent intent = new Intent();
        intent.setClass(MainApplication.getContext(), FBReader.class);
        String localpath = epubtempPath;
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(localpath));
        intent.putExtra("bookId", bookId);
        intent.putExtra("lanTypeX", lanType);
        startActivity(intent);
    }



    /**
     * The "bookdetail" extra tells LoginActivity where it was opened from.
     */
    private void jumpTologin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("bookdetail", "bookdetail");
        startActivityForResult(loginIntent, REQUSET);
    }

    /**
     * Without a login it goes to login. Otherwise it flips mIsCollect before sending, and the new
     * value picks the operation. For example, a collected book (true) flips to false and sends
     * "del"; an uncollected one flips to true and sends "add". A successful response changes only
     * the star icon, not the tv_collection label.
     */
    private void collection() {
        if (userId.length() <= 0 || "0".equals(userId)) {
            jumpTologin();
        } else {
            mIsCollect = !mIsCollect;
            if (!mIsCollect) {
                RequestParams params = new RequestParams();
                params.put("_site_key", _site_key);
                params.put("userId", userId);
                params.put("contentId", bookId);
                // Every wish-list request sends the language fixed as "en".
                params.put("curLanguage", "en");
                params.put("operate", "del");
                String URL = "https://app.bookshop.example//interface/addOrDelWishList.jspx";
                HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Only status 200 counts as removed. Any other status, and onFailure,
                        // shows the failed-to-delete toast.
                        if (statusCode == 200) {
                            iv_has_collected.setImageResource(R.drawable.navigation_icon_star);
                        } else {
                            ToastUtil.makeText(getApplicationContext(),
                                    R.string.failed_to_delete, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        ToastUtil.makeText(getApplicationContext(),
                                R.string.failed_to_delete, Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });
            } else {
                RequestParams params = new RequestParams();
                params.put("_site_key", _site_key);
                params.put("userId", userId);
                params.put("contentId", bookId);
                params.put("curLanguage", "en");
                params.put("operate", "add");
                String URL = "https://app.bookshop.example//interface/addOrDelWishList.jspx";
                HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Only status 200 counts as added. Other statuses and onFailure show the
                        // add-failed toast.
                        if (statusCode == 200) {
                            iv_has_collected.setImageResource(R.drawable.navigation_icon_star_highlighted);

                        } else {
                            ToastUtil.makeText(getBaseContext(),
                                    R.string.failed_to_add_wish_list, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        ToastUtil.makeText(getBaseContext(),
                                R.string.failed_to_add_wish_list, Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Decides what reading means for this book. With no epub entry it shows a no-resources toast.
     * Otherwise it looks up a local record keyed by bookId + attachType + userId joined with no
     * separator (bookId "23662", attachType "A", userId "9" gives "23662A9"). If the server marks
     * the file as downloaded and the record exists, it opens the main tab screen; in every other
     * case it requests storage permissions.
     */
    private void goReadBook() {
        if (epubBeanList != null && !epubBeanList.isEmpty()) {
            DatabaseConnection db_Connection = new DatabaseConnection(getApplicationContext());
            boolean falg = db_Connection.findbookBybookId(bookId + epubBeanList.get(0).getAttachType() + userId);
            // When hasDownLoad is not "1", the toast is shown before the same permission request.
            if (epubBeanList.get(0).getHasDownLoad().equals("1")) {
                if (falg) {
                    Intent intent = new Intent(this, MainTabActivity.class);
                    // mtabIndex is set on the application before MainTabActivity starts: 2 when
                    // isHasH5FirstTab is true, 1 otherwise.
                    if (MainApplication.getInstance().isHasH5FirstTab()) {
                        MainApplication.getInstance().mtabIndex = 2;
                    } else {
                        MainApplication.getInstance().mtabIndex = 1;
                    }
                    startActivity(intent);
                    // Closes this details screen after handing over to the main tabs.
                    finish();
                } else {
                    requestPermission(permissionVipRequestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            } else {
                ToastUtil.makeText(getApplicationContext(), "没有下载过，启动下载", Toast.LENGTH_SHORT).show();
                requestPermission(permissionVipRequestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.the_book_no_reources), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only permissionVipRequestCode. It starts the download and then opens MainTabActivity
     * with the same tab-index choice as goReadBook, but leaves this activity open.
     */
    @Override
    protected void onPermissionGranted(int requestCode, String[] permissions) {
        super.onPermissionGranted(requestCode, permissions);
        switch (requestCode) {
            case permissionVipRequestCode:
                downloadVipBook();
                Intent intent = new Intent(this, MainTabActivity.class);
                if (MainApplication.getInstance().isHasH5FirstTab()) {
                    MainApplication.getInstance().mtabIndex = 2;
                } else {
                    MainApplication.getInstance().mtabIndex = 1;
                }
                startActivity(intent);
                break;
            default:
        }
    }

    @Deprecated
    private void downloadFreeBook_del(String booktype) {
    }

    /**
     * Checks network status from CommonUtil. 0 shows the no-network toast and does nothing else.
     * Any other value creates a DownloadListener, whose constructor starts the download right
     * away; statuses other than 0 and 1 also show a downloading toast.
     */
    private void downloadVipBook() {
        int status = CommonUtil.isNetworkAvailable(MainApplication.getContext());
        SharePrefUtil.getBoolean(MainApplication.getContext(), "ischeck", false);
        if (status == 0) {
            ToastUtil.makeText(this, R.string.currently_there_is_no_network_please_link_to_the_network_after_artificial_, Toast.LENGTH_SHORT).show();
        } else if (status == 1) {
            // Installing the listener replaces this activity as the read button's click handler.
            // Later taps go to DownloadListener.onClick.
            ll_read.setOnClickListener(new DownloadListener());
        } else {
            ll_read.setOnClickListener(new DownloadListener());
            ToastUtil.makeText(getApplicationContext(), R.string.downloading, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * POSTs for a sample of the book with the site key, content id, book type and an origin tag. A
     * 200 response goes to pppp; any other status shows a no-sample toast; a failure is only
     * printed.
     */
    @Deprecated
    private void isFreeRead_del(String bookType) {
        // Uses the intent's "bookId" directly rather than the bookId field.
        String  contentId = getIntent().getStringExtra("bookId");
        RequestParams params = new RequestParams();
        String URL = "https://app.bookshop.example//interface/readSample.jspx";
        params.put("_site_key", _site_key);
        params.put("contentId", contentId);
        params.put("bookType", bookType);
        params.put("origin", "google_thatsbooks");
        Log.e("probation", "试读 地址 ："+ URL+"?"+params.toString());

        HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] response) {
                if (arg0 == 200) {
                    String result = new String(response);
                    Log.e("probation", "试读 地址 ："+ result);
                    pppp(result);

                } else {
                    ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.no_probation_files), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                arg3.printStackTrace();
            }
        });
    }

    /**
     * Builds the progress dialog and stores its progress bar and text view in fields. It must run
     * before freedownload, whose callbacks write to tv_progress and dismiss the dialog. Outside
     * touches don't close it, and it is shown only while the activity is not finishing.
     */
    private void showCommenDialog() {
        AlertDialog.Builder bulider = new AlertDialog.Builder(this);
        dialog = bulider.create();

        dialog.setOwnerActivity(this);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(MainApplication.getContext(), R.layout.commendialog, null);
        dialog.setView(view);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        tv_progress = (TextView) view.findViewById(R.id.tv_progress_detail);
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Strings that are null or shorter than three characters are treated as a network error.
     * Otherwise the JSON is parsed into FreeReadData. Code "1" starts the sample download, "2"
     * means no sample exists, and anything else is reported as a network error.
     */
    private void pppp(String result) {
        if(result == null || result.length() <3){
            ToastUtil.makeText(MainApplication.getContext(), getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
        }else {
            Gson gson = new Gson();
            freeReadData = gson.fromJson(result, FreeReadData.class);

            if (freeReadData.getCode().equals("1")) {

                String a = freeReadData.getBookSize();
                // Drops the last character of the reported size. freedownload then parses the rest
                // with Long.valueOf, so it must be digits only.
                String booksize = a.substring(0, a.length() - 1);
                // Disables both read views for the download. onSuccess turns them back on.
                tv_read.setClickable(false);
                ll_read.setClickable(false);
                showCommenDialog();
                freedownload(booksize);

            } else if (freeReadData.getCode().equals("2")) {
                ToastUtil.makeText(MainApplication.getContext(), getResources().getString(R.string.no_probation_files), Toast.LENGTH_SHORT).show();
            }else{
                ToastUtil.makeText(MainApplication.getContext(), R.string.network_anomaly, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the sample with xUtils HttpUtils to freeread.zip under getFilesDir(). The download
     * starts only when external storage reports MEDIA_MOUNTED, even though the target is in
     * internal storage.
     */
    private void freedownload(String booksize) {
        String mDownloadUrl = freeReadData.getPath();
        totalsize = Long.valueOf(booksize);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            tv_progress.setVisibility(View.VISIBLE);
            tv_progress.setTextColor(Color.BLACK);
            String target = getFilesDir() + "/freeread.zip";
            HttpUtils utils = new HttpUtils();
            utils.download(mDownloadUrl, target, new RequestCallBack<File>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // Only the placement of the percent sign depends on the stored site key. With
                    // current 512 and totalsize 1024, the key "5" shows "%50" and any other key
                    // shows "50%".
                    if (SharePrefUtil.getString(MainApplication.getContext(), "_site_key", "").equals("5")) {
                        // Multiplying by 100 before dividing keeps the integer division from
                        // rounding every partial value down to 0.
                        tv_progress.setText(MainApplication.getContext().getString(R.string.Download_progress) + "%" + ((current * 100) / totalsize));
                    } else {
                        tv_progress.setText(MainApplication.getContext().getString(R.string.Download_progress) + ((current * 100) / totalsize) + "%");
                    }

                }

                @Override
                public void onSuccess(ResponseInfo<File> arg0) {
                    // Stripping ".zip" gives the folder name freeread. The archive is extracted to
                    // freeread/book/<bookId><bookType>, and its inner "book" folder is then
                    // scanned.
                    String filename = target.substring(0, target.lastIndexOf("."));
                    String lastpath = filename + "/book/" + bookId + freeReadData.getBookType();
                    ZipUtils.fileUnZip(target, lastpath);
                    File unfile = new File(lastpath + "/book");
                    String unzipfilename = "error";

                    if (unfile.exists() && unfile.isDirectory()) {
                        File[] unzipfileList = unfile.listFiles();
                        // Scans the extracted files in listFiles order and skips directories. The
                        // first .epub or .html ends the scan. A .pdf is remembered but the scan
                        // continues, so a later epub or html replaces it. If nothing matches, or
                        // the folder is missing, the name stays "error".
                        for (File f : unzipfileList) {
                            if (f.isDirectory()) {
                            } else if (f.getName().endsWith(".epub")) {
                                unzipfilename = f.getName();
                                break;
                            } else if (f.getName().endsWith(".html")) {
                                unzipfilename = f.getName();
                                break;
                            } else if (f.getName().endsWith(".pdf")) {
                                unzipfilename = f.getName();
                            }
                        }
                    }
                    String unzipfilepath = lastpath + "/book/" + unzipfilename;

                    BookProbationData bookProbationData = new BookProbationData();
                    // The probation record id is bookId + bookType + the book version, joined with
                    // no separator.
                    bookProbationData.setBookId(bookId + freeReadData.getBookType() + contentBean.getVersion());
                    bookProbationData.setBookImage(freeReadData.getBookImage());
                    bookProbationData.setBookName(freeReadData.getBookName());
                    bookProbationData.setBookPath(unzipfilepath);
                    bookProbationData.setBookType(freeReadData.getBookType());
                    BookProbationUtil.addBook(bookProbationData);
                    String booktype = freeReadData.getBookType();

                    // Type "4" opens the epub reader and "2" opens the pdf reader. Any other type
                    // is only recorded.
                    if (booktype.equals("4")) {
                        readEpub(unzipfilepath);
                    } else {
                        if (booktype.equals("2"))
                            readPdf(unzipfilepath);
                    }
                    // Closes the progress dialog and re-enables the read views. This happens only
                    // on success.
                    dialog.dismiss();
                    tv_read.setClickable(true);
                    ll_read.setClickable(true);
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    ToastUtil.makeText(MainApplication.getContext(), R.string.Download_failed, Toast.LENGTH_LONG).show();
                }
            });

        } else {
            ToastUtil.makeText(MainApplication.getContext(), R.string.sd, Toast.LENGTH_SHORT).show();
        }
    }

    // 打开pdf文件
    private void readPdf(final String pdftempPath) {
        // Opens MuPDFActivity as a VIEW intent, passing the path both as the data URI and as the
        // "readpath" extra, with "sourceFlag" set to "00".
        String readpath = pdftempPath;
        Uri uri = Uri.parse(readpath);
        Intent intent = new Intent(this,
                MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra("readpath", readpath);
        intent.putExtra("sourceFlag", "00");
        startActivity(intent);
    }

    /**
     * All of its work happens in the constructor, so creating an instance starts the download
     * once. Its onClick body is empty.
     */
    class DownloadListener implements View.OnClickListener {

        DownloadListener() {
            download();
        }
        private void download() {
            // Uses the first epub entry. The local lookup key is productId + attachType + userId,
            // whereas goReadBook keys on bookId. A match shows an already-downloaded toast.
            // Otherwise a file marked hasDownLoad "1" is queued, and any other value shows the
            // no-resources toast.
            if (contentBean.getEpub() != null && !contentBean.getEpub().isEmpty()) {
                BookDetailBean.ContentBean.EpubBean epubBean = contentBean.getEpub().get(0);
                String productId = String.valueOf(epubBean.getProductId());

                DatabaseConnection db = new DatabaseConnection(getApplicationContext());
                boolean fals = db.findbookBybookId(productId + epubBean.getAttachType() + userId);
                if (fals) {
                    ToastUtil.makeText(getApplicationContext(), R.string.You_have_to_download_the_book, Toast.LENGTH_SHORT).show();
                } else {
                    if (epubBean.getHasDownLoad().equals("1")) {
                        LinkedList<DownloadTask> mTaskList = MainApplication.getInstance().getmDownloadList();
                        ToastUtil.makeText(getApplicationContext(), R.string.downloading, Toast.LENGTH_SHORT).show();
                        String bookName = contentBean.getTitle();
                        // Removes only a single dot at the very end of the title: "Title." becomes
                        // "Title", while "A.B" stays unchanged.
                        if (bookName != null && bookName.contains(".")) {
                            int index = bookName.lastIndexOf(".");
                            int len = bookName.length();
                            if (bookName != null && len > 0 && index == (len - 1)) {
                                bookName = bookName.substring(0, len - 1);
                            }
                        }
                        // Removes every forward and backward slash from the title; for example
                        // "A/B\C" becomes "ABC". The result is the task's name.
                        String tempName = bookName.replace("/", "");
                        String titleName = tempName.replace("\\", "");
                        if (tempName != null && epubBean.getAttachUrl() != null && epubBean.getProductId() != null && contentBean.getBookSize() != null) {
                            String rawBookSize = contentBean.getBookSize();
                            // Drops the size's last character, the same way pppp does, before
                            // passing it to DownloadTask.
                            String booksize = rawBookSize.substring(0, rawBookSize.length() - 1);
                            DownloadTask task = new DownloadTask(BooksDetailsActivity.this, titleName, epubBean.getAttachUrl(), contentBean.getTitleImg(), contentBean.getAuthor(), epubBean.getProductId(), epubBean.getAttachType(), booksize);
                            DatabaseConnection db_Connection = new DatabaseConnection(BooksDetailsActivity.this);

                            // Records the book in the local database before the download begins.
                            db_Connection.DetailinsertToBook(contentBean, false, "", epubBean.getAttachType(), userId,"");
                            // Stores the lanType reported by the server under productId.
                            LanTypeUtils.getInstance().saveToSp(productId, lanType);
                            // Starts the download through LoadFileUtils with a progress listener
                            // bound to this task. The returned controller is stored on the task,
                            // and the task is appended to the application's shared download list,
                            // which is then set back on the application.
                            FileDownloader.DownloadController controller = LoadFileUtils.loadSDCardFileWithProgress(BooksDetailsActivity.this, task.bookId, task.url, task.bookSize, LoadFileUtils.getListener(BooksDetailsActivity.this, task));
                            task.setController(controller);
                            mTaskList.add(task);
                            MainApplication.getInstance().setmDownloadList(mTaskList);
                        } else {
                            LogUtil.e(TAG, "下载的必要条件有为空的");
                            ToastUtil.makeText(BooksDetailsActivity.this, "资源信息不全，无法下载", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.the_book_no_reources), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {

        }
    }

}
