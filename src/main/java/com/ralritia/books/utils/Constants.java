/*
 * Holds app-wide constants: the current edition, the WeChat app id, and the int codes for where
 * the login screen was opened from and for the third-party login type. It also has a helper that
 * formats a price with the currency settings stored in preferences.
 */
package com.ralritia.books.utils;

import android.widget.TextView;

import com.ralritia.books.module.util.TBUtils;

import nl.siegmann.epublib.util.StringUtil;

import org.ixdero.readerapp.service.InterfaceConstants;

/**
 * 全局常量
 */
public class Constants {
	/** 版本：普通版 / 运营商版 */
	public enum EditionType {
		NORMAL, OPERATOR
	}

	/**
	 * This is a mutable static, so it stays NORMAL until some code assigns another edition.
	 */
	public static EditionType currentEdition = EditionType.NORMAL;

	/** 微信 AppID（占位值在 InterfaceConstants.APPID） */
	public static final String WX_APP_ID = InterfaceConstants.APPID;

	/** 登录页从哪里打开，作为 int 放在 "login_request_from" 里 */
	public enum LoginForm {
		MAIN_TAB_ACTIVITY(1), SETTING_ACTIVITY(2);

		private final int value;

		LoginForm(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** 未知的值返回 null */
		public static LoginForm getLoginFrom(int value) {
			// Scans the two constants in order: 2 maps to SETTING_ACTIVITY, and any other value
			// such as 3 gives null.
			for (LoginForm form : values()) {
				if (form.value == value) {
					return form;
				}
			}
			return null;
		}
	}

	/** 第三方登录类型，作为 thirdType 参数发送 */
	public enum ThirdLoginType {
		GOOGLE(1), TWITTER(2), FACEBOOK(3);

		private final int value;

		ThirdLoginType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * 设置标价：有货币符号时为 符号 + 书币价格，否则为 价格 + " " + 货币
	 */
	public static void setPriceText(TextView textView, String price) {
		String currency_symbol = SharePrefUtil.getString(textView.getContext(), "currency_symbol", "");
		// With a non-blank symbol, the price goes through TBUtils.shubiPrice. Otherwise the raw
		// price (null becomes "") is followed by a space and the stored currency name.
		if (StringUtil.isNotBlank(currency_symbol)) {
			textView.setText(currency_symbol + TBUtils.shubiPrice(CommonUtil.isStringEmpty(price)));
		} else {
			String current_currency = SharePrefUtil.getString(textView.getContext(), "current_currency", "");
			textView.setText(CommonUtil.isStringEmpty(price) + " " + current_currency);
		}
	}
}
