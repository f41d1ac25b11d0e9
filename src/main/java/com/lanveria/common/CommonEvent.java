package com.lanveria.common;

import com.lanveria.application.GameActivity;
import com.lanveria.entity.core.HandMachine;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua 的通用统计事件：参数 {"eventKey"[, "param"]}，与 ReportButtonEvent 一样上报友盟
 */
public class CommonEvent {

	public static void event() {
		String data = HandMachine.getHandMachine().getParm("CommonEvent");
		try {
			JSONObject json = new JSONObject(data);
			String eventKey = json.getString("eventKey");
			if (json.has("param")) {
				MobclickAgent.onEvent(GameActivity.mActivity, eventKey, json.getString("param"));
			} else {
				MobclickAgent.onEvent(GameActivity.mActivity, eventKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
