/*
 * Receives broadcasts from a push SDK and switches on the integer "action" extra in their bundle.
 * Most branches only log their extras. The client-ID branch also stores the ID in
 * ConstantValue.iGeTuiId and, when the Lua VM is flagged ready, forwards it as JSON to the Lua
 * side on the Lua thread.
 */
package com.lanveria.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import java.util.TreeMap;

/**
 * 个推消息接收类
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A broadcast with no extras carries no action code, so there is nothing to dispatch.
		if (bundle == null) {
			return;
		}
		switch (bundle.getInt("action")) {

			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");

				if (payload != null) {
					// The bytes are decoded with the platform default charset.
					String data = new String(payload);
					Log.d("GexinSdkDemo", "Got Payload:" + data);
				}
				break;

			case 10002:
				// 获取ClientID(CID)，并通知Lua层
				String cid = bundle.getString("clientid");
				Log.d("GexinSdkDemo", "Got ClientId:" + cid);
				ConstantValue.iGeTuiId = cid;
				final TreeMap<String, Object> dataMap = new TreeMap<String, Object>();
				dataMap.put("clientId", cid);
				// Produces a JSON object with the single key clientId.
				final String clientIdResult = new JsonUtil(dataMap).toString();
				// When the VM is not ready the event is never sent, and the ID is kept only in
				// ConstantValue.iGeTuiId.
				if (ConstantValue.isLuaVMready) {
					GameActivity.mActivity.runOnLuaThread(new Runnable() {
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("GetGeTuiId", clientIdResult);
						}
					});
				}
				break;
			case 10004:
				// 绑定手机号状态
				String cell = bundle.getString("cell");
				Log.d("GexinSdkDemo", "BIND_CELL_STATUS:" + cell);
				break;

			case 10006:
				String appid = bundle.getString("appid");
				String taskid = bundle.getString("taskid");
				String actionid = bundle.getString("actionid");
				String result = bundle.getString("result");
				long timestamp = bundle.getLong("timestamp");
				Log.d("GexinSdkDemo", "appid:" + appid);
				Log.d("GexinSdkDemo", "taskid:" + taskid);
				Log.d("GexinSdkDemo", "actionid:" + actionid);
				Log.d("GexinSdkDemo", "result:" + result);
				Log.d("GexinSdkDemo", "timestamp:" + timestamp);
				break;

			default:
				break;
		}
	}

}
