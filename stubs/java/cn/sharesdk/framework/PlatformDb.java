// Stand-in for ShareSDK (cn.sharesdk.framework): the account a sign-in platform holds. Entries live
// in memory per platform name for the life of the process, so every instance of a platform sees
// the account that whoever holds it has put.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
	public static final String KEY_USER_ID = "userID";
	public static final String KEY_USER_NAME = "nickname";
	public static final String KEY_USER_ICON = "icon";
	public static final String KEY_EXPIRES_TIME = "expiresTime";
	public static final String KEY_TOKEN = "token";

	private static final Map<String, HashMap<String, String>> ACCOUNTS = new HashMap<String, HashMap<String, String>>();

	private final String mPlatformName;

	PlatformDb(String platformName) {
		mPlatformName = platformName;
	}

	public void put(String key, String value) {
		synchronized (ACCOUNTS) {
			HashMap<String, String> account = ACCOUNTS.get(mPlatformName);
			if (account == null) {
				account = new HashMap<String, String>();
				ACCOUNTS.put(mPlatformName, account);
			}
			account.put(key, value);
		}
	}

	public String get(String key) {
		synchronized (ACCOUNTS) {
			HashMap<String, String> account = ACCOUNTS.get(mPlatformName);
			return account == null ? null : account.get(key);
		}
	}

	void remove(String key) {
		synchronized (ACCOUNTS) {
			HashMap<String, String> account = ACCOUNTS.get(mPlatformName);
			if (account != null) {
				account.remove(key);
			}
		}
	}

	/** 全部条目的拷贝, 交给 onComplete */
	HashMap<String, Object> copy() {
		synchronized (ACCOUNTS) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			HashMap<String, String> account = ACCOUNTS.get(mPlatformName);
			if (account != null) {
				res.putAll(account);
			}
			return res;
		}
	}

	public String getUserId() {
		return get(KEY_USER_ID);
	}

	public String getUserName() {
		return get(KEY_USER_NAME);
	}

	public String getUserIcon() {
		return get(KEY_USER_ICON);
	}

	/** 过期时间(毫秒), 没有时为 0 */
	public long getExpiresTime() {
		String time = get(KEY_EXPIRES_TIME);
		return time == null ? 0 : Long.parseLong(time);
	}
}
