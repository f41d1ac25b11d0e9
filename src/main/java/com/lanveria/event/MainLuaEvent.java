/*
 * Static entry points for pay, login, share and web pay. Each passes a MainHandler key and its
 * matching message code to the inherited sendMessage.
 */
package com.lanveria.event;

import com.lanveria.handler.MainHandler;

public class MainLuaEvent extends BaseLuaEvent{
	public static void LanveriaPay(){
		sendMessage(MainHandler.kLanveriaPay, MainHandler.HANDLER_LANVERIA_PAY);
	}
	
	public static void WeiXinLogin(){
		sendMessage(MainHandler.kWeiXinLogin, MainHandler.HANDLER_WEIXIN_LOGIN);
	}
	
	public static void GameShare(){
		sendMessage(MainHandler.kGameShare, MainHandler.HANDLER_GAME_SHARE);
	}
	
	public static void AliWebPay(){
		sendMessage(MainHandler.kAliWebPay, MainHandler.HANDLER_ALI_WEB_PAY);
	}
}
