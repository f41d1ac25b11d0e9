package com.lanveria.payment.util;

import android.content.Context;

import com.lanveria.common.APNUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BUtility {

	/**
	 * @return the SIM's subscriber id, "" when the phone gives none
	 */
	public static String getImsi(Context context) {
		return APNUtil.getImsi(context);
	}

	/**
	 * @return the JSON object's top-level entries, null when json is not a JSON object
	 */
	public static HashMap<String, Object> jsonToMap(String json) {
		try {
			JSONObject object = new JSONObject(json);
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.get(key));
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
