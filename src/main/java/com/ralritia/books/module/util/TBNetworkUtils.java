/*
 * Wraps three asynchronous server calls made through HttpClientUtils. getUserInformation posts the
 * user id and site key, decrypts the reply and stores the parsed result in the shared static
 * LoginUtil.informationData before notifying a RequestListener. saveToken registers the static
 * deviceToken, so that field must be assigned before the call. getBalance reads a JSON reply and
 * passes the account string to a GetBalanceListener only when its code is success. Results arrive
 * through callbacks, never as return values.
 */
package com.ralritia.books.module.util;

import android.util.Log;

import com.ralritia.books.bean.BookInformationData;
import com.ralritia.books.module.login.LoginUtil;
import com.ralritia.books.utils.DES3Utils;
import com.ralritia.books.utils.HttpClientUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class TBNetworkUtils {
    private static final String TAG = TBNetworkUtils.class.getSimpleName();

    /**
     * saveToken reads this value at request time, so it has to be set before saveToken runs.
     */
    public static String deviceToken;

    /**
     * The user id and site key go in a POST body. On a 200 reply, the static
     * LoginUtil.informationData is overwritten before listener.onSuccess runs, so listeners read
     * the result from there. A success callback with any other status calls neither listener
     * method. listener may be null.
     */
    public static void getUserInformation(String user_id, String _site_key, final RequestListener listener) {
        RequestParams params = new RequestParams();
        String URL = "https://app.bookstore.example//api/member/information.jspx";
        params.put("userId", user_id);
        params.put("_site_key", _site_key);
        HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == HttpStatus.SC_OK) {// 请求成功
                    String result = new String(response);
                    // The body is decrypted with tripleDecryptVL first, and Gson parses the
                    // resulting plain text, not the raw response.
                    String realResult = DES3Utils.tripleDecryptVL(result);
                    Gson gson = new Gson();
                    LoginUtil.informationData = gson.fromJson(realResult, BookInformationData.class);

                    Log.e("bug_1", "TBNetworkUtils getUserInformation = " + new Gson().toJson(LoginUtil.informationData));

                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // The trace is printed before the listener is told, so the failure is logged even
                // when listener is null.
                throwable.printStackTrace();
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Neither method carries data, because getUserInformation leaves its result in
     * LoginUtil.informationData.
     */
    public interface RequestListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Sends the token and mode in a GET query string. The reply is only logged and failures are
     * ignored, so callers get no confirmation that registration happened.
     */
    public static void saveToken() {
        final RequestParams params = new RequestParams();
        params.put("token", deviceToken);
        params.put("mode", 2);
        String url = "https://app.bookstore.example//api/push/saveToken.jspx?" + params.toString();
        Log.d("Umeng_tag", "url = " + url);
        HttpClientUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpStatus.SC_OK) {//请求成功
                    String result = new String(bytes);
                    Log.d("Umeng_tag", "result = " + result);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * source and userId are both placed in the query string. getBalanceListener is called without
     * a null check on the success path, so callers must pass one. A failed request, a non-success
     * code or malformed JSON only logs, and the listener is not called in those cases.
     */
    public static void getBalance(final String userId, final GetBalanceListener getBalanceListener) {
        final RequestParams params = new RequestParams();
        // 请求数据
        params.put("source", "android");
        params.put("userId", userId);
        final String url = "https://app.bookstore.example//api/account?" + params.toString();
        Log.d(TAG, "getBalance(), url = " + url);
        HttpClientUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpStatus.SC_OK) {//请求成功
                    String result = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException when code is absent. The catch below
                        // handles it, and the listener is not called.
                        String code = jsonObject.getString("code");
                        // Defaults to an empty string, so a success reply without an account key
                        // calls onSuccess with "".
                        String account = "";
                        if (jsonObject.has("account")) {
                            account = jsonObject.getString("account");
                        }
                        // The comparison ignores case, so SUCCESS or Success also counts as
                        // success.
                        if ("success".equalsIgnoreCase(code)){
                            getBalanceListener.onSuccess(account);
                        }else {
                            if (jsonObject.has("message")){
                                String message = jsonObject.getString("message");
                                Log.e(TAG, "getBalance(), onSuccess, "+message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                Log.e(TAG, "getBalance(), onFailure");
            }
        });
    }

    /**
     * Offers only a success callback, so callers cannot distinguish a failure from a reply that
     * has not arrived yet.
     */
    public interface GetBalanceListener{
        void onSuccess(String account);
    }
}
