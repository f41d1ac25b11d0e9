/*
 * Bridges native events and Lua through Dict, a key/value store both sides use. Lua leaves a
 * request under key/key_parm, and handle reads it. The answer either goes back directly under
 * key/key_result for Lua to read, or comes as an event: luaCallEvent stores the event name and the
 * data in Dict, then calls Lua's LuaCallEvent. handle picks the action by the numeric what code,
 * and unknown codes do nothing. One lazily created instance is shared, and worker threads reach it
 * through runOnLuaThread.
 */
package com.lanveria.entity.core;

import android.os.Build;
import android.view.KeyEvent;

import com.lanveria.application.AppHandler;
import com.lanveria.application.AppHelper;
import com.lanveria.application.ConstantValue;
import com.lanveria.application.GameActivity;
import com.lanveria.common.APNUtil;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Lua side of the bridge: parameters that Lua left in Dict, answers written back to Dict, and
 * events sent to Lua's LuaCallEvent. Runs on the Lua thread.
 */
public class HandMachine {
	private static HandMachine handMachine = null;

	/**
	 * Synchronized so that two threads calling at once still create a single instance.
	 */
	public static synchronized HandMachine getHandMachine() {
		if (handMachine == null) {
			handMachine = new HandMachine();
		}
		return handMachine;
	}

	/** The parameter Lua left for key: Dict key/key_parm. */
	public String getParm(String key) {
		return Dict.getString(key, key + "_parm");
	}

	/** Sends event name to Lua with data in Dict name/name_result ("" for null). */
	public void luaCallEvent(String name, String data) {
		// Both the name and the data are written before callLua, so Lua finds both when its
		// LuaCallEvent runs.
		Dict.setString("LuaCallEvent", "LuaCallEvent", name);
		Dict.setString(name, name + "_result", data == null ? "" : data);
		Sys.callLua("LuaCallEvent");
	}

	/** Entry by name for the activity SDK: sends the event on the Lua thread. */
	public static void callLua(final String name, final String data) {
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				getHandMachine().luaCallEvent(name, data);
			}
		});
	}

	public void handle(int what, Object data) {
		switch (what) {
		case KeyEvent.KEYCODE_BACK:
			luaCallEvent("BackKey", "");
			break;
		case KeyEvent.KEYCODE_MENU:
			luaCallEvent("MenuKey", "");
			break;
		// Only update_control is kept. A missing key gives 0, and bad JSON leaves the previous
		// value.
		case AppHandler.HANDLER_UPDATE_VERSION: // UpdateVersion: 0 foreground, 1 background
			try {
				ConstantValue.update_control = new JSONObject(String.valueOf(data)).optInt("update_control", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Both guest login codes send the same ConstantValue.imei and device model; only the event
		// name differs.
		case 160:
			guestLogin("GuestZhLogin");
			break;
		case 170:
			guestLogin("GuestZwLogin");
			break;
		case 830:
			luaCallEvent("GetInitValue", initValues());
			break;
		case 510: {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("versionCode", ConstantValue.versionCode);
			map.put("versionName", ConstantValue.versionName);
			map.put("resVer", ConstantValue.resVer);
			luaCallEvent("Version_sync", new JsonUtil(map).toString());
			break;
		}
		case 831: {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("clientId", ConstantValue.iGeTuiId);
			luaCallEvent("GetGeTuiId", new JsonUtil(map).toString());
			break;
		}
		case 833: {
			// Answered in Dict rather than as an event: 1 when any network is connected, 0 when
			// none is.
			Dict.setInt("GetNetAvaliable", "GetNetAvaliable_result", "none".equals(APNUtil.checkNetWork(GameActivity.mActivity)) ? 0 : 1);
			break;
		}
		case 832: {
			// A bad or missing parameter answers 0, the same as a missing image.
			int exist = 0;
			try {
				JSONObject json = new JSONObject(getParm("ImageIsExist"));
				exist = SDTools.imageIsExist(json.getString("folder"), json.getString("path"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Dict.setInt("ImageIsExist", "ImageIsExist_result", exist);
			break;
		}
		case 612: {
			// In characters, where Lua would cut UTF-8 bytes: start inclusive, end exclusive.
			String result = "";
			try {
				JSONObject json = new JSONObject(getParm("subString"));
				String str = json.getString("str");
				// end is capped at the length, and start at end and at least 0. For str "麻将牌局",
				// start 1, end 9 gives "将牌局", and start 5, end 2 gives "".
				int end = Math.min(json.getInt("end"), str.length());
				int start = Math.max(0, Math.min(json.getInt("start"), end));
				result = str.substring(start, end);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Dict.setString("subString", "subString_result", result);
			break;
		}
		case 820: {
			String result = "";
			try {
				// Form-style encoding: spaces become "+", so "a b&c" gives "a+b%26c". Any failure
				// answers "".
				result = URLEncoder.encode(new JSONObject(getParm("encodeStr")).getString("str"), "UTF-8");
			} catch (JSONException | UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Dict.setString("encodeStr", "encodeStr_result", result);
			break;
		}
		case 610:
			AppHelper.setBackgroundMusicVolume(volume("setBgMusic"));
			break;
		case 611:
			AppHelper.setEffectsVolume(volume("setBgSound"));
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the volume field Lua left under key and narrows it to float. On bad JSON it returns
	 * the current background music volume.
	 */
	private float volume(String key) {
		try {
			return (float) new JSONObject(getParm(key)).getDouble("volume");
		} catch (JSONException e) {
			e.printStackTrace();
			return AppHelper.getBackgroundMusicVolume();
		}
	}

	private void guestLogin(String name) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("sitemid", ConstantValue.imei);
		map.put("name", Build.MODEL);
		luaCallEvent(name, new JsonUtil(map).toString());
	}

	private String initValues() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("appid", ConstantValue.appid);
		map.put("appkey", ConstantValue.appkey);
		map.put("api", ConstantValue.api);
		map.put("imei", ConstantValue.imei);
		map.put("imsi", ConstantValue.imsi);
		map.put("model_name", ConstantValue.model_name);
		map.put("rat", ConstantValue.rat);
		map.put("phone", ConstantValue.phone);
		map.put("net", ConstantValue.net);
		map.put("mac", ConstantValue.mac);
		map.put("simnum", ConstantValue.simnum);
		map.put("simType", ConstantValue.simType);
		map.put("versionCode", ConstantValue.versionCode);
		map.put("versionName", ConstantValue.versionName);
		map.put("package_name", ConstantValue.package_name);
		map.put("iGeTuiId", ConstantValue.iGeTuiId);
		map.put("isSdCard", ConstantValue.isSdCard);
		map.put("isFaceCanUse", ConstantValue.isFaceCanUse);
		map.put("isSoundCanUse", ConstantValue.isSoundCanUse);
		map.put("isPropCanUse", ConstantValue.isPropCanUse);
		map.put("resDownload", ConstantValue.resDownload);
		map.put("resVer", ConstantValue.resVer);
		return new JsonUtil(map).toString();
	}
}
