/*
 * Blocking HTTP download of a URL into a file, so it must run off the UI thread. Any status other
 * than 200 becomes an IOException, and the parent folder is created when the path has one. The
 * connection is closed whether or not the copy succeeds.
 */
package com.lanveria.entity.common.utils;

import com.lanveria.entity.common.SDTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载，调用者自己开线程
 */
public class HttpUtils {

	/**
	 * 把 url 的内容存到 path。失败时删除写了一半的文件并抛出 IOException。
	 */
	public static void downloadFile(String path, String url) throws IOException {
		File file = new File(path);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			SDTools.copy(in, out);
		} catch (IOException e) {
			file.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
	}
}
