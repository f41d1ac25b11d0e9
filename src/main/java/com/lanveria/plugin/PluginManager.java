/*
 * Builds the plugin list lazily from the raw property configs in CONFIGS order. Each config's
 * class is created by reflection with (manager, pluginId, loginId, payId), and only plugins that
 * match the SIM type and initialise are kept. Application create and setActivity supply the
 * context and activity the build needs. Every lifecycle call, login, pay, exit and share then goes
 * to that list. onApplicationCreate drops the list so the next use rebuilds it, and setCurSimType
 * must come before the first build, because the SIM filter runs only then.
 */
package com.lanveria.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.errenmajiang.R;
import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one plugin manager: builds the channel plugins from their raw configs, hands them the
 * activity's lifecycle and routes Lua's MutiLogin / MutiPay / MutiExit to them.
 */
public class PluginManager extends BaseManager {
	private static final String TAG = PluginManager.class.getName();

	// the main plugin first: it answers MutiExit
	private static final int[] CONFIGS = { R.raw.mainplugin, R.raw.wechatplugin, R.raw.qqplugin,
			R.raw.ydmmplugin, R.raw.yinlianplugin };

	private static PluginManager instance = null;

	private Context mContext = null;
	private Activity mActivity = null;
	private ArrayList<BasePlugin> plugins = null;
	/**
	 * Read only while the list is built, so a later change has no effect until onApplicationCreate
	 * clears the list.
	 */
	private int curSimType = 0;
	private String entranceClass = null;
	private String entranceMethod = null;

	public static synchronized PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	public void setCurSimType(int simType) {
		curSimType = simType;
	}

	/**
	 * A new application: the plugins are built afresh from its configs.
	 */
	public void onApplicationCreate(Application app) {
		mContext = app;
		// Clearing the list makes getPlugins rebuild it with the application as context and run
		// each plugin's init again.
		plugins = null;
		for (BasePlugin plugin : getPlugins()) {
			plugin.onApplicationCreate(app);
		}
	}

	/**
	 * Called from the activity's constructor too, before it can read resources: the plugins are
	 * built on first use.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
		// Without an application create, the activity becomes the context used to read the raw
		// configs.
		if (mContext == null) {
			mContext = activity;
		}
		// A list not yet built gets the activity while it is built; an existing list is updated
		// here.
		if (plugins != null) {
			for (BasePlugin plugin : plugins) {
				plugin.setActivity(activity);
			}
		}
	}

	public void setSdkCallEntrance(String className, String methodName) {
		entranceClass = className;
		entranceMethod = methodName;
	}

	/**
	 * Calls the static entrance (key, JSON text) set by the game.
	 */
	@Override
	public void sendSdkCall(String key, JSONObject data) {
		try {
			// The public static method taking two Strings is looked up on each call; any failure,
			// such as an unknown class or method, is logged and the call dropped.
			Method method = Class.forName(entranceClass).getMethod(entranceMethod, String.class, String.class);
			method.invoke(null, key, data == null ? null : data.toString());
		} catch (Exception e) {
			Log.e(TAG, "sendSdkCall " + key + " failed: " + e);
		}
	}

	/**
	 * Plugins for another SIM's operator (simType other than 0 and the current one) are left out.
	 */
	private ArrayList<BasePlugin> getPlugins() {
		// With no context yet, an empty list is returned without caching it, so a later call can
		// still build.
		if (plugins == null && mContext != null) {
			plugins = new ArrayList<BasePlugin>();
			for (int id : CONFIGS) {
				try {
					Properties prop = new Properties();
					InputStream in = mContext.getResources().openRawResource(id);
					prop.load(in);
					in.close();
					// A missing className, pluginId, loginId or payId makes the lookup or
					// Integer.parseInt throw; the catch logs it and moves on to the next config.
					BasePlugin plugin = (BasePlugin) Class.forName(prop.getProperty("className"))
							.getConstructor(BaseManager.class, int.class, int.class, int.class)
							.newInstance(this, Integer.parseInt(prop.getProperty("pluginId")),
									Integer.parseInt(prop.getProperty("loginId")),
									Integer.parseInt(prop.getProperty("payId")));
					// Example: with curSimType 1, a plugin of type 2 is skipped, while plugins of
					// type 0 and 1 are kept.
					if (plugin.getSimType() != 0 && plugin.getSimType() != curSimType) {
						Log.d(TAG, "skip plugin " + plugin.getPluginId() + " for sim type " + plugin.getSimType());
						continue;
					}
					// Plugins whose init returns false are left out of the list, so lookups never
					// reach them.
					plugin.setInit(plugin.init(mContext, prop));
					if (!plugin.isInit()) {
						continue;
					}
					if (mActivity != null) {
						plugin.setActivity(mActivity);
					}
					plugins.add(plugin);
				} catch (Exception e) {
					Log.e(TAG, "plugin config " + id + " failed: " + e);
				}
			}
		}
		return plugins != null ? plugins : new ArrayList<BasePlugin>();
	}

	private BasePlugin findPlugin(String key, int id) {
		for (BasePlugin plugin : getPlugins()) {
			// Any key other than MutiLogin is matched on payId; with duplicate ids, the plugin
			// earlier in CONFIGS order wins.
			if (("MutiLogin".equals(key) ? plugin.getLoginId() : plugin.getPayId()) == id) {
				return plugin;
			}
		}
		return null;
	}

	/**
	 * MutiLogin goes to the plugin with the JSON's loginId, MutiPay to the one with its payId,
	 * MutiExit to the main plugin. An unknown id, bad JSON or a missing field answers a failure.
	 */
	public void onHandMessage(String key, String data, IResultListener listener) {
		Log.d(TAG, "onHandMessage " + key + " " + data);
		if ("MutiExit".equals(key)) {
			// Index 0 is the main plugin only when it was built; if it was skipped or failed init,
			// the next plugin in the list receives the exit.
			if (!getPlugins().isEmpty()) {
				getPlugins().get(0).onExitGame();
			}
			return;
		}
		// Stays 0 when getInt throws for a missing field, so the failure result then carries id 0.
		int id = 0;
		try {
			JSONObject json = new JSONObject(data);
			// Keys other than the three are parsed and then ignored; the listener hears nothing
			// unless the JSON is bad.
			if ("MutiLogin".equals(key)) {
				id = json.getInt("loginId");
				BasePlugin plugin = findPlugin(key, id);
				if (plugin != null) {
					plugin.login(json, listener);
					return;
				}
				listener.onResult(new IResultListener.Result(key, id, false, "不支持的登录方式"));
			} else if ("MutiPay".equals(key)) {
				id = json.getInt("payId");
				BasePlugin plugin = findPlugin(key, id);
				if (plugin != null) {
					plugin.pay(json, listener);
					return;
				}
				listener.onResult(new IResultListener.Result(key, id, false, "不支持的支付方式"));
			}
		} catch (JSONException e) {
			Log.e(TAG, key + " bad data: " + e);
			listener.onResult(new IResultListener.Result(key, id, false, "参数错误"));
		}
	}

	public boolean isWxInstalled() {
		for (BasePlugin plugin : getPlugins()) {
			if (plugin.isWxInstalled()) {
				return true;
			}
		}
		return false;
	}

	public void startShare(int pluginId, int shareType, Object params) {
		for (BasePlugin plugin : getPlugins()) {
			// Only the first plugin with a matching pluginId shares; if none matches, the call
			// just logs.
			if (plugin.getPluginId() == pluginId) {
				plugin.startShare(shareType, params);
				return;
			}
		}
		Log.d(TAG, "no plugin " + pluginId + " to share");
	}

	public void onCreate(Bundle savedInstanceState) {
		// Each lifecycle call forwards in list order and may itself trigger the lazy build, in
		// which case the new plugins also get the current activity.
		for (BasePlugin plugin : getPlugins()) {
			plugin.onCreate(savedInstanceState);
		}
	}

	public void onStart() {
		for (BasePlugin plugin : getPlugins()) {
			plugin.onStart();
		}
	}

	public void onResume() {
		for (BasePlugin plugin : getPlugins()) {
			plugin.onResume();
		}
	}

	public void onPause() {
		for (BasePlugin plugin : getPlugins()) {
			plugin.onPause();
		}
	}

	public void onStop() {
		for (BasePlugin plugin : getPlugins()) {
			plugin.onStop();
		}
	}

	public void onDestroy() {
		for (BasePlugin plugin : getPlugins()) {
			plugin.onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (BasePlugin plugin : getPlugins()) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}
}
