/*
 * Uploads a file from the game's image directory as a multipart POST with an "api" text field and
 * a "file" part, then returns the server's answer to Lua. Each call starts its own thread. That
 * thread writes the body and reads the response or error stream. It then posts
 * {"status","type","result"} to the luaKey event on the Lua thread.
 */
package com.lanveria.entity.images;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

/**
 * 把图片目录里的图片以 multipart 表单（字段 api 和 file）POST 到 url，
 * 以事件 luaKey {"status","type","result"} 把服务器的回答交给 Lua
 */
public class UploadImage {
	/**
	 * Marks the parts: each part opens with "--" plus this value, and the body ends with "--" plus
	 * this value plus "--".
	 */
	private static final String BOUNDARY = "----LanveriaUploadBoundary";

	public static void toUploadImage(final Game game, final String imageName, final String api, final String url,
			final String luaKey, final int type) {
		// The file path is resolved on the calling thread; the file is only opened inside the new
		// thread.
		final File image = new File(game.getImagePath(), imageName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// These defaults stand whenever an IOException occurs, for example a missing image
				// file: status 0 and an empty result.
				int status = 0;
				String result = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(30000);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
						OutputStream out = conn.getOutputStream();
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"api\"\r\n\r\n").getBytes("UTF-8"));
						out.write(api.getBytes("UTF-8"));
						// imageName is written into the filename attribute as given.
						out.write(("\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
								+ imageName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(image);
						try {
							copy(in, out);
						} finally {
							in.close();
						}
						out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
						// Closing the body stream finishes the request before getResponseCode
						// waits for the answer.
						out.close();
						int code = conn.getResponseCode();
						// For codes of 400 and above getInputStream throws, so the error stream is
						// read instead. It can be null, which leaves the result empty.
						InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
						ByteArrayOutputStream text = new ByteArrayOutputStream();
						if (body != null) {
							copy(body, text);
							body.close();
						}
						result = text.toString("UTF-8");
						// Only 200 counts as success: a 201 still delivers its body, but with
						// status 0.
						status = code == HttpURLConnection.HTTP_OK ? 1 : 0;
					} finally {
						// The connection is released even when writing or reading fails.
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("status", status);
				map.put("type", type);
				map.put("result", result);
				final String json = new JsonUtil(map).toString();
				game.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(luaKey, json);
					}
				});
			}
		}).start();
	}

	/**
	 * Copies in 8 KB chunks until end of stream and closes neither stream; callers close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
