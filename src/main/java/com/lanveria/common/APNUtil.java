/*
 * Reads connectivity, SIM and device identifiers from Android system services. Each lookup goes
 * through a service that may be absent, and every string getter falls back to "" through orEmpty
 * when the service or the value is null, so callers never get null strings. The two network
 * helpers share getActiveNetwork, which treats a network that is present but not connected the
 * same as no network.
 */
package com.lanveria.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.application.ConstantValue;

/**
 * 网络、SIM卡与设备信息。A value the phone does not give comes back as "".
 */
public class APNUtil {

	/**
	 * Returns null both when there is no active network and when one exists but is not connected,
	 * so callers handle a single "no network" case.
	 */
	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		return info;
	}

	/**
	 * 当前网络："wifi"、"mobile" 或 "none"
	 */
	public static String checkNetWork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "none";
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * 0 无网络，1 wap（移动网络走代理），2 直连
	 */
	public static int getMProxyType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return 0;
		}
		// A proxy counts only off Wi-Fi. Mobile data with a default proxy host gives 1, the same
		// network with no host gives 2, and Wi-Fi gives 2 even with a proxy set.
		if (info.getType() != ConnectivityManager.TYPE_WIFI && !TextUtils.isEmpty(Proxy.getDefaultHost())) {
			return 1;
		}
		return 2;
	}

	/**
	 * 按运营商代码区分：移动、联通、电信，无卡或未知为 0
	 */
	public static int getSimCardType(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		String operator = tm == null ? null : tm.getSimOperator();
		if (TextUtils.isEmpty(operator)) {
			return 0;
		}
		// The operator code is the SIM's MCC+MNC. Each listed code maps to one carrier constant,
		// and any other code, such as a foreign SIM's, falls through to 0.
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("46008")) {
			return ConstantValue.CHINAMOBIL;
		}
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return ConstantValue.UNICOMMOBIL;
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return ConstantValue.TELEMOBIL;
		}
		return 0;
	}

	public static String getMachineId(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		return tm == null ? "" : orEmpty(tm.getDeviceId());
	}

	public static String getImsi(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		return tm == null ? "" : orEmpty(tm.getSubscriberId());
	}

	public static String getMachineName() {
		return orEmpty(Build.MODEL);
	}

	public static String getTelephone(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		return tm == null ? "" : orEmpty(tm.getLine1Number());
	}

	public static String getSimSerialNumber(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		return tm == null ? "" : orEmpty(tm.getSimSerialNumber());
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// The MAC comes from the current Wi-Fi connection info; a missing service or missing info
		// gives "", otherwise the value is whatever the platform reports.
		return info == null ? "" : orEmpty(info.getMacAddress());
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
