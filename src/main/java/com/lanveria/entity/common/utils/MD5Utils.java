/*
 * Streams a file through MD5 in 8 KB chunks, so large files need little memory, and formats the
 * 16-byte digest as hex.
 */
package com.lanveria.entity.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * 文件的 md5，小写十六进制（32 位）
	 */
	public static String generateFileMD5(String path) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking with 0xff keeps negative bytes positive: byte -1 becomes 255 and prints
			// "ff", and %02x pads 10 to "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
