package com.lanveria.event;

import com.lanveria.application.AppHandler;

/**
 * Lua events that the handler runs: the parameter of the key goes to the current handler under
 * message code what.
 */
public class BaseLuaEvent {
	public static void sendMessage(String key, int what) {
		AppHandler.sendMessage(key, what);
	}
}
