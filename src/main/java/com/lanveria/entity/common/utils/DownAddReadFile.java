/*
 * Handles a Lua request to download a file and return its text. It reads the JSON parameter Lua
 * left, downloads on a new thread into the storage_tmp directory, reads the file back as UTF-8,
 * and sends the result to Lua on the Lua thread. A JSON or I/O failure is caught and gives status
 * 0 with empty content, so Lua still gets a reply event.
 */
package com.lanveria.entity.common.utils;

import com.lanveria.application.GameActivity;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua 的 HttpDownAddReadFile：参数 {"url","fileName"}，下载到临时目录后读出文本，
 * 以事件 HttpDownAddReadFile {"status":1|0,"content"} 回给 Lua
 */
public class DownAddReadFile {
	public static final String KEY = "HttpDownAddReadFile";

	public void Execute() {
		// The parameter is read before the thread starts, so the worker uses only this captured
		// copy.
		final String param = HandMachine.getHandMachine().getParm(KEY);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String content = "";
				try {
					JSONObject json = new JSONObject(param);
					String path = Sys.getString("storage_tmp") + File.separator + json.getString("fileName");
					HttpUtils.downloadFile(path, json.getString("url"));
					content = readText(path);
					status = 1;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("status", status);
				map.put("content", content);
				final String result = new JsonUtil(map).toString();
				// The reply goes through runOnLuaThread because luaCallEvent writes Dict and calls
				// into Lua, which HandMachine expects on the Lua thread.
				GameActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(KEY, result);
					}
				});
			}
		}).start();
	}

	private static String readText(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SDTools.copy(new FileInputStream(path), out);
		return out.toString("UTF-8");
	}
}
