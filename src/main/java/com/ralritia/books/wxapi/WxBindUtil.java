/*
 * Starts a WeChat OAuth login, asks a server whether an app user is linked to a WeChat unionId,
 * and records that link. callWxLogin first runs regToWx, which creates the IWXAPI, registers the
 * app id, and registers a receiver that repeats that on WeChat's refresh broadcast. It then sends
 * a SendAuth request whose answer does not come back through this class. checkWxBind and bindWx
 * each post form parameters to a server endpoint, parse the JSON reply and report through their
 * callback interface. Error replies and failed requests show a toast.
 */
package com.ralritia.books.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.ToastUtil;
import com.ralritia.util.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 微信绑定。
 */

public class WxBindUtil {
    /**
     * Used to create the SDK instance, to register the receiver, and as the toast context inside
     * the HTTP callbacks.
     */
    private Context mContext;
    private static final String TAG = WxBindUtil.class.getSimpleName();

    /**
     * Stays null until callWxLogin runs regToWx; each login call replaces it with a new instance.
     */
    private IWXAPI wxAPI;

    public WxBindUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 在需要使用微信API的地方注册App到微信，
     */
    private void regToWx() {
        // 通过WxAPIFactory工厂获取IWXAPI的实例
        wxAPI = WXAPIFactory.createWXAPI(mContext, Constants.WX_APP_ID, false);
        // 将应用的appid注册到微信
        wxAPI.registerApp(Constants.WX_APP_ID);

        // 建议动态监听微信启动广播进行注册到微信
        BroadcastReceiver receiver = new BroadcastReceiver() {

            // Re-registers the app id each time the refresh broadcast arrives, using whatever
            // wxAPI holds at that moment.
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                wxAPI.registerApp(Constants.WX_APP_ID);
            }
        };
        IntentFilter filter = new IntentFilter(
                "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // 广播由微信发出，API 33 起须声明 EXPORTED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * 微信登录。
     *
     * 在调用微信登录接口之前，需要先注册一个接收微信发起广播的BroadcastReceiver
     */
    public void callWxLogin() {
        // Must run before sendReq, because wxAPI is created there and would otherwise still be
        // null on the first call.
        regToWx();
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks WeChat for user-info permission rather than only the base openid
        // scope.
        req.scope = "snsapi_userinfo";
        // The current time in milliseconds serves as the state value, which WeChat echoes back
        // with the authorization reply.
        req.state = String.valueOf(System.currentTimeMillis());
        wxAPI.sendReq(req);
    }

    /**
     * 检查绑定。
     *
     * Callback的实现见{@link com.ralritia.books.wxapi.WxBindUtil.IBindChceckCallback}.
     *
     * @param userId
     * @param callback
     */
    public void checkWxBind(String userId, final IBindChceckCallback callback) {
        // With no callback, nothing is sent, since the result would have nowhere to go.
        if (callback == null) {
            LogUtil.w(WxBindUtil.class.getSimpleName(), "没有设置callback！！！");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userId", userId);

        final String URL = "https://app.bookshop.example//api/unionid";
        // The post is asynchronous: this method returns at once and the handler below runs when
        // the reply or failure arrives.
        HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is parsed; any other success status shows a toast and the
                // callback is never called.
                if (statusCode == HttpStatus.SC_OK) {
                    String result = new String(responseBody);
                    LogUtil.i(TAG, "checkWxBind(), response: " + result);
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        // The code is compared ignoring case. A missing "code" key throws
                        // JSONException, which is caught below and reported as not bound.
                        if ("success".equalsIgnoreCase(jsonResult.getString("code"))) {
                            // A success reply with a unionId key means bound: for example
                            // {"code":"SUCCESS","unionId":"u1"} calls onHadBind("u1"), while a
                            // success reply without that key calls onNotBind.
                            if (jsonResult.has("unionId")) {
                                // 说明微信已绑定
                                String strUnionId = jsonResult.getString("unionId");
                                callback.onHadBind(strUnionId);
                            } else {
                                callback.onNotBind();
                            }
                        } else {
                            // 发生错误，返回的内容包含message
                            String errorMsg = jsonResult.getString("message");
                            // If the message key is missing, getString throws before the toast and
                            // the catch below still reports not bound, so onNotBind runs once
                            // either way.
                            ToastUtil.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();

                            callback.onNotBind();
                        }
                    } catch (JSONException e) {
                        // A parse failure is reported as not bound, like an error reply.
                        e.printStackTrace();
                        callback.onNotBind();
                    }
                } else {
                    ToastUtil.makeText(mContext, "检查绑定请求返回错误。checkWxBind, code = " + statusCode, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // Network failures only show a toast; neither callback method runs, so a caller
                // waiting on the result gets no answer.
                ToastUtil.makeText(mContext, "检查绑定请求失败。checkWxBind, onFailure, " + statusCode, Toast.LENGTH_SHORT).show();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 绑定微信。
     * @param userId
     * @param unionId
     * @param callback
     */
    public void bindWx(String userId, String unionId, final IBindResultCallback callback) {
        if (callback == null) {
            LogUtil.w(WxBindUtil.class.getSimpleName(), "没有设置callback！！！");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("unionId", unionId);

        final String URL = "https://app.bookshop.example//api/up/unionid";
        HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpStatus.SC_OK) {
                    String result = new String(responseBody);
                    LogUtil.i(TAG, "bindWx(), response: " + result);
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        // Same reply format as checkWxBind: a code equal to success in any letter
                        // case means the binding was saved.
                        if ("success".equalsIgnoreCase(jsonResult.getString("code"))) {
                            callback.bindComplete(true);
                        } else {
                            // Runs before the message is read, so a reply lacking message still
                            // reports failure before the JSONException is caught.
                            callback.bindComplete(false);
                            String errorMsg = jsonResult.getString("message");
                            ToastUtil.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or has no code key, only prints the trace;
                        // bindComplete is not called.
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 statuses here and failures below show a toast without calling
                    // bindComplete.
                    ToastUtil.makeText(mContext, "绑定请求返回错误。bindWx, code = " + statusCode, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                ToastUtil.makeText(mContext, "绑定请求失败。bindWx onFailure. " + statusCode, Toast.LENGTH_SHORT).show();
                throwable.printStackTrace();
            }
        });
    }


    /**
     * 检查是否已绑定的callback接口。
     */
    public interface IBindChceckCallback {
        /**
         * 已经绑定微信，返回unionId。
         * @param strUnionId
         */
        void onHadBind(String strUnionId);

        /**
         * 没有绑定。
         */
        void onNotBind();
    }

    /**
     * 绑定微信的callback接口。
     */
    public interface IBindResultCallback {
        /**
         * 绑定成功，返回bindComplete(true)。
         * @param success
         */
        void bindComplete(boolean success);
    }
}
