/*
 * Static entry points, one per action, each passing a string key and the matching message code
 * from LianxiangHandler to the inherited sendMessage. Each key must stay paired with its code as
 * defined there.
 */
package com.lanveria.event;

import com.lanveria.handler.LianxiangHandler;

public class LianxiangLuaEvent extends BaseLuaEvent{
	
	public static void LianxiangLogin(){
		sendMessage(LianxiangHandler.kLianxiangLogin, LianxiangHandler.HANDLER_LIANXIANG_LOGIN);
	}
	
	public static void LianxiangChange(){
		sendMessage(LianxiangHandler.kLianxiangChange, LianxiangHandler.HANDLER_LIANXIANG_CHANGE);
	}
	
	public static void LianxiangPay(){
		sendMessage(LianxiangHandler.kLianxiangPay, LianxiangHandler.HANDLER_LIANXIANG_PAY);
	}
	
	public static void PreGettingData(){
		sendMessage(LianxiangHandler.kPreGettingData, LianxiangHandler.HANDLER_LIANXIANG_PREDATA);
	}

}
