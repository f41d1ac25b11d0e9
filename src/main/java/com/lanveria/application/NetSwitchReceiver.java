/*
 * On each connectivity broadcast, reads the Wi-Fi and mobile network info. It then sends a
 * "NetSwitch" event to the Lua side on the Lua thread, with a JSON map holding a status code and,
 * when known, the network type name. Connected wins over connecting, which wins over disconnected,
 * across either network.
 */
package com.lanveria.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import java.util.TreeMap;

/**
 * 网络断开重连状态转换的监听
 */
public class NetSwitchReceiver extends BroadcastReceiver {
	/**
	 * Status codes sent to Lua as the "status" value.
	 */
	private static int DISCONNECT = 0;
	private static int CONNECTED = 1;
	private static int CONNECTING = 2;
	/**
	 * Static, so the last known active network name is kept between broadcasts and reused when no
	 * network info is available.
	 */
	private static String netType = "unkown";

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		TreeMap<String, Object> map = null;

		// When neither network reports info, the status is disconnected and the last saved name is
		// sent.
		if (wifiNetInfo == null && mobNetInfo == null) {
			map = new TreeMap<String, Object>();
			map.put("status", DISCONNECT);
			map.put("netName", netType);
			final String jsonStr = new JsonUtil(map).toString();
			GameActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("NetSwitch", jsonStr);
				}
			});

		} else {
			// A device without a Wi-Fi or a mobile radio has no info for it.
			NetworkInfo.State wifiState = wifiNetInfo == null ? null : wifiNetInfo.getState();
			NetworkInfo.State mobState = mobNetInfo == null ? null : mobNetInfo.getState();

			map = new TreeMap<String, Object>();
			if (mobState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTED) {
				NetworkInfo netInfo = connManager.getActiveNetworkInfo();
				map.put("status", CONNECTED);
				// With no active network info the map carries only the status, and netType keeps
				// its previous value.
				if (netInfo != null) {
					netType = netInfo.getTypeName();
					map.put("netName", netType);
				}
			} else if (mobState == NetworkInfo.State.CONNECTING || wifiState == NetworkInfo.State.CONNECTING) {
				map.put("status", CONNECTING);
			} else {
				map.put("status", DISCONNECT);
			}


			final String jsonStr = new JsonUtil(map).toString();
			GameActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("NetSwitch", jsonStr);
				}
			});

		}

	}

}
