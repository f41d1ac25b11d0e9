/*
 * Extracts every entry of a zip archive into a folder, creating directories as needed and writing
 * each file through SDTools.copy, which closes both streams per entry. Any IOException stops
 * extraction and returns -1, leaving already written files in place. The archive is closed either
 * way.
 */
package com.lanveria.entity.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GZUtil {

	/**
	 * 把 zip 解压到 folderPath。返回 0 成功，-1 失败。
	 */
	public static int upZipFile(File zipFile, String folderPath) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A zip may list files without their directory entries, so each file's parent is
				// created before writing.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				SDTools.copy(in, out);
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
