/*
 * An abstract base activity that opens a web page only after the signed-in user has a bound WeChat
 * account. checkBindWx asks WxBindUtil about the stored "userId". If no account is bound, a
 * confirm dialog offers WeChat login. If one is bound, its union id is saved and
 * openUrlWithWxUnionId starts WebViewH5ProjectActivity on mUrl. onMessageEvent handles a
 * UserWeChatInfo event by binding that union id and, on success, opening the same page. Subclasses
 * must set mUrl before either path reaches openUrlWithWxUnionId.
 */
package com.ralritia.books.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralritia.books.activity.WebViewH5ProjectActivity;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.ralritia.books.wxapi.UserWeChatInfo;
import com.ralritia.books.wxapi.WxBindUtil;
import com.ralritia.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import nl.siegmann.epublib.util.StringUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseWebviewActivityWx extends BaseFragmentActivity {
	private static final String TAG = BaseWebviewActivityWx.class
			.getSimpleName();

	/**
	 * Intent extra key under which openUrlWithWxUnionId hands the union id to
	 * WebViewH5ProjectActivity.
	 */
	public static final String KEY_WX_UNION_ID = "key-gz-union-id";

	/**
	 * Read once, when the activity object is created, so a token saved later is not seen here;
	 * AppendLoginToken reads the stored token again on every call.
	 */
	protected String mUserToken = SharePrefUtil.getString(
			MainApplication.getContext(), "token", "");
	protected String mUrl;
	protected WebView mWebView;
	protected String mWxUnionId;

	protected void checkBindWx() {
		final WxBindUtil wxBindUtil = new WxBindUtil(this);
		String userId = SharePrefUtil.getString(MainApplication.getContext(),
				"userId", "");
		// Both callbacks use the same WxBindUtil instance, so the login started from the dialog
		// runs on the object that did the check.
		wxBindUtil.checkWxBind(userId, new WxBindUtil.IBindChceckCallback() {
			@Override
			public void onNotBind() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseWebviewActivityWx.this);
				builder.setMessage("公众号内容需绑定微信后使用，是否绑定？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								LogUtil.i(
										TAG,
										"checkBindWx(), onNotBind(), 调起微信登录。。。");
								wxBindUtil.callWxLogin();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			}

			@Override
			public void onHadBind(String unionId) {
				LogUtil.i(TAG, "checkBindWx(), onHadBind(), " + unionId);
				// The union id is stored under "wx_unionId" before the page opens, so it is kept
				// even if opening does nothing.
				SharePrefUtil.saveString(MainApplication.getContext(),
						"wx_unionId", unionId);
				openUrlWithWxUnionId(unionId, mUserToken);
			}
		});

	}

	protected String AppendLoginToken(String url) {
		String userToken = SharePrefUtil.getString(
				MainApplication.getContext(), "token", "");
		if (!"".equals(userToken)) {
			// Lowercasing keeps the length, so an index found case-insensitively, as for "Token=",
			// is still valid in the original string.
			int posToken = url.toLowerCase().indexOf("token=");
			if (posToken < 0) {
				if (url.contains("?")) {
					url += ("&token=" + userToken);
				} else {
					url += ("?token=" + userToken);
				}
			} else {
				// Only the value of the first "token=" is replaced; later parameters stay. For
				// example, "a?token=x&p=1" becomes "a?token=NEW&p=1".
				int posEnd = url.indexOf('&', posToken);
				url = url.substring(0, posToken) + "token=" + userToken
						+ (posEnd < 0 ? "" : url.substring(posEnd));
			}
		}

		return url;
	}

	/**
	 * A null or empty union id opens nothing and leaves mUrl and mWxUnionId unchanged.
	 */
	private void openUrlWithWxUnionId(String unionId, String token) {
		LogUtil.d(TAG, "openUrlWithWxUnionId(), " + unionId);
		if (!StringUtil.isEmpty(unionId)) {	
			// The tokenized URL is written back to mUrl, so a later call starts from it and
			// replaces the token rather than appending another.
			mUrl = AppendLoginToken(mUrl);
			mWxUnionId = unionId;
			Map<String, String> mapHeader = new HashMap<String, String>();
			mapHeader.put("gz-union-id", unionId);
			mapHeader.put("gz-token", token);
			LogUtil.i(TAG, "即将跳转WebViewH5ProjectActivity，打开 url = " + mUrl);
			Intent intent = new Intent(this, WebViewH5ProjectActivity.class);
			intent.putExtra(KEY_WX_UNION_ID, mWxUnionId);
			// The page address travels as the Intent's data, while the union id goes in as an
			// extra.
			intent.setData(Uri.parse(mUrl));
			startActivity(intent);
		}
	}

	/**
	 * EventBus delivers this on the main thread, which the toasts and startActivity need, and only
	 * while this activity is registered with it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final UserWeChatInfo event) {
		LogUtil.d(TAG, "event，onMessageEvent(), 确定绑定");
		WxBindUtil wxBindUtil = new WxBindUtil(this);
		String userId = SharePrefUtil.getString(MainApplication.getContext(),
				"userId", "");
		wxBindUtil.bindWx(userId, event.unionid, new WxBindUtil.IBindResultCallback() {

			@Override
			public void bindComplete(boolean isSuccess) {
				if (isSuccess) {
					// On success the page is opened before the toast is shown; on failure only the
					// toast appears.
					openUrlWithWxUnionId(event.unionid, mUserToken);
					ToastUtil.makeText(BaseWebviewActivityWx.this,
							"绑定微信成功，跳转链接...", Toast.LENGTH_LONG).show();
				} else {
					ToastUtil.makeText(BaseWebviewActivityWx.this, "绑定微信失败",
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}
}
