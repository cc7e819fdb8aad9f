/*
 * Covers sign-in through LoginActivity: field checks made before any request, the email and
 * password request, its error replies, and the remembered-password prefill. It also covers the
 * mail offered to an unverified user, the register and forgot-password links, and sign-in through
 * three third-party platform accounts. The third-party SDK classes keep each platform's user id in
 * a store that outlives a test, so an @After step clears it. Results are read from SharePrefUtil
 * values, LoginUtil.informationData and the sessions object in server.data.
 */
package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.module.login.LoginUtil;
import com.ralritia.books.server.BookServer;
import com.ralritia.books.utils.DES3Utils;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.twitter.Twitter;

public class LoginActivityTest extends ServerTest {

	/**
	 * Clearing the stored ids keeps one test's platform account from skipping another test's
	 * not-installed path.
	 */
	@After
	public void forgetThirdPartyAccounts() {
		new Twitter().getDb().put("userID", null);
		new GooglePlus().getDb().put("userID", null);
		new Facebook().getDb().put("userID", null);
	}

	/**
	 * Opens a login screen from the given intent, fills both fields and taps sign in; any request
	 * this starts is not awaited here.
	 */
	private static LoginActivity signIn(Intent intent, String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_login_email)).setText(email);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/**
	 * A missing preference reads as the empty string, which the failure checks compare against.
	 */
	private static String pref(String key) {
		return SharePrefUtil.getString(MainApplication.getContext(), key, "");
	}

	@Test
	public void signInFromAccountTabSavesUserAndReturnsToAccountTab() throws Exception {
		// informationData is cleared so the wait below can only see it set by this sign-in.
		LoginUtil.informationData = null;
		SharePrefUtil.saveString(MainApplication.getContext(), "home_h5_url_cache", server.base + "/h5/zuyue.html");
		MainApplication.getInstance().mtabIndex = 1; // the store, behind the H5 tab (TabHost starts no H5 page here)
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.btn_Accunt).performClick();
		// With nobody signed in, the account button starts LoginActivity, and that intent is
		// reused so the login screen opens as the tabs launched it.
		Intent fromTabs = shadowOf(main).getNextStartedActivity();
		// Records changeCurrency broadcasts, to check that one sign-in sends exactly one.
		final List<Intent> broadcasts = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("changeCurrency"));

		// An empty email is refused with a reminder and no request. The same then holds for an
		// empty password, and after idling the server still has no session.
		final LoginActivity login = signIn(fromTabs, "", "alice123");
		assertEquals("请输入用户名或邮箱", text(login, R.id.reminder));
		((EditText) login.findViewById(R.id.et_login_email)).setText("alice@example.com");
		((EditText) login.findViewById(R.id.et_login_password)).setText("");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", text(login, R.id.reminder));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());
		assertEquals(0, server.data.getAsJsonObject("sessions").size());

		((EditText) login.findViewById(R.id.et_login_password)).setText("alice123");
		((CheckBox) login.findViewById(R.id.remember_password)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		// Finishing and the arrival of the profile data are awaited together, as the assertions
		// below need both.
		waitFor(() -> login.isFinishing() && LoginUtil.informationData != null);
		// A successful sign-in stores user id 1001, a token found in the server's sessions,
		// currency CNY, and the user name encrypted with DES3Utils.
		assertEquals("1001", pref("userId"));
		assertTrue(server.data.getAsJsonObject("sessions").has(pref("token")));
		assertEquals("CNY", pref("current_currency"));
		assertEquals("alice", DES3Utils.tripleDecryptVL(pref("username")));
		assertEquals("alice@example.com", LoginUtil.informationData.email);
		assertEquals(1, broadcasts.size());
		// The login screen returns result code 1, and the main tabs it opens are expected to have
		// mtabIndex 3.
		assertEquals(1, shadowOf(login).getResultCode());
		next(login, MainTabActivity.class);
		assertEquals(3, MainApplication.getInstance().mtabIndex); // behind the H5 tab

		// 记住密码：下次打开时填好
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh screen with no intent shows the remembered email and password.
		assertEquals("alice@example.com", text(again, R.id.et_login_email));
		assertEquals("alice123", text(again, R.id.et_login_password));
		assertNotEquals("alice123", again.getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE).getString("password", "")); // 不存明文
	}

	@Test
	public void unverifiedUserIsOfferedTheValidationMail() throws Exception {
		final LoginActivity login = signIn(new Intent(), "bob@example.com", "bob123");
		// The unverified account still signs in (toast and user id 1002) and then gets a dialog;
		// its OK button has the server send a validation mail.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowToast.showedToast("登录成功"));
		assertEquals("1002", pref("userId"));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> ShadowToast.showedToast("验证邮件已发送到 bob@example.com"));
		assertEquals("validate", server.data.getAsJsonArray("mails").get(0).getAsJsonObject().get("type").getAsString());
		// Sending the mail also finishes the login screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShortReplyAndServerFailureShowTheirToasts() throws Exception {
		// A wrong password shows its toast and stores no user id.
		signIn(new Intent(), "alice@example.com", "wrong");
		waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
		assertEquals("", pref("userId"));

		// An encrypted reply holding only {} is reported as a network error, while a 500 reply
		// gets a different toast and stores no user id.
		server.route("/api/login.jspx", r -> DES3Utils.tripleEncryptVL("{}"));
		signIn(new Intent(), "alice@example.com", "alice123");
		waitFor(() -> ShadowToast.showedToast("网络异常"));

		server.route("/api/login.jspx", r -> new BookServer.Reply(500, "text/plain", "down".getBytes(StandardCharsets.UTF_8)));
		signIn(new Intent(), "alice@example.com", "alice123");
		waitFor(() -> ShadowToast.showedToast("访问出错，请稍后再试"));
		assertEquals("", pref("userId"));
	}

	@Test
	public void registerForgotPasswordAndThirdPartySignIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		// Register and forgot password each open a page whose data ends in the expected path.
		assertTrue(shadowOf(login).getNextStartedActivity().getDataString().endsWith("/app/guizhou/regist.jspx"));
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgot).performClick();
		assertTrue(shadowOf(login).getNextStartedActivity().getDataString().endsWith("/app/guizhou/forget.jspx"));

		// Facebook：客户端没有帐号时提示安装，有帐号时登录
		final LoginActivity facebook = Robolectric.buildActivity(LoginActivity.class).setup().get();
		facebook.findViewById(R.id.login_facebook_view).performClick();
		assertEquals("请先安装Facebook客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(facebook.isFinishing());
		// Putting a user id and nickname in the Facebook store lets the second tap sign in, as the
		// account the server maps to 1004.
		new Facebook().getDb().put("userID", "fb-7");
		new Facebook().getDb().put("nickname", "Fay Book");
		facebook.findViewById(R.id.login_facebook_view).performClick();
		waitFor(facebook::isFinishing);
		assertEquals("1004", pref("userId"));

		// Google：已关联 carol 的帐号
		new GooglePlus().getDb().put("userID", "google-carol");
		final LoginActivity google = Robolectric.buildActivity(LoginActivity.class).setup().get();
		google.findViewById(R.id.login_google_view).performClick();
		waitFor(google::isFinishing);
		assertEquals("1003", pref("userId"));
		// This linked account signs in as 1003, and its USD currency replaces the stored one.
		assertEquals("USD", pref("current_currency"));

		// Twitter：新帐号，注册后登录
		new Twitter().getDb().put("userID", "tw-42");
		new Twitter().getDb().put("nickname", "Tom Tweet");
		final LoginActivity twitter = Robolectric.buildActivity(LoginActivity.class).setup().get();
		twitter.findViewById(R.id.login_twitter_view).performClick();
		waitFor(twitter::isFinishing);
		// The new Twitter account is registered under its nickname and signed in as 1005.
		assertEquals("Tom Tweet", DES3Utils.tripleDecryptVL(pref("username")));
		assertEquals("1005", pref("userId"));
	}
}
