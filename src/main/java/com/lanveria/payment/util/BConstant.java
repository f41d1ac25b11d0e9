package com.lanveria.payment.util;

import android.content.Context;

import java.util.HashMap;

/**
 * The pay strings (from res/values/pay_strings.xml, looked up by name), the pay centre's host and
 * the parameters of the current pay.
 */
public class BConstant {
	/**
	 * Key of the pay centre's host in a pay's parameters.
	 */
	public static final String KEY_PAY_CN_HOST = "payCnHost";

	private static HashMap<String, String> mParameterMap;

	public static String getLoadingAlert(Context context, String name) {
		return getString(context, name);
	}

	/**
	 * @return the parameters' payCnHost, or the string resource called name when it is empty
	 */
	public static String getPayApiCnHost(Context context, String name, HashMap<String, String> params) {
		String host = params == null ? null : params.get(KEY_PAY_CN_HOST);
		if (host == null || host.length() == 0) {
			host = getString(context, name);
		}
		return host;
	}

	public static synchronized HashMap<String, String> getParameterMap() {
		return mParameterMap;
	}

	public static synchronized void setParameterMap(HashMap<String, String> parameterMap) {
		mParameterMap = parameterMap;
	}

	/**
	 * @return the pay string called name, "" when there is none
	 */
	public static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
