package com.lanveria.payment.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and keeps the pay centre's pay modes for an appid and sid.
 * <p>
 * The pay centre answers {@code <host>payment/config?appid=..&sid=..} with
 * {"code":200,"result":[{"pmode":"4","name":"支付宝","sim":0},...]}: sim 0 is a regular mode, 1, 2
 * or 3 an SMS mode of that SIM operator (as ConstantValue.simType).
 */
public class BPayConfigUtil {
	private static final String TAG = BPayConfigUtil.class.getSimpleName();

	/**
	 * A pay mode of the pay centre.
	 */
	public static class PayMode {
		public final String pmode;
		public final String name;
		/** 0 regular; else the SIM operator of this SMS mode */
		public final int sim;

		public PayMode(String pmode, String name, int sim) {
			this.pmode = pmode;
			this.name = name;
			this.sim = sim;
		}
	}

	/** The loaded modes by host, appid and sid. */
	private static final HashMap<String, List<PayMode>> mConfigs = new HashMap<String, List<PayMode>>();

	/**
	 * Loads the modes in the background.
	 */
	public static void preLoadConfigInfo(final Context context, final HashMap<String, String> params) {
		new Thread(new Runnable() {
			public void run() {
				loadConfigInfo(context, params);
			}
		}).start();
	}

	/**
	 * Loads the modes and keeps them. Call off the UI thread.
	 * 
	 * @return the modes, null when the pay centre gave none
	 */
	public static List<PayMode> loadConfigInfo(Context context, HashMap<String, String> params) {
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("appid", params.get("appid"));
		query.put("sid", params.get("sid"));
		String response = (String) BHttpRequest.requestNewGet(context, configUrl(context, params), query).get(
				BHttpRequest.KEY_RESULT);
		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("code") != 200) {
				return null;
			}
			JSONArray array = json.getJSONArray("result");
			List<PayMode> modes = new ArrayList<PayMode>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject mode = array.getJSONObject(i);
				modes.add(new PayMode(mode.getString("pmode"), mode.getString("name"), mode.optInt("sim")));
			}
			if (modes.isEmpty()) {
				return null;
			}
			synchronized (mConfigs) {
				mConfigs.put(key(context, params), modes);
			}
			return modes;
		} catch (JSONException e) {
			Log.e(TAG, "config: " + e);
			return null;
		}
	}

	/**
	 * @return the modes kept for the host, appid and sid of params, null when not loaded
	 */
	public static List<PayMode> getConfigInfo(Context context, HashMap<String, String> params) {
		synchronized (mConfigs) {
			return mConfigs.get(key(context, params));
		}
	}

	private static String configUrl(Context context, HashMap<String, String> params) {
		return BConstant.getPayApiCnHost(context, "payNewHost", params) + "payment/config";
	}

	private static String key(Context context, HashMap<String, String> params) {
		return configUrl(context, params) + "|" + params.get("appid") + "|" + params.get("sid");
	}
}
