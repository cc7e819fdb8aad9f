/*
 * Tests the WeChat binding flow behind the page's gopenProject call. A signed-out user is sent to
 * login first. The page then asks whether to bind, and the positive button starts WeChat's auth
 * request. The reply given to WXEntryActivity decides whether the project page opens. Each reply
 * is delivered by calling onResp on a newly built WXEntryActivity. A code the test server knows
 * becomes a union id, which is passed to WebViewH5ProjectActivity and saved on the user.
 */
package com.ralritia.books.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.activity.LoginActivity;
import com.ralritia.books.activity.WebViewActivity;
import com.ralritia.books.activity.WebViewH5ProjectActivity;
import com.ralritia.books.base.BaseWebviewActivityWx;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WxBindUtilTest extends ServerTest {

	@Before
	public void checkReceiverFlagsAsAndroid14Does() {
		// Turns on Robolectric's check that receivers registered at runtime declare an export
		// flag, as Android 14 requires.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
	}

	@After
	public void stopCheckingReceiverFlags() {
		// Cleared after each test, because system properties apply to the whole JVM and would
		// carry over to other tests.
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}

	/** 公众号页要先绑定微信：答"确定"，经 SDK 调起微信登录 */
	private static void agreeToBind(Activity web) throws Exception {
		// The prompt can appear after asynchronous work, so the test waits for it instead of
		// reading it at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("公众号内容需绑定微信后使用，是否绑定？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the work started by the click has run before the started activities are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent req = shadowOf(web).getNextStartedActivity();
		// The SDK's request is an activity start aimed at the com.tencent.mm package, and its
		// scope extra asks for user info.
		assertEquals("com.tencent.mm", req.getComponent().getPackageName());
		assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));
	}

	/** 没有微信客户端：像微信那样把授权结果交给 WXEntryActivity */
	private static WXEntryActivity wechatReplies(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onResp(resp);
		return entry;
	}

	@Test
	public void signedOutUserSignsInBindsWeChatAndOpensProjectPage() throws Exception {
		final WebViewActivity web = page(server.base + "/h5/selfPublish.html");
		// Called from the page with no signed-in user, so the next started activity is the login
		// screen.
		callApp(web, "gopenProject", server.base + "/h5/project.html");
		Intent toLogin = shadowOf(web).getNextStartedActivity();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.et_login_email)).setText("alice");
		((EditText) login.findViewById(R.id.et_login_password)).setText("alice123");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// Hands login's result back to the web page, which then carries on with the request that
		// needed a user.
		shadowOf(web).receiveResult(toLogin, shadowOf(login).getResultCode(), null);

		agreeToBind(web);
		WXEntryActivity entry = wechatReplies(BaseResp.ErrCode.ERR_OK, "wx-code-alice");
		// The project screen starts only after the code has been exchanged, so the test waits
		// until some activity has been started.
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		Intent project = next(web, WebViewH5ProjectActivity.class);
		assertEquals("union-alice", project.getStringExtra(BaseWebviewActivityWx.KEY_WX_UNION_ID));
		// Checks that the binding is also saved on the server's record for the user.
		assertEquals("union-alice", alice().get("unionId").getAsString());
		assertTrue(ShadowToast.showedToast("绑定微信成功，跳转链接..."));
		assertTrue(entry.isFinishing());
	}

	@Test
	public void cancelledOrFailedWeChatReplyBindsNothing() throws Exception {
		signIn("1001", "tok-alice");
		WebViewActivity web = page(server.base + "/h5/selfPublish.html");
		callApp(web, "gopenProject", server.base + "/h5/project.html");
		agreeToBind(web);

		// A cancelled reply only closes the entry screen.
		assertTrue(wechatReplies(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
		// 未知的 code：换不到 unionid，绑定失败
		WXEntryActivity entry = wechatReplies(BaseResp.ErrCode.ERR_OK, "wx-code-unknown");
		waitFor(() -> ShadowToast.showedToast("绑定微信失败"));
		assertTrue(entry.isFinishing());
		assertNull(shadowOf(web).getNextStartedActivity());
		assertFalse(alice().has("unionId"));
	}
}
