/*
 * Scrambles a downloaded book in place by XOR with a repeating key and appends a fixed marker;
 * decrypt copies the file without that trailing marker through the same XOR. Since XOR undoes
 * itself and the key byte depends only on the byte offset, the same key restores the content.
 * readFileLastByte lets a caller check for the marker first.
 */
package com.ralritia.books.download.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 下载图书的加密：内容与密钥逐字节异或，文件末尾追加 6 字节标记 "docldm"
 */
public class FileEncryptAndDecrypt {
	private static final String MARK = "docldm";
	/** 与 LoadFileUtils 加密时传入的密钥相同 */
	private static final String KEY = "<file-encryption-key>";

	/** 原地加密 filePath */
	public static void encrypt(String filePath, String key) throws IOException {
		if (!new File(filePath).isFile()) {
			throw new FileNotFoundException(filePath);
		}
		byte[] k = key.getBytes("UTF-8");
		RandomAccessFile file = new RandomAccessFile(filePath, "rw");
		try {
			byte[] buf = new byte[8192];
			long pos = 0;
			int n;
			while ((n = file.read(buf)) > 0) {
				xor(buf, n, pos, k);
				// Seek back to where this chunk was read so the XORed bytes overwrite it; after
				// the write the pointer is at pos + n again, ready for the next read.
				file.seek(pos);
				file.write(buf, 0, n);
				pos += n;
			}
			file.write(MARK.getBytes("UTF-8"));
		} finally {
			file.close();
		}
	}

	/** 读取文件最后 n 个字节 */
	public static String readFileLastByte(String filePath, int n) throws IOException {
		RandomAccessFile file = new RandomAccessFile(filePath, "r");
		try {
			byte[] buf = new byte[n];
			// With n larger than the file, the seek offset is negative and an IOException is
			// thrown.
			file.seek(file.length() - n);
			file.readFully(buf);
			return new String(buf, "UTF-8");
		} finally {
			file.close();
		}
	}

	/** 去掉末尾 n 字节标记，把 srcPath 解密到 destPath，返回 destPath */
	public static String decrypt(String srcPath, String destPath, int n) throws IOException {
		byte[] k = KEY.getBytes("UTF-8");
		File dest = new File(destPath);
		dest.getParentFile().mkdirs();
		// Bytes to decrypt are the file length minus the marker, e.g. 1030 bytes with n = 6 leaves
		// 1024.
		long remain = new File(srcPath).length() - n;
		InputStream in = new BufferedInputStream(new FileInputStream(srcPath));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
		try {
			byte[] buf = new byte[8192];
			long pos = 0;
			int len;
			// Each read is capped at what remains, so the marker bytes are never copied.
			while (remain > 0 && (len = in.read(buf, 0, (int) Math.min(buf.length, remain))) > 0) {
				xor(buf, len, pos, k);
				out.write(buf, 0, len);
				pos += len;
				remain -= len;
			}
		} finally {
			in.close();
			out.close();
		}
		return destPath;
	}

	private static void xor(byte[] buf, int len, long pos, byte[] key) {
		for (int i = 0; i < len; i++) {
			// The key byte depends on the absolute offset, so chunk boundaries don't matter: with
			// a 4-byte key, offset 8193 uses key[1].
			buf[i] ^= key[(int) ((pos + i) % key.length)];
		}
	}
}
