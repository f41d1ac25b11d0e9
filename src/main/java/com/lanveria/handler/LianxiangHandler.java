/*
 * Defines message codes 1301–1305 and the string keys that LianxiangLuaEvent pairs with them, plus
 * a static token shared by all instances. The handler adds no behavior beyond the AppHandler
 * constructor.
 */
package com.lanveria.handler;

import com.lanveria.application.AppHandler;
import com.lanveria.application.GameActivity;

public class LianxiangHandler extends AppHandler{
	public static final int MSG_LOGIN_AUTO_ONEKEY = 1301;
	public static final int HANDLER_LIANXIANG_LOGIN = 1302;
	public static final int HANDLER_LIANXIANG_CHANGE = 1303;
	public static final int HANDLER_LIANXIANG_PAY = 1304;
	public static final int HANDLER_LIANXIANG_PREDATA = 1305;
	
	public static String kLianxiangLogin = "LianxiangLogin";
	public static String kLianxiangChange = "LianxiangChange";
	private static String kUserLogout = "UserLogout";
	public static String kLianxiangPay = "LianxiangPay";
	public static String kPreGettingData = "PreGettingData";
	
	/**
	 * Static and initially null; nothing in this class assigns it.
	 */
	public static String token = null;

	public LianxiangHandler(GameActivity mActivity) {
		super(mActivity);
	}

}
