/*
 * Stand-in for the native engine's Dict: the key/sub-key table that Lua and Java share. The real
 * engine keeps it inside the Lua VM; here it is a map of maps. Entries that Java writes are kept
 * as pending until the next Sys.callLua, which shows them with the call.
 */
package com.lanveria.engine.made;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Dict {
	private static final Map<String, Map<String, String>> table = new HashMap<String, Map<String, String>>();
	private static final Map<String, String> pending = new LinkedHashMap<String, String>();

	public static int setInt(String key, String sub, int value) {
		return put(key, sub, String.valueOf(value), true);
	}

	public static int setString(String key, String sub, String value) {
		return put(key, sub, value, true);
	}

	public static int getInt(String key, String sub, int def) {
		String value = get(key, sub);
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** "" when absent, as the engine gives. */
	public static String getString(String key, String sub) {
		String value = get(key, sub);
		return value == null ? "" : value;
	}

	static synchronized int put(String key, String sub, String value, boolean fromJava) {
		Map<String, String> subs = table.get(key);
		if (subs == null) {
			subs = new HashMap<String, String>();
			table.put(key, subs);
		}
		subs.put(sub, value);
		if (fromJava) {
			pending.put(key + "/" + sub, value);
		}
		return 0;
	}

	static synchronized Map<String, String> takePending() {
		Map<String, String> written = new LinkedHashMap<String, String>(pending);
		pending.clear();
		return written;
	}

	private static synchronized String get(String key, String sub) {
		Map<String, String> subs = table.get(key);
		return subs == null ? null : subs.get(sub);
	}
}
