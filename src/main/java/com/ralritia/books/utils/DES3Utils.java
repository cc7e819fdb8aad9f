/*
 * Encrypts and decrypts UTF-8 text with a fixed Triple DES key and carries ciphertext as Base64
 * text. Both entry points build a fresh Cipher through cipher(mode) on each call, so no cipher
 * state is shared between calls. Each one catches every exception, prints it and returns null.
 */
package com.ralritia.books.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密，密文为 Base64 文本
 */
public class DES3Utils {
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";
	// 24 字节密钥
	private static final byte[] KEY = "ralritia-books-des3-key!".getBytes();

	/**
	 * Every call creates and initializes its own Cipher instance, so concurrent callers never use
	 * the same one.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
		return cipher;
	}

	/** 加密，失败返回 null */
	public static String tripleEncryptVL(String plainText) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 text on one line, without inserted newlines.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解密，失败返回 null */
	public static String tripleDecryptVL(String cipherText) {
		try {
			// DEFAULT decoding also accepts Base64 that contains line breaks.
			byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
