// Stand-in for ShareSDK (cn.sharesdk.framework): a sign-in platform. A platform's client counts as
// installed when its PlatformDb holds an account; authorize() reports that account, or onCancel
// when it holds none.
package cn.sharesdk.framework;

import android.text.TextUtils;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	private PlatformActionListener mListener;

	public abstract String getName();

	public PlatformDb getDb() {
		return new PlatformDb(getName());
	}

	/** PlatformDb 持有帐号即视为装了该平台的客户端 */
	public boolean isClientValid() {
		return !TextUtils.isEmpty(getDb().getUserId());
	}

	/** 注销本应用的授权(token); 平台持有的帐号还在, 下次 authorize 仍可拿到 */
	public void removeAccount(boolean removeCookie) {
		getDb().remove(PlatformDb.KEY_TOKEN);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void authorize() {
		PlatformDb db = getDb();
		if (TextUtils.isEmpty(db.getUserId())) {
			mListener.onCancel(this, ACTION_AUTHORIZING);
		} else {
			mListener.onComplete(this, ACTION_AUTHORIZING, db.copy());
		}
	}
}
