package com.lanveria.made.event;

import com.lanveria.event.BaseLuaEvent;

/**
 * Its codes, 102 to 104, lie outside those LuaEvent uses.
 */
public class MainLuaEvent extends BaseLuaEvent {
	public static void LanveriaPay() {
		sendMessage("LanveriaPay", 102);
	}
	
	public static void WeiXinLogin() {
		sendMessage("WeiXinLogin", 103);
	}
	
	public static void GameShare() {
		sendMessage("GameShare", 104);
	}
}
