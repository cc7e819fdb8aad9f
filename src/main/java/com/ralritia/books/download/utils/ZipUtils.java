/*
 * Extracts every entry of a zip file under a target folder, creating directories as needed and
 * copying each file through one shared buffer.
 */
package com.ralritia.books.download.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 普通 zip 解压（java.util.zip）
 */
public class ZipUtils {

	/** 把 zipPath 解压到 destDir，出错只打印 */
	public static void fileUnZip(String zipPath, String destDir) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
			try {
				byte[] buf = new byte[8192];
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					File file = new File(destDir, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// An archive may list a file without a separate entry for its folder, so the
					// parent directories are made for each file.
					file.getParentFile().mkdirs();
					OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
					try {
						int n;
						// read returns -1 at the end of the current entry, not the whole archive,
						// so this loop copies exactly one entry.
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A failure stops extraction midway and is only printed; the caller gets no signal,
			// and files already written remain.
			e.printStackTrace();
		}
	}
}
