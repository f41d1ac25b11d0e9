/*
 * Parses Lua's JSON request in the constructor and hands it to DownLoadImage, which downloads on
 * its own thread and replies under key. A missing or mistyped field only logs an error, and no
 * event goes back to Lua.
 */
package com.lanveria.entity.common.utils;

import android.util.Log;

import com.lanveria.entity.images.DownLoadImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按 Lua 的参数 {"url","downloadImageName","type"} 下载一张图片，结果以事件 key 回给 Lua
 */
public class DownloadImageFile {

	public DownloadImageFile(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			String url = obj.getString("url");
			String name = obj.getString("downloadImageName");
			int type = obj.getInt("type");
			new DownLoadImage(key).doDownloadImage(url, name, type);
		} catch (JSONException e) {
			Log.e("DownloadImageFile", "bad parameter: " + json);
		}
	}
}
