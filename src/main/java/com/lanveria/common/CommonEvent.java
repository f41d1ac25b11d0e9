package com.lanveria.common;

import com.lanveria.application.AppHandler;

/**
 * Lua 的通用统计事件：参数 {"eventKey"[, "param"]}，与 ReportButtonEvent 一样上报友盟
 */
public class CommonEvent {

	public static void event() {
		AppHandler.sendMessage("CommonEvent", AppHandler.HANDLER_REPORT_BUTTON_EVENT);
	}
}
