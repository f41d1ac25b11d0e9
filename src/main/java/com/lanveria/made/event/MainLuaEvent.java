/*
 * Adds pay, login and share entry points; each passes its own name and a MainHandler code to
 * sendMessage.
 */
package com.lanveria.made.event;

import com.lanveria.event.BaseLuaEvent;
import com.lanveria.handler.MainHandler;

public class MainLuaEvent extends BaseLuaEvent {
	public static void LanveriaPay() {
		sendMessage("LanveriaPay", MainHandler.HANDLER_LANVERIA_PAY);
	}
	
	public static void WeiXinLogin() {
		sendMessage("WeiXinLogin", MainHandler.HANDLER_WEIXIN_LOGIN);
	}
	
	public static void GameShare() {
		sendMessage("GameShare", MainHandler.HANDLER_GAME_SHARE);
	}
}
