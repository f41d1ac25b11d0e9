/*
 * Stand-in for the native engine's Sys: storage paths, Java-to-Lua calls and, for the host side,
 * Lua-to-Java calls. There is no Lua VM here: each call into Lua is printed as
 * "lua <- fn {entries}" with the Dict entries Java wrote for it, and recorded for the host to read.
 */
package com.lanveria.engine.made;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Sys {
	/** One call from Java into Lua and the Dict entries ("key/sub") written for it. */
	public static class Call {
		public final String fn;
		public final Map<String, String> values;

		Call(String fn, Map<String, String> values) {
			this.fn = fn;
			this.values = values;
		}

		@Override
		public String toString() {
			return fn + " " + values;
		}
	}

	private static final Map<String, String> strings = new HashMap<String, String>();
	private static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	/** Makes the storage folders under the app's files dir, as the engine does on start. */
	static void initStorage(Context context) {
		File files = context.getFilesDir();
		String[][] folders = { { "storage_user_images", "images" }, { "storage_user_audio", "audio" },
				{ "storage_tmp", "tmp" }, { "storage_update_zip", "update" } };
		synchronized (strings) {
			for (String[] folder : folders) {
				File dir = new File(files, folder[1]);
				dir.mkdirs();
				strings.put(folder[0], dir.getAbsolutePath());
			}
		}
	}

	public static String getString(String key) {
		synchronized (strings) {
			String value = strings.get(key);
			return value == null ? "" : value;
		}
	}

	public static int callLua(String fn) {
		Call call = new Call(fn, Dict.takePending());
		calls.add(call);
		System.out.println("lua <- " + call);
		return 0;
	}

	/** Lua reads what Java wrote for it without a call (a load, a call's answer): shown as such. */
	static void showRead(String what) {
		Map<String, String> written = Dict.takePending();
		if (!written.isEmpty()) {
			System.out.println("lua <- " + what + " " + written);
		}
	}

	/** The calls Java has made into Lua, oldest first. */
	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/**
	 * What a Lua call into Java does: the method name in LuaCallEvent/LuaCallEvent, its parameter
	 * in name/name_parm, then the activity's OnLuaCall on the Lua thread. A field of the parameter
	 * whose value is an object stands for a Dict table that the Lua script writes before the call:
	 * {"OSTimeout":{"id":1001,"ms":500}} sets OSTimeout/id and OSTimeout/ms.
	 */
	public static void luaCall(final String name, final String param) {
		final AppActivity activity = AppActivity.getInstance();
		activity.runOnLuaThread(new Runnable() {
			public void run() {
				String text = param == null ? "" : param;
				try {
					JSONObject json = new JSONObject(text);
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						JSONObject table = json.optJSONObject(key);
						if (table == null) {
							continue;
						}
						for (Iterator<String> subs = table.keys(); subs.hasNext();) {
							String sub = subs.next();
							Dict.put(key, sub, table.getString(sub), false);
						}
					}
				} catch (JSONException e) {
					// not an object: a plain parameter
				}
				Dict.put("LuaCallEvent", "LuaCallEvent", name, false);
				Dict.put(name, name + "_parm", text, false);
				activity.OnLuaCall();
				showRead("(answer of " + name + ")");
			}
		});
	}
}
