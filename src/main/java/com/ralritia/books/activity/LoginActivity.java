/*
 * Runs the sign-in screen: email and password login posted to the server, third-party sign-in
 * through ShareSDK platforms, and an optional remembered username and password. A login click goes
 * through onClick to remenber and then login; the login response and the third-party upload
 * response both end in parseData. A code of "0" saves the session, broadcasts a currency change
 * and closes through finishActivity(true). A code of "3" saves the same data but opens a dialog
 * whose buttons call back into onClick. The fields username, password, booklogindata and dialog
 * are written by one step and read by later ones, so the dialog buttons rely on the last parsed
 * response.
 */
package com.ralritia.books.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.twitter.Twitter;

import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseActivity;
import com.ralritia.books.bean.BookLoginData;
import com.ralritia.books.bean.MailMessageData;
import com.ralritia.books.module.util.TBNetworkUtils;
import com.ralritia.books.module.util.TBUtils;
import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.DES3Utils;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 用户登录
 *
 */
@SuppressLint("NewApi") 
public class LoginActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * The two values stored under "isMemory". onCreate fills in the form only when the stored
	 * value equals YES; a missing key reads as NO and leaves the fields empty.
	 */
	static String YES = "yes";
	static String NO = "no";
	
	private ImageView login_back;
	private ImageView login_mark;
	private TextView login_register;//注册
	private  Button login_btn;//登录按钮
	private TextView forgot;//忘记密码
	
	private CheckBox remember_password;//记住密码
	
	private EditText et_login_email;//用户名
	private EditText et_login_password;//密码
	
	private TextView reminder;//提示信息
	private View linearLayout_error;//提示图标

	private TextView login_tv;
	/**
	 * Filled in onCreate from the remembered preferences and overwritten, trimmed, on each login
	 * click. login sends these values and savesp reads password afterwards. A third-party login
	 * never sets password, so savesp stores whatever value it held before.
	 */
	private String password;

	private String username;
	
	Context context;
	
	/**
	 * Set by the latest parseData. savesp, showMsgDialog and emailValidate all read it, so they
	 * run only after a parse has assigned it.
	 */
	private BookLoginData booklogindata;
	private TextView tv_msg;
	private Button btn_ok;
	private Button btn_cancel;
	private View view;
	private final String CHANGE_CURRENCY = "changeCurrency";
	private String isMemory = "";// 是否记住用户名密码

	/**
	 * Preference file for the remember-password state only; the session itself goes to the
	 * separate SharePrefUtil store in savesp.
	 */
	private String FILE = "saveUserNamePwd";
	private SharedPreferences sp = null;
	/**
	 * Read once in onCreate and sent with every request. The value "5" also picks the alternative
	 * dialog layout in showMsgDialog.
	 */
	private String _site_key;//站点
	public static final String KEY_USER_ID = "KEY_USER_ID";
	private String user_key = "";

	private static final String TAG = "LoginActivity";
	private static final int RC_SIGN_IN = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainApplication.getInstance().addActivity(this);
		// Read before any view exists or any request can be built, so every later request carries
		// the stored site key.
		_site_key = SharePrefUtil.getString(MainApplication.getContext(), "_site_key", "");
		setConView(R.layout.activity_login, R.layout.activity_login_ar);
		
		context = this;
		
		// initView must come before initClick, which attaches listeners to the views it finds.
		// Both must run before the prefill below writes into those views.
		initView();
		
		initClick();
		
		sp = getSharedPreferences(FILE, Context.MODE_PRIVATE);
		isMemory = sp.getString("isMemory", NO);
		
		if (isMemory.equals(YES)) {
			
			username = sp.getString("username", "");
			// The stored password is the output of tripleEncryptVL from remenber, so it is read
			// back through tripleDecryptVL before it is shown.
			password = DES3Utils.tripleDecryptVL(sp.getString("password", ""));// 记住的密码是加密保存的
			
			et_login_email.setText(username);
			et_login_password.setText(password);
			remember_password.setChecked(true);
		}
	}


	/**
	 * Exactly one of the two complementary branches runs. Checked writes the raw, untrimmed field
	 * text (the password through tripleEncryptVL) plus YES. Unchecked writes only NO, leaving the
	 * old username and password in the file; onCreate ignores them while the flag is NO. onClick
	 * calls this before validating, so even an attempt with an empty field updates the stored
	 * values.
	 */
	public void remenber() {
		
		if (remember_password.isChecked()) {
			if (sp == null) {
				sp = getSharedPreferences(FILE, Context.MODE_PRIVATE);
			}
			Editor edit = sp.edit();
			edit.putString("username",et_login_email.getText().toString());
			edit.putString("password", DES3Utils.tripleEncryptVL(et_login_password.getText().toString()));
			edit.putString("isMemory", YES);
			edit.commit();

		}if (!remember_password.isChecked()) {

			if (sp == null) {
				sp = getSharedPreferences(FILE, Context.MODE_PRIVATE);
			}
			Editor edit = sp.edit();
			edit.putString("isMemory", NO);
			edit.commit();

		}
	}
	/**
	 * 绑定点击事件
	 */
	private void initClick() {
		// Only these four views are bound here; the dialog buttons get this listener in
		// showMsgDialog.
		login_btn.setOnClickListener(this);
		login_register.setOnClickListener(this);
		login_back.setOnClickListener(this);
		forgot.setOnClickListener(this);
	}
	
	/**初始化UI*/
	private void initView() {
		
		linearLayout_error = findViewById(R.id.linearLayout_error);
		
		login_tv = (TextView) findViewById(R.id.textView2);
		et_login_email = (EditText) findViewById(R.id.et_login_email);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		et_login_password.setTypeface(Typeface.SANS_SERIF);
		remember_password = (CheckBox) findViewById(R.id.remember_password);
		
		forgot = (TextView) findViewById(R.id.forgot);
		forgot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		login_register = (TextView) findViewById(R.id.login_register);
		
		reminder = (TextView) findViewById(R.id.reminder);
		
		login_mark = (ImageView) findViewById(R.id.login_mark);
		
		login_btn = (Button) findViewById(R.id.login_btn);
		login_back = (ImageView) findViewById(R.id.login_back);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//登录 
		case R.id.login_btn:
			username = et_login_email.getText().toString().trim();
			password = et_login_password.getText().toString().trim();
			remenber();
			
			// The username is checked first, so when both fields are empty only the username tip
			// is shown. The final branch is reached whenever both are non-empty.
			if (username.equals("")) {
				login_mark.setImageResource(R.drawable.login_icon_error_reminder);
				reminder.setText(R.string.login_user_empty_tips);
				linearLayout_error.setVisibility(View.VISIBLE);
			} else if (password.equals("")) {
				login_mark.setImageResource(R.drawable.login_icon_error_reminder);
				reminder.setText(R.string.login_password_empty_tips);
				linearLayout_error.setVisibility(View.VISIBLE);
			} else if (!username.isEmpty() && !password.isEmpty()) {
				// INVISIBLE hides the error row but keeps its space, so the layout does not shift
				// when the request starts.
				linearLayout_error.setVisibility(View.INVISIBLE);
				login();
			}
			break;
		
		// 注册
		case R.id.login_register:
			// Opens the register page in WebViewActivity with a title extra, then finishes, so
			// this activity is no longer on the back stack behind the web page.
			Intent webviewIntent = new Intent(LoginActivity.this, WebViewActivity.class);
			Uri loadUri = Uri.parse("https://app.books.example/" + "/app/guizhou/regist.jspx");
			webviewIntent.setData(loadUri);
			webviewIntent.putExtra("title", getString(R.string.register));
			startActivity(webviewIntent);
			finish();
			break;
			
		case R.id.login_back:
			// The on-screen back arrow takes the same not-logged-in exit as the hardware back key.
			finishActivity(false);
			break;
		// 忘记密码
		case R.id.forgot:
			Intent forgotIntent = new Intent(LoginActivity.this, WebViewActivity.class);
			Uri loadUri1 = Uri.parse("https://app.books.example/" +  "/app/guizhou/forget.jspx");
			forgotIntent.setData(loadUri1);
			forgotIntent.putExtra("title", getString(R.string.forgot_your_password));
			startActivity(forgotIntent);
			finish();
			break;
		// These buttons exist only after showMsgDialog, which runs for code "3". That case already
		// saved a session, so both buttons finish as logged in. OK also starts the
		// validation-email request, whose reply arrives after this activity has finished.
		case R.id.btn_ok:
			emailValidate();
			dialog.dismiss();
			finishActivity(true);
			break;
		case R.id.btn_cancel:
			dialog.dismiss();
			finishActivity(true);
			break;
		}
	}

	private void signIn() {
		authorize(new GooglePlus(), Constants.ThirdLoginType.GOOGLE);
	}

	/**
	 * Maps the three social login views to a ShareSDK platform and a login type; any other view id
	 * is ignored.
	 */
	public void loginViewClick (View v) {
		switch (v.getId()) {
			case R.id.login_google_view:
				signIn();
				break;
			case R.id.login_twitter_view:
				authorize(new Twitter(), Constants.ThirdLoginType.TWITTER);
				break;
			case R.id.login_facebook_view:
				authorize(new Facebook(), Constants.ThirdLoginType.FACEBOOK);
				break;
			default:
				break;
		}
	}

	/**
	 * Decides where to go after leaving. A missing intent extra yields -1 for getLoginFrom; only
	 * MAIN_TAB_ACTIVITY or SETTING_ACTIVITY reopens MainTabActivity. Its tab index is 3 on success
	 * with an H5 first tab, 2 on success without one, and 0 on failure. Callers waiting for a
	 * result get 1 for logged in, 0 otherwise.
	 */
	private void finishActivity(boolean isLogin) {
		int requestFrom = 0;
		if (getIntent() != null) {
			requestFrom = getIntent().getIntExtra("login_request_from", -1);
			Constants.LoginForm loginFrom = Constants.LoginForm.getLoginFrom(requestFrom);
			if (loginFrom != null) {
				switch (loginFrom) {
					case MAIN_TAB_ACTIVITY:
					case SETTING_ACTIVITY:
					Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
					// 登录成功与否决定主界面打开的标签页
					if (isLogin) {
						// 有H5首页标签时，其后的标签都右移一位
						MainApplication.getInstance().mtabIndex = MainApplication.getInstance().isHasH5FirstTab() ? 3 : 2;
					} else {
						MainApplication.getInstance().mtabIndex = 0;
					}
					startActivity(intent);
					break;
					default:
						break;
				}
			}

		}
		// The result is set before finish so a caller that started this activity for a result
		// receives it.
		setResult(isLogin ? 1 : 0);
		finish();
	}

	/**
	 * Builds a GET query from the third-party profile. Each value is URL-encoded on its own, and a
	 * null or empty value becomes "". TBUtils adds common parameters, and params.toString() is
	 * appended after the "?" that ends URL. Unlike login, the response is passed to parseData
	 * without tripleDecryptVL.
	 */
	private void thirdLoginUpload(String key, String username, String userImg, String email, Constants.ThirdLoginType type) throws UnsupportedEncodingException {
		String  URL = "https://app.books.example//api/member/thirdLogin.jspx?";
		RequestParams params = new RequestParams();
		user_key = key;
		params.put("key", TextUtils.isEmpty(key) ? "" : URLEncoder.encode(key, "UTF-8"));
		params.put("_site_key", _site_key);
		params.put("username", TextUtils.isEmpty(username) ? "" : URLEncoder.encode(username, "UTF-8"));
		params.put("userImg", TextUtils.isEmpty(userImg) ? "" : URLEncoder.encode(userImg, "UTF-8"));
		params.put("email", TextUtils.isEmpty(email) ? "" : URLEncoder.encode(email, "UTF-8"));
		params.put("thirdType", type.getValue());
		TBUtils.addCommonAsyncParameter(params);
		String url = URL + params.toString();
		Log.e(TAG, "url = " + URL + params.toString());
		HttpClientUtils.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("lzy", "thirdLogin onSuccess");
				// Only status 200 is parsed; any other success status gives the user no feedback.
				if(statusCode==200){
					String result=new String(responseBody);
					parseData(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("lzy", "thirdLogin onFailure");
				ToastUtil.makeText(getApplicationContext(),R.string.access_error, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}


	/**
	 * Sends username and password through tripleEncryptVL, and adds appType 5 only for the
	 * OPERATOR edition. The response body goes through tripleDecryptVL before parseData, matching
	 * the encoded request.
	 */
	private void login(){
		RequestParams params = new RequestParams();
		params.put("username", DES3Utils.tripleEncryptVL(username));
		params.put("password", DES3Utils.tripleEncryptVL(password));
		params.put("_site_key", _site_key);
		if (Constants.currentEdition == Constants.EditionType.OPERATOR) {
			params.put("appType", 5);
		}
		String URL = "https://app.books.example//api/login.jspx";
		HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(statusCode==200){
					String result=new String(responseBody);
					result = DES3Utils.tripleDecryptVL(result);
					parseData(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.makeText(getApplicationContext(),R.string.access_error, Toast.LENGTH_SHORT).show();
				   error.printStackTrace();
			    }
		});
	}
	/**
	 * Replies shorter than three characters, and null, count as a network anomaly; for example
	 * "{}" (two characters) is rejected before Gson runs. A body that is not JSON is caught and
	 * shown the same way. Otherwise the server code picks the branch.
	 */
	private void parseData(String result) {
		
		if (result !=null && result.length()>=3) {
			Gson gson = new Gson();
			try {
				booklogindata = gson.fromJson(result, BookLoginData.class);
			} catch (JsonSyntaxException e) {// 不是 JSON，如错误页
				ToastUtil.makeText(MainApplication.getContext(), getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
				return;
			}
			String code = booklogindata.getCode();
			Log.e("lzy", "parseData code = " + code);
	        // Success: fetch user details, store the token, save the session, then broadcast the
	        // currency change before closing, so the broadcast follows savesp's currency write.
	        if ("0".equals(code)) {
	        	TBNetworkUtils.getUserInformation(booklogindata.getUserId(), _site_key, null);
				TBNetworkUtils.saveToken();
	        	savesp();
	        	//恢复币种的类型
				sendIntent();
				//登录成功
				finishActivity(true);
			} else if ("3".equals(code)) {// 注册后未邮箱验证
				TBNetworkUtils.getUserInformation(booklogindata.getUserId(), _site_key, null);
				TBNetworkUtils.saveToken();
				ToastUtil.makeText(getApplicationContext(),R.string.login_success_, Toast.LENGTH_SHORT).show();
				savesp();
				sendIntent();
				showMsgDialog();
			} else {// 用户名或密码错误
				ToastUtil.makeText(getApplicationContext(),R.string.the_user_name_or_password_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			ToastUtil.makeText(MainApplication.getContext(), getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show(); // 网络异常
		}
		
	}
	/**
	 * 存储用户信息
	 */
	private void savesp() {
		// 用户名
		SharePrefUtil.saveString(MainApplication.getContext(),"username", DES3Utils.tripleEncryptVL(booklogindata.username));
		// 用户id
		SharePrefUtil.saveString(MainApplication.getContext(),"userId", booklogindata.userId);
		// 密码
		SharePrefUtil.saveString(MainApplication.getContext(),"password", TextUtils.isEmpty(password) ? " " : DES3Utils.tripleEncryptVL(password));
		//币种
		if (Constants.currentEdition == Constants.EditionType.OPERATOR) {
			SharePrefUtil.saveString(MainApplication.getContext(), "current_currency", "EGP");
		} else {
			SharePrefUtil.saveString(MainApplication.getContext(), "current_currency", booklogindata.getCurrency());
		}
		SharePrefUtil.saveString(MainApplication.getContext(), "token", booklogindata.getToken());
		SharePrefUtil.saveString(MainApplication.getContext(), "currency_symbol", "¥");
		
	}
	/**
	 * 更新所有界面币种
	 */
	private void sendIntent() {
		// The broadcast carries no extras and goes through LocalBroadcastManager, so only
		// receivers inside this app for the CHANGE_CURRENCY action get it.
		Intent intent = new Intent(CHANGE_CURRENCY);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Assigned only in showMsgDialog; the btn_ok and btn_cancel cases in onClick dismiss it.
	 */
	private AlertDialog dialog;

	/**
	 * The dialog is not cancelable, even by a touch outside it, so only its two buttons close it;
	 * both route through onClick. The text is the message from the last login reply.
	 */
	private void showMsgDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setCancelable(false);
		dialog = builer.create();
		dialog.setOwnerActivity(this);
		dialog.setCanceledOnTouchOutside(false);
		if("5".equals(_site_key)){
			view = View.inflate(MainApplication.getContext(),R.layout.dialog_login_activity_ar, null);
		}else{
			view = View.inflate(MainApplication.getContext(),R.layout.dialog_login_activity, null);
		}
		dialog.setView(view);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		tv_msg.setText(booklogindata.message);
		tv_msg.setTextColor(Color.BLACK);
		
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and returns true so the default handling does not also finish the
		// activity; this exit reports not logged in.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finishActivity(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private MailMessageData mailmessagedata;

	/**
	 * 发送验证邮箱
	 */
	private void emailValidate() {
		String URL = "https://app.books.example//interface/emailValidate.jspx";
		RequestParams params = new RequestParams();
		params.put("userId", booklogindata.getUserId());
		params.put("_site_key", _site_key);
		HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(statusCode==200){
					String result=new String(responseBody);
					parse(result);
				}else{
					ToastUtil.makeText(getApplicationContext(),R.string.access_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
			    ToastUtil.makeText(getApplicationContext(),R.string.access_error, Toast.LENGTH_SHORT).show();
			    error.printStackTrace();
			}
		});
	}
	/**
	 * Uses the same three-character minimum as parseData. Both status branches show the server
	 * message as a long toast. A null result from Gson shows nothing.
	 */
	protected void parse(String result) {
		if (result !=null && result.length()>=3) {
			Gson gson = new Gson();
			mailmessagedata = gson.fromJson(result, MailMessageData.class);
			if(mailmessagedata!=null){
				if(mailmessagedata.isStatus()){
					ToastUtil.makeText(MainApplication.getContext(), mailmessagedata.getMessage(), Toast.LENGTH_LONG).show();
				}else{
					ToastUtil.makeText(MainApplication.getContext(), mailmessagedata.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			ToastUtil.makeText(MainApplication.getContext(), getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Facebook is the only platform checked for a valid client and stops with a toast when that
	 * check fails. removeAccount(true) clears the platform's stored account before authorizing, so
	 * the user data read in thirdLogin comes from this authorization.
	 */
	private void authorize(Platform plat, final Constants.ThirdLoginType type) {
		if (type == Constants.ThirdLoginType.FACEBOOK) {
			if(!plat.isClientValid()){
				ToastUtil.makeText(this, R.string.facebook_install, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		plat.removeAccount(true);
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(final Platform platform, int action, final HashMap<String, Object> hashMap) {
				Log.e(TAG, "onComplete");

				// The result is posted to the UI thread because thirdLogin leads to the request
				// and its toasts.
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						thirdLogin(platform, hashMap, type);
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.e(TAG, "onError " );
				throwable.printStackTrace();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.e(TAG, "onCancel");
			}
		});
		plat.authorize();// 执行授权
	}

	/**
	 * Takes the id, name and icon from the platform's stored data, and the email from the returned
	 * map when there is one; a null email becomes "" in thirdLoginUpload. unionid and the expiry
	 * time are only logged. An encoding failure is printed and no request is sent.
	 */
	private void thirdLogin(Platform platform, HashMap<String, Object> hashMap, Constants.ThirdLoginType type) {
		String openId = platform.getDb().getUserId();
		String nickName = platform.getDb().getUserName();
		String headPic = platform.getDb().getUserIcon();
		String email = "";
		if (hashMap != null){
			email = (String) hashMap.get("email");
		}
		String unionId = platform.getDb().get("unionid");
		long expireTim = platform.getDb().getExpiresTime();
		Log.e(TAG, "openId " + openId + "\nunionId " + unionId + "\nnickName" + nickName + "\nheadPic " + headPic + "\nexpireTim " + expireTim);
		try {
			thirdLoginUpload(openId, nickName, headPic, email, type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
