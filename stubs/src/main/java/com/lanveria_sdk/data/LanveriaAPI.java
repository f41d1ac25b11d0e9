/*
 * Stand-in for the activity SDK (com.lanveria_sdk.data.LanveriaAPI): the real SDK can't be had.
 * It keeps what the game sets; display() shows the activity page in a full-screen WebView dialog
 * that posts the player's data to the page's url; a "lanveria-client-api:" link is handed to the
 * game's Lua entry (the class and static method set in LanveriaData) with the current Lua type and
 * {"jump","jump_param"}; closing the page calls the CloseCallBack.
 */
package com.lanveria_sdk.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria_sdk.base.CloseCallBack;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LanveriaAPI {
	private static final String TAG = "LanveriaAPI";
	private static final String CLIENT_API = "lanveria-client-api:";
	private static LanveriaAPI instance = null;

	private Activity activity;
	private LanveriaData data = null;
	private boolean sdkBack = false;
	private CloseCallBack closeCallBack = null;
	private Dialog dialog = null;

	public static synchronized LanveriaAPI getInstance(Activity activity) {
		if (instance == null) {
			instance = new LanveriaAPI();
		}
		instance.activity = activity;
		return instance;
	}

	public LanveriaData getLanveriaData(Activity activity) {
		if (data == null) {
			data = new LanveriaData();
		}
		return data;
	}

	public void set_huodong_anim_in(int anim) {
		// the stand-in page opens and closes without animation
	}

	public void set_huodong_anim_out(int anim) {
	}

	public void set_close_by_oneClick(boolean oneClick) {
		// the stand-in page never asks before closing
	}

	public void getCloseCallBack(CloseCallBack callBack) {
		closeCallBack = callBack;
	}

	public void set_huodong_isSDK_back(boolean isSDKBack) {
		sdkBack = isSDKBack;
	}

	/** Shows the activity page. */
	public void display() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		final Dialog page = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		WebView web = new WebView(activity);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CLIENT_API)) {
					data.callLua(url);
					page.dismiss();
					return true;
				}
				return false;
			}
		});
		page.setContentView(web);
		// the back key closes the page when the SDK handles back
		page.setCancelable(sdkBack);
		page.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (closeCallBack != null) {
					closeCallBack.close();
				}
			}
		});
		dialog = page;
		page.show();
		web.postUrl(data.url, data.postBody());
	}

	public static class LanveriaData {
		private String url = "";
		private String mid = "";
		private String version = "";
		private String api = "";
		private String appid = "";
		private String channelId = "";
		private String sitemid = "";
		private String usertype = "";
		private String deviceno = "";
		private int cutService = 0;
		private String currentLuaType = "";
		private String luaClass = "";
		private String luaMethod = "";

		public void setSecret_key(String key) {
			// nothing is signed: the stand-in reaches no activity server
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void set_qq_app_id(String id) {
			// no QQ or WeChat share from the stand-in page
		}

		public void set_wx_app_id(String id) {
			}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setApi(String api) {
			this.api = api;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public void setChanneID(String channelId) {
			this.channelId = channelId;
		}

		public void setSitemid(String sitemid) {
			this.sitemid = sitemid;
		}

		public void setUsertype(String usertype) {
			this.usertype = usertype;
		}

		public void setDeviceno(String deviceno) {
			this.deviceno = deviceno;
		}

		/** 0: the server was not switched, 1: it was. */
		public void cut_service(int service) {
			cutService = service;
		}

		public void set_current_lua_type(String type) {
			currentLuaType = type;
		}

		public void set_lua_class(String className) {
			luaClass = className;
		}

		public void set_lua_method(String method) {
			luaMethod = method;
		}

		/** Ends the setup; nothing to seal in the stand-in. */
		public void finish() {
		}

		byte[] postBody() {
			StringBuilder sb = new StringBuilder();
			String[][] fields = { { "mid", mid }, { "version", version }, { "api", api }, { "appid", appid },
					{ "channelid", channelId }, { "sitemid", sitemid }, { "usertype", usertype },
					{ "deviceno", deviceno }, { "cut_service", String.valueOf(cutService) } };
			try {
				for (String[] f : fields) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(f[0]).append('=').append(URLEncoder.encode(f[1] == null ? "" : f[1], "UTF-8"));
				}
				return sb.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				return new byte[0];
			}
		}

		/** Hands a client-api link's jump and jump_param to the game's Lua entry. */
		void callLua(String link) {
			try {
				JSONObject json = new JSONObject();
				json.put("jump", value(link, "jump="));
				json.put("jump_param", value(link, "jump_param="));
				Method m = Class.forName(luaClass).getMethod(luaMethod, String.class, String.class);
				m.invoke(null, currentLuaType, json.toString());
			} catch (JSONException e) {
				Log.e(TAG, "callLua", e);
			} catch (ReflectiveOperationException e) {
				Log.e(TAG, "no Lua entry " + luaClass + "." + luaMethod, e);
			}
		}

		private static String value(String link, String name) {
			int i = link.indexOf(name);
			if (i < 0) {
				return "";
			}
			int start = i + name.length();
			int end = link.indexOf('&', start);
			return end < 0 ? link.substring(start) : link.substring(start, end);
		}
	}
}
