/*
 * Stand-in for the Getui push SDK (com.igexin.slavesdk.MessageManager): no push server is reached.
 * initialize() gives the app a new client id the way the SDK does: a broadcast with action
 * "com.igexin.sdk.action.GETUI" and extras action=10002, clientid=<id> to the app's
 * GexinSdkMsgReceiver.
 */
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MessageManager {
	public static final String ACTION_GETUI = "com.igexin.sdk.action.GETUI";
	public static final int GET_CLIENTID = 10002;
	private static final String RECEIVER = "com.lanveria.application.GexinSdkMsgReceiver";
	private static MessageManager instance;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		String clientId = UUID.randomUUID().toString().replace("-", "");
		Intent intent = new Intent(ACTION_GETUI);
		intent.setClassName(context.getPackageName(), RECEIVER);
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
