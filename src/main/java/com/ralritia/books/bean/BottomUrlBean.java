/*
 * Holds a named URL and fetches the server's list of such pairs. getUrlConfig sends an
 * asynchronous GET and parses the JSON array with Gson. It stores the URLs named "zuyue" and
 * "selfPublish" in shared preferences under those same names. Other entries are ignored, and
 * failures are only logged.
 */
package com.ralritia.books.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.HttpClientUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.List;

public class BottomUrlBean{
    private String name;
    private String url;

    public BottomUrlBean() {
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "BottomUrlBean{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

   /**
    * Returns as soon as the request is queued; the context is kept by the callback and used later
    * to save the results.
    */
   @SuppressLint("NewApi")
    public static void getUrlConfig(final Context context) {
       String urlGetBottomUrl = "https://app.books.example//ar/bottomUrl.jspx";
       // The value passed to the HttpUtils constructor is the connection timeout in milliseconds,
       // and cached GET responses expire after the same 5000 ms.
       HttpUtils http = new HttpUtils(5000);
        http.configCurrentHttpCacheExpiry(5000);
         http.send(HttpRequest.HttpMethod.GET, HttpClientUtils.toServer(urlGetBottomUrl), new RequestCallBack<String>() {

             private Message msg;
             @Override
             public void onStart() {
                 super.onStart();
                 if (msg == null) {
                     msg = Message.obtain();
                 }
             }

             @Override
             public void onSuccess(ResponseInfo<String> responseInfo) {
                 String requestStr = responseInfo.result;
                 try {
                     // An anonymous subclass is needed because the element type of a generic List
                     // is erased, and without it Gson would not build BottomUrlBean objects.
                     TypeToken<List<BottomUrlBean>> token = new TypeToken<List<BottomUrlBean>>() {
                     };//TypeToken获取type

                     Type type = token.getType();//获取保存解析结果的数据类型type
                     Gson gson = new Gson();
                     // Malformed JSON, or an empty body for which Gson returns null and the loop
                     // then throws, ends in the catch below and leaves any stored URLs as they
                     // were.
                     List<BottomUrlBean> list = gson.fromJson(requestStr, type);
                     for (BottomUrlBean bottomUrlBean : list) {
                         Log.d("xiao", "getUrlConfig, " + bottomUrlBean);
                         // Each kept URL is saved under its own name as key, so a later entry with
                         // the same name overwrites an earlier one; for example, two "zuyue"
                         // entries leave only the second URL.
                         if ("zuyue".equals(bottomUrlBean.getName())) {
                             SharePrefUtil.saveString(context, "zuyue", bottomUrlBean.getUrl());
                         } else if ("selfPublish".equals(bottomUrlBean.getName())) {
                             SharePrefUtil.saveString(context, "selfPublish", bottomUrlBean.getUrl());
                         }
                     }

                 } catch (Exception e) {
                     e.printStackTrace();
                     Log.e("xiao", "getUrlConfig, " + e.getMessage());
                 }
             }

             @Override
             public void onFailure(HttpException error, String msgs) {
                 // Nothing is saved on failure, so any previously stored URLs stay in place.
                 Log.i("xiao", msgs + ", " + error.getMessage());
             }
         });
    }
}
