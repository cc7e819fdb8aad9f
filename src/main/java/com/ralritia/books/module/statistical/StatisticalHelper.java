/*
 * Sends a statistics event to the server and does not wait for a result. report reads the current
 * language, site key and user id from shared preferences, adds the caller's event and id, and
 * issues an asynchronous GET. Its only visible effect is a log line when the status is HTTP 200.
 */
package com.ralritia.books.module.statistical;

import android.util.Log;

import com.ralritia.books.application.MainApplication;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class StatisticalHelper {

    /**
     * Preference values that were never stored are sent as empty strings. The event and id are
     * passed through exactly as given.
     */
    public static void report(String event, String id){
        RequestParams params = new RequestParams();
        String curLanguage = SharePrefUtil.getString(MainApplication.getContext(),
                "curLanguage", "");
        String _site_key = SharePrefUtil.getString(MainApplication.getContext(),
                "_site_key", "");
        String userId = SharePrefUtil.getString(MainApplication.getContext(),
                "userId", "");
        params.put("_site_key",_site_key);
        params.put("userId",userId);
        params.put("curLanguage", curLanguage);

        params.put("event", event);
        params.put("id", id);
        // All five parameters are serialized into the query string rather than sent as a body, so
        // every value travels in the URL itself.
        String url= "https://app.bookstore.example//api/content/statistical.jspx?" + params.toString();
        HttpClientUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == HttpStatus.SC_OK) {//请求成功
                    Log.e("lzy_statistical", "上报成功");
                }
            }

            // Failures are dropped without logging, so a lost report leaves no trace and is never
            // retried.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {

            }
        });

    }
}
