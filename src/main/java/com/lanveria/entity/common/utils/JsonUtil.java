package com.lanveria.entity.common.utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * A map as the text of a JSON object; numbers and booleans stay typed, null values become null.
 */
public class JsonUtil {
	private final Map<?, ?> map;

	public JsonUtil(Map<?, ?> map) {
		this.map = map;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			try {
				json.put(String.valueOf(entry.getKey()), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
}
