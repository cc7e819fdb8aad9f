/*
 * Collects static helpers used across the book app. Builders attach the stored token, language,
 * currency, site key and user id to outgoing requests. Formatting helpers handle timestamps, IP
 * addresses and prices. Blocking helpers read a remote file size and download files. Advertisement
 * links are routed to in-app screens, the browser or a web view. Book detail requests either
 * report the book model or refresh a stored end time in the local database. Most values are read
 * from SharePrefUtil at call time, so they reflect whatever login and settings last stored.
 * Network helpers report back through CheckListener and UpdateListener instead of return values.
 */
package com.ralritia.books.module.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralritia.books.activity.BooksDetailsActivity;
import com.ralritia.books.activity.CategoryDetailActivity;
import com.ralritia.books.activity.FreeBookActivity;
import com.ralritia.books.activity.LoginActivity;
import com.ralritia.books.activity.NewReleaseMoreActivity;
import com.ralritia.books.activity.SpecialMoreActivity;
import com.ralritia.books.activity.WebViewActivity;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.bean.BookDetailsData;
import com.ralritia.books.bean.BuilderOrder;
import com.ralritia.books.download.db.DatabaseConnection;
import com.ralritia.books.module.audio.activity.AudioMoreActivity;
import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.util.LogUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class TBUtils {
    private static final String TAG = TBUtils.class.getSimpleName();

    /**
     * Sent as the tversion header by addCommonParameter on every xUtils request it decorates.
     */
    private static String tversion = "20200331";

    /**
     * Decorates an xUtils RequestParams in place. The stored token is sent both as a body
     * parameter and as a header, tversion is added as a header, and the operator edition also gets
     * the header appType 5. A null argument is ignored, and a missing token is sent as an empty
     * string.
     */
    public static void addCommonParameter(RequestParams requesstparams) {
        if (null != requesstparams) {
            String token=SharePrefUtil.getString(MainApplication.getContext(),
                    "token","");
            requesstparams.addBodyParameter("token", token);
            requesstparams.addHeader("token", token);
            requesstparams.addHeader("tversion", tversion);
            if (Constants.currentEdition == Constants.EditionType.OPERATOR) {
                requesstparams.addHeader("appType", "5");
            }
        }
    }

    /**
     * The counterpart for loopj params adds only the token, as a parameter rather than a header.
     * Null input is ignored and nothing is returned.
     */
    public static void addCommonAsyncParameter(com.loopj.android.http.RequestParams params) {
        if (null != params) {
            String token = SharePrefUtil.getString(MainApplication.getContext(),
                    "token", "");
            params.put("token", token);
        }
    }

    /**
     * Unlike the two methods above, this one creates the params when given null and returns them,
     * so callers passing null must use the return value. The preference current_currency is sent
     * under the name currency.
     */
    public static com.loopj.android.http.RequestParams addFullCommonAsyncParameter(com.loopj.android.http.RequestParams params) {
        if (null == params) {
            params = new com.loopj.android.http.RequestParams();
        }

        String current_currency = SharePrefUtil.getString(MainApplication.getContext(),
                "current_currency", "");
        String curLanguage = SharePrefUtil.getString(MainApplication.getContext(),
                "curLanguage", "");
        String _site_key = SharePrefUtil.getString(MainApplication.getContext(),
                "_site_key", "");
        String userId = SharePrefUtil.getString(MainApplication.getContext(),
                "userId", "");

        String token = SharePrefUtil.getString(MainApplication.getContext(),
                "token", "");

        params.put("curLanguage", curLanguage);
        params.put("currency", current_currency);
        params.put("_site_key", _site_key);
        params.put("userId", userId);
        params.put("token", token);

        return params;
    }

    /**
     * Returns an empty string for null, empty or the literal text null. Otherwise the string is
     * parsed as epoch milliseconds and formatted in the Asia/Shanghai zone regardless of the
     * device zone. For example, "0" with pattern HH:mm gives 08:00. A non-numeric string throws
     * NumberFormatException from Long.valueOf.
     */
    public static String timeStamp2Date(String timestampString, String formats) {
        String date = "";
        if (timestampString != null && !timestampString.isEmpty() && !timestampString.equals("null")) {
            String tmpFormats = "yyyy-MM-dd HH:mm:ss";
            if (formats != null && !formats.isEmpty()) {
                tmpFormats = formats;
            }

            // A new SimpleDateFormat is created on every call. An invalid pattern passed in
            // formats throws IllegalArgumentException here.
            SimpleDateFormat sdf = new SimpleDateFormat(tmpFormats);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            date = sdf.format(new Date(Long.valueOf(timestampString).longValue()));
        }

        return date;
    }

    //将低字节在前的 int 型 IP 转为点分十进制字符串
    public static String intIP2StringIP(int ip) {
        // The low byte becomes the first octet. For example, 0x0100A8C0 gives 192.168.0.1. Masking
        // each shifted value with 0xFF also removes the sign extension that >> adds to the top
        // byte.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    //获得文件大小
    public static int getFileSize(String filePath){
        // Connects only to read the content length from the response headers. This blocks the
        // calling thread for up to the 3000 ms timeouts, so it cannot run on the Android main
        // thread. Returns 0 on a malformed URL or I/O error, and -1 when the server sends no
        // length.
        LogUtil.d(TBUtils.class.getSimpleName(), "getFileSize() "+filePath);
        URL url = null;
        int size = 0;
        try {
            url = new URL(filePath);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            size = urlConnection.getContentLength();
            // Closes the input stream without reading the body, releasing the connection once the
            // length is known.
            urlConnection.getInputStream().close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return size;
    }

    //文件下载
    public static String saveFile(String urlPath, String saveFilePath) throws IOException {
        // Downloads synchronously and returns the absolute path of the saved file, or an empty
        // string if no stream was obtained. Missing parent directories are created first. Network
        // and file errors propagate as IOException to the caller.
        LogUtil.d(TAG, "saveFile(), url="+urlPath);
        File myFile =new File(saveFilePath);
        String updatePath = "";
        if (!myFile.exists()){
            LogUtil.d(TAG, "saveFile(), file not exist.");
            if (!myFile.getParentFile().exists()){
                myFile.getParentFile().mkdirs();
            }
            myFile.createNewFile();
            URL url = null;
            InputStream is = null;
            url = new URL(urlPath);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            is = urlConnection.getInputStream();
            FileOutputStream fos = new FileOutputStream(myFile);
            // Copies in 1024-byte chunks until read returns 0 or -1. The finally block closes both
            // streams even when a write fails.
            byte[] tmpData = new byte[1024];
            int len=0;
            if(is != null){

                try {
                    while ((len=is.read(tmpData))>0){
                        fos.write(tmpData,0,len);
                    }
                } finally {
                    fos.close();
                    is.close();
                }
                LogUtil.d(TAG, "saveFile(), download url ok. To local="+myFile.getAbsolutePath());
                updatePath = myFile.getAbsolutePath();
            }
        }else{
            LogUtil.d(TAG, "saveFile(), file has exist! Now delete it and re download..."+urlPath);
            myFile.delete();
            // After the delete the file no longer exists, so the recursive call takes the download
            // branch and returns its path.
            updatePath = saveFile(urlPath, saveFilePath);
        }
        return updatePath;
    }

    /**
     * Returns a path ending in smallGame/ under the app's internal files directory, or an empty
     * string for a null context. The directory itself is not created here.
     */
    public static String getSmallGameRootDir(Context mContext) {
        String rootDir = "";
        if(mContext != null){
            rootDir = mContext.getFilesDir().getAbsolutePath() + "/smallGame/";
        }

        return rootDir;
    }

    //处理广告点击
    private static boolean processUrl(Context context, String str_url) {
        // Any URL containing target=_blank is opened externally with ACTION_VIEW, and true is
        // returned so dealADClick stops there. For https links on the app host that lack tokend,
        // the token is appended as &tokend=..., which relies on the URL already having a query
        // string. The token comes from org.fbreader.util.SharePrefUtil, not the app's own
        // SharePrefUtil.
        boolean use_new_method = false;

        String token = org.fbreader.util.SharePrefUtil.getString(context, "token", "");
        //target=_blank 浏览器打开
        if (str_url.contains("target=_blank")) {
            use_new_method = true;
            Uri uri = Uri.parse(str_url);
            if (!str_url.contains("tokend=") && isAppHost(uri)) {
                uri = Uri.parse(str_url+"&tokend="+token);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }

        return use_new_method;
    }

    /**
     * Matches only the https scheme with the exact app host, ignoring case. An http link or any
     * other host returns false, so no token is appended.
     */
    private static boolean isAppHost(Uri uri) {
        return "https".equalsIgnoreCase(uri.getScheme())
                && "app.bookstore.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Browser links are handled by processUrl, and everything else falls through to the in-app
     * routing in dealADClick_ori.
     */
    public static void dealADClick(String str_url,Context context, boolean close_activity){
        if(!processUrl(context, str_url)){
            dealADClick_ori(str_url, context, close_activity);
        }
    }

    /**
     * 处理点击广告的事件
     * @param close_activity    是否关闭当前页面
     */
    private static void dealADClick_ori(String str_url,Context context, boolean close_activity) {
        // An empty URL does nothing at all, not even closing the current activity.
        if (!TextUtils.isEmpty(str_url)) {

            Uri uri = Uri.parse(str_url);
            String cmd = uri.getQueryParameter("cmd");

            String needLogin = uri.getQueryParameter("needLogin");
            //needLogin=y或needLogin=Y，这两个字母不区分大小写,如果用户未登陆，需要先跳转到登陆页面
            if (!TextUtils.isEmpty(needLogin)
                    && (needLogin.equals("y") || needLogin.equals("Y"))) {
                // Only an exact y or Y triggers the check. When no userId is stored, the login
                // screen opens and the method returns before routing, so close_activity is not
                // applied either.
                String user = SharePrefUtil.getString(MainApplication.getContext(),
                        "userId", "");
                if (TextUtils.isEmpty(user)) {
                    //如果没有登陆，就去登陆页面
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    return;
                }
            }

            /**
             * cmd=openBookDetail   点击跳转到电子书详情页
             * cmd=openBookCategory 点击跳转到电子书分类
             * cmd=openAudioBookList 点击跳转到有声主页
             * cmd=openMorePage 点击跳转到更多列表页面
             */
            if (null != cmd) {
                // An unrecognized cmd opens nothing, but the current activity can still be
                // finished below.
                Intent intent = null;
                if (cmd.equals("openBookDetail")) {//跳转至电子书详情页面
                    String bookId = uri.getQueryParameter("bookId");
                    intent = new Intent(context, BooksDetailsActivity.class);
                    // Concatenating with an empty string turns a missing bookId into the text null
                    // rather than a null extra.
                    intent.putExtra("bookId", bookId + "");
                    context.startActivity(intent);
                } else if (cmd.equals("openBookCategory")) {//跳转至电子书分类页面
                    String categoryId = uri.getQueryParameter("categoryId");
                    String categoryName = uri.getQueryParameter("categoryName");
                    intent = new Intent();
                    intent.setClass(context, CategoryDetailActivity.class);
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("title", categoryName);
                    context.startActivity(intent);
                } else if (cmd.equals("openAudioBookList")) {//跳转至有声主页面
                    intent = new Intent(context, AudioMoreActivity.class);
                    context.startActivity(intent);
                } else if (cmd.equals("openMorePage")) {//跳转至列表页面
                    String morePageIdStr = uri.getQueryParameter("morePageId");
                    // Integer.valueOf throws NumberFormatException when morePageId is missing or
                    // not numeric. Values 1 to 5 each open one list screen, with 3 and 4 sharing
                    // FreeBookActivity and differing only in the tag extra. Any other number opens
                    // nothing.
                    int morePageId = Integer.valueOf(morePageIdStr);
                    //1: 最新 2: 特辑 3: 免费 （电子书）4:免费（有声）5:最新（有声）
                    if (morePageId == 1) {
                        intent = new Intent(context, NewReleaseMoreActivity.class);
                        context.startActivity(intent);
                    } else if (morePageId == 2) {
                        intent = new Intent(context, SpecialMoreActivity.class);
                        context.startActivity(intent);
                    } else if (morePageId == 3) {//免费（电子书）
                        intent = new Intent(context, FreeBookActivity.class);
                        intent.putExtra("tag", "0");//0-免费电子书
                        context.startActivity(intent);
                    } else if (morePageId == 4) {//免费（有声）
                        intent = new Intent(context, FreeBookActivity.class);
                        intent.putExtra("tag", "1");//1-免费有声书
                        context.startActivity(intent);
                    } else if (morePageId == 5) {//最新（有声）
                        intent = new Intent(context, AudioMoreActivity.class);
                        context.startActivity(intent);
                    }
                }
            } else {
                //没有 cmd 的链接用内置网页打开
                Intent intent = new Intent(context, WebViewActivity.class);
                // The whole original URL is passed as the intent data, so the web view loads
                // exactly the clicked link.
                intent.setData(Uri.parse(str_url));
                context.startActivity(intent);
            }

            // The cast requires an Activity context whenever close_activity is true. The current
            // screen is finished only after the new one has been started.
            if (close_activity) {
                //点击广告后需要关闭当前页面
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Runs the database write on a new thread so it stays off the caller's thread, and opens a
     * fresh DatabaseConnection per call. The listener is invoked on that worker thread after the
     * write, so any view updates in it must be posted back to the main thread.
     */
    private static void updateBookEndTimeForDB(final Context context, final String endTime,
                                               final String contentId, final UpdateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("lzy", "更新 " + contentId + " 这本书的endTime " + endTime);
                DatabaseConnection db_Connection = new DatabaseConnection(context);
                db_Connection.updateBookEndTime(endTime, contentId);
                if (listener != null){
                    listener.onUpdateEndTime(endTime);
                }
            }
        }).start();
    }

    /**
     * Requests the book detail for bookId and passes the model field of the first content entry to
     * the listener. The request carries the stored language, site key, user id and currency, plus
     * appType 5 in the operator edition. An empty content list, a non-200 status or a failure
     * produces no callback.
     */
    public static void checkBookType(int bookId, final CheckListener listener) {
        String mcurrent_currency = SharePrefUtil.getString(MainApplication.getContext(), "current_currency", "");
        String curLanguage = SharePrefUtil.getString(MainApplication.getContext(), "curLanguage", "");
        String user_id = SharePrefUtil.getString(MainApplication.getContext(), "userId", "");
        String _site_key = SharePrefUtil.getString(MainApplication.getContext(), "_site_key", "");

        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        String URL = "https://app.bookstore.example//interface/bookDetail.jspx";

        params.put("curLanguage", curLanguage);
        params.put("bookId", bookId);
        params.put("_site_key", _site_key);
        params.put("userId", user_id);
        params.put("origin", "google_thatsbooks_ar");
        params.put("currency", mcurrent_currency);
        params.put("source", "Android");
        if (Constants.currentEdition == Constants.EditionType.OPERATOR) {
            params.put("appType", 5);
        }

        HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == HttpStatus.SC_OK) {//请求成功
                    String result = new String(response);
                    Gson gson = new Gson();
                    BookDetailsData mBookDetailsData = gson.fromJson(result, BookDetailsData.class);

                    List<BookDetailsData.DetailsData> contentlist = mBookDetailsData.content;
                    if (contentlist != null && contentlist.size() > 0) {
                        BookDetailsData.DetailsData detailsData = contentlist.get(0);
                        if (listener != null){
                            listener.onCheck(detailsData.model);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Uses the same detail endpoint as checkBookType, sending bookId as a string rather than an
     * int. It proceeds only when the first content entry has a zyList, its first epub has status 1
     * and zyBuy is y or Y. In that case it stores the first zyList item's end date for contentId.
     * The listener is called only from the database thread, after the write.
     */
    public static void updateBookEndTime(final Context context, String bookId, final String contentId, final UpdateListener listener) {
        String mcurrent_currency = SharePrefUtil.getString(MainApplication.getContext(), "current_currency", "");
        String curLanguage = SharePrefUtil.getString(MainApplication.getContext(), "curLanguage", "");
        String user_id = SharePrefUtil.getString(MainApplication.getContext(), "userId", "");
        String _site_key = SharePrefUtil.getString(MainApplication.getContext(), "_site_key", "");

        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        String URL = "https://app.bookstore.example//interface/bookDetail.jspx";

        params.put("curLanguage", curLanguage);
        params.put("bookId", bookId);
        params.put("_site_key", _site_key);
        params.put("userId", user_id);
        params.put("origin", "google_thatsbooks_ar");
        params.put("currency", mcurrent_currency);
        params.put("source", "Android");
        if (Constants.currentEdition == Constants.EditionType.OPERATOR) {
            params.put("appType", 5);
        }

        HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                if (i == HttpStatus.SC_OK) {//请求成功
                    String result = new String(response);
                    Gson gson = new Gson();
                    BookDetailsData mBookDetailsData = gson.fromJson(result, BookDetailsData.class);

                    List<BookDetailsData.DetailsData> contentlist = mBookDetailsData.content;
                    if (contentlist != null && contentlist.size() > 0) {
                        BookDetailsData.DetailsData detailsData = contentlist.get(0);
                        if (detailsData.zyList != null && detailsData.zyList.size() > 0) {
                            BookDetailsData.DetailsData.ZYListData item = detailsData.zyList.get(0);
                            if (detailsData.epub.get(0).status.equals("1") && (detailsData.zyBuy.equals("y") || detailsData.zyBuy.equals("Y"))) {
                                // Prefixing an empty string turns getEndDate's value into text
                                // before it is stored, and a null becomes the text null.
                                String endDate = "" + item.getEndDate();
                                updateBookEndTimeForDB(context, endDate, contentId, listener);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Converts a decimal price string to an integer string in hundredths by moving the decimal
     * point two places right. intValue then drops any remaining fraction toward zero. For example,
     * 1.995 gives 199 and 12 gives 1200. A non-numeric string throws NumberFormatException.
     */
    public static String shubiPrice(String globalPrice) {

        int bookPrice = new BigDecimal(globalPrice).movePointRight(2).intValue();

        String payPrice = bookPrice + "";
        return payPrice;
    }

    /**
     * Posts an order for contentId and attachType with the stored language, site key, user id and
     * currency. Nothing is returned or called back, so the outcome is invisible to the caller.
     */
    public static void buildOrder(String contentId, String attachType, String bookPrice) {
        String current_currency = SharePrefUtil.getString(MainApplication.getContext(),
                "current_currency", "");
        String curLanguage = SharePrefUtil.getString(MainApplication.getContext(),
                "curLanguage", "");

        String _site_key = SharePrefUtil.getString(MainApplication.getContext(),
                "_site_key", "");
        String userId = SharePrefUtil.getString(MainApplication.getContext(),
                "userId", "");

        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

        String URL = "https://app.bookstore.example//interface/eBookBuildOrder.jspx";
        params.put("curLanguage", curLanguage);
        params.put("_site_key", _site_key);
        params.put("contentId", contentId);

        params.put("userId", userId);
        params.put("currency", current_currency);
        params.put("attachType", attachType);

        HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                if (i == HttpStatus.SC_OK) {//请求成功
                    String result = new String(response);
                    Gson gson = new Gson();

                    BuilderOrder builderorder = gson.fromJson(result, BuilderOrder.class);
                    String code = builderorder.code;

                    if ("failed".equals(code)) {
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Receives the model string from the first content entry of a checkBookType reply.
     */
    public interface CheckListener{
        void onCheck(String model);
    }

    /**
     * Receives the end time once updateBookEndTimeForDB has written it, on that method's worker
     * thread.
     */
    public interface UpdateListener{
        void onUpdateEndTime(String endTime);
    }

}
