/*
 * Performs GET requests to the pay centre. The parameters are URL-encoded into the query, and the
 * response body is returned under "result". Errors are logged and turned into an empty result
 * rather than thrown.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the pay centre. Call off the UI thread.
 */
public class BHttpRequest {
	private static final String TAG = BHttpRequest.class.getSimpleName();
	public static final String KEY_RESULT = "result";
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GETs url with params as its query.
	 * 
	 * @return a map whose "result" is the answer's body, "" when the request failed
	 */
	public static HashMap<String, Object> requestNewGet(Context context, String url, HashMap<String, String> params) {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		String body = "";
		HttpURLConnection conn = null;
		try {
			// The "?" is always appended, so an empty map gives "host/path?". For example,
			// {appid=7} gives "host/path?appid=7".
			conn = (HttpURLConnection) new URL(url + "?" + toQuery(params)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getInputStream throws IOException for error status codes, so error bodies come back
			// as "".
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			body = out.toString("UTF-8");
		} catch (IOException e) {
			// On failure body stays "", so callers still get a map whose "result" they can parse.
			Log.e(TAG, url + " : " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// "result" is always present, holding either the body or "".
		resultMap.put(KEY_RESULT, body);
		return resultMap;
	}

	/**
	 * Query order follows the HashMap's iteration order. A null value becomes "key=", and
	 * URLEncoder turns a space into "+", so "a b" becomes "a+b".
	 */
	private static String toQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
