/*
 * Receives WeChat SDK callbacks: the intent from create or from re-delivery goes to handleIntent,
 * which calls onResp. For a successful authorization, the code is sent to an access-token
 * endpoint. The JSON reply is parsed into UserWeChatInfo and posted on the default EventBus.
 * Failed or non-auth responses and failed requests close the activity, and so does a handled
 * reply.
 */
package com.ralritia.books.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.util.LogUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页。登录授权成功后用 code 换取 UserWeChatInfo，通过 EventBus 发给
 * BaseWebviewActivityWx 完成绑定。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = WXEntryActivity.class.getSimpleName();

	private IWXAPI wxAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The false argument turns off the SDK's signature check when the API object is created.
		wxAPI = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
		wxAPI.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent and not the one the activity was
		// created with.
		setIntent(intent);
		wxAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.i(TAG, "onResp(), errCode = " + resp.errCode);
		// Only a SendAuth response with ERR_OK continues; cancels, denials and other response
		// types close the activity at once.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			WeChatMsg msg = new WeChatMsg(resp.getType(), resp.errCode, ((SendAuth.Resp) resp).code);
			getUserWeChatInfo(msg);
		} else {
			finish();
		}
	}

	/**
	 * 用授权 code 换取 access_token、openid、unionid。
	 */
	private void getUserWeChatInfo(WeChatMsg msg) {
		RequestParams params = new RequestParams();
		params.put("appid", Constants.WX_APP_ID);
		params.put("code", msg.code);
		params.put("grant_type", "authorization_code");
		// params.toString() renders the parameters as a URL-encoded query string, so the GET
		// carries them in the URL and no separate params are passed.
		String url = "https://app.bookshop.example//api/wx/access_token?" + params.toString();
		LogUtil.d(TAG, "getUserWeChatInfo(), url = " + url);
		// HttpClientUtils may replace the host through the books.server property before the
		// request is sent.
		HttpClientUtils.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// onSuccess covers 2xx codes, but only exactly 200 is parsed and posted; other
				// codes just close the activity.
				if (statusCode == HttpStatus.SC_OK) {
					String result = new String(responseBody);
					LogUtil.i(TAG, "getUserWeChatInfo(), response: " + result);
					EventBus.getDefault().post(new Gson().fromJson(result, UserWeChatInfo.class));
				}
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				// Network errors and error status codes both end here; the activity closes without
				// posting anything.
				throwable.printStackTrace();
				finish();
			}
		});
	}
}
