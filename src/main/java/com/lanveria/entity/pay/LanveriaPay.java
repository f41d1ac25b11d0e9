/*
 * Turns a JSON string of payment parameters into a string map, then starts either a regular or an
 * SMS payment through LanveriaPayUtil depending on isSmsPay. getPayMap must run first because the
 * callbacks read mParameterMap and sceneId. When an order is created, the order id, pay mode and
 * parameters go back to Lua as an "OrderCallback" event. If the SMS payment reports failure and
 * the scene id is 5, the same parameters are paid again through the regular path.
 */
package com.lanveria.entity.pay;

import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.application.GameActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.LanveriaPayUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LanveriaPay {
	/**
	 * Replaced on every pay call; sendOrderToLua later adds order_id, pmode and possibly sitemid
	 * to it.
	 */
	private HashMap<String, String> mParameterMap = new HashMap<String, String>();
	private static final String NEW_PAYMENT_HOST = "https://payapi.example/";
	/**
	 * 0 selects regular payment, anything else SMS; if parsing stops before isSmsPay, the previous
	 * call's value remains.
	 */
	private int isSmsPay = 0;
	private static final int MARKET_SCENE_ID = 5;
	private int sceneId = MARKET_SCENE_ID;

	public void pay(String payParmas) {
		mParameterMap = getPayMap(payParmas);
		// Only onOrderCreated forwards anything to Lua; failure and success are not reported from
		// this callback.
		LanveriaPayResultCallback boyaapayResultCallback = new LanveriaPayResultCallback() {

			@Override
			public void onOrderCreated(String orderid, String pmode, HashMap<? , ?> map) {
				System.out.println("订单号：" + orderid);
				sendOrderToLua(orderid, pmode, map);

			}

			@Override
			public void onFailure(LanveriaPayResultCodes code, String msg) {
				
			}

			@Override
			public void onSuccess(LanveriaPayResultCodes code, String msg) {
				
			}
		};
		LanveriaPayResultCallback smsPayResultCallback = new LanveriaPayResultCallback() {

			@Override
			public void onOrderCreated(String orderid, String pmode,HashMap<? , ?> map) {
				sendOrderToLua(orderid, pmode, map);
			}

			@Override
			public void onFailure(LanveriaPayResultCodes code, String msg) {

				// Example: scene_id "5" with isSmsPay 1 means an SMS failure retries via regular
				// pay with the same map.
				if(sceneId == MARKET_SCENE_ID){
					LanveriaPayUtil.pay(GameActivity.mActivity, mParameterMap,boyaapayResultCallback);
				}
			}

			@Override
			public void onSuccess(LanveriaPayResultCodes code, String msg) {
				Log.i("PaySms", "code:"+code+"msg:"+msg);

			}
		};
		if(isSmsPay == 0){
			LanveriaPayUtil.pay(GameActivity.mActivity, mParameterMap,boyaapayResultCallback);	
		}else{
			LanveriaPayUtil.paySms(GameActivity.mActivity, mParameterMap,smsPayResultCallback);
		}
	}

	/**
	 * Every field defaults to "". On a JSONException, keys read before the failing one keep their
	 * values and the rest stay empty. Example: a missing "party_type" leaves it and every later
	 * field blank. A non-numeric scene_id throws NumberFormatException, which this catch does not
	 * handle.
	 */
	private HashMap<String, String> getPayMap(String payJson) {
		HashMap<String, String> map = new HashMap<String, String>();
		String amt = "";
		String sid = "";
		String ptype = "";
		String appid = "";
		String sitemid = "";
		String mid = "";
		String desc = "";
		String flow = "";
		String gameVersion = "";
		String orientation = "";
		String payCnHost = "";
		String sceneIdText = "";
		String party_type = "";//情景化增加
		String party_level = "";//情景化增加
		String basechip = "";
		String pcoins = "";//情景化额外信息增加
		String pchips = "";//情景化额外信息增加
		String currency_type = "";//情景化额外信息增加
		String currency_num = "";//情景化额外信息增加
		String bankrupt = "";//情景化额外信息增加
		
		 try {
	            JSONObject json = new JSONObject(payJson);
	            amt = json.getString("amt");
	            sid = json.getString("sid");
	            ptype = json.getString("ptype");
	            appid = json.getString("appid");
	            sitemid = json.getString("sitemid");
	            mid = json.getString("mid");
	            desc = json.getString("desc");
	            gameVersion = json.getString("gameVersion");
	            orientation = json.getString("orientation");
	            payCnHost = json.getString("payCnHost");
				flow = json.getString("flow");
				sceneIdText = json.getString("scene_id");
				// Read before sceneId and the party fields, so a missing later key does not undo
				// it.
				isSmsPay = json.getInt("isSmsPay");
				this.sceneId = Integer.parseInt(sceneIdText);
				party_type = json.getString("party_type");
				party_level = json.getString("party_level");
				basechip = json.getString("basechip");
				bankrupt = json.getString("bankrupt");
				pcoins = json.getString("pcoins");
				pchips = json.getString("pchips");
				currency_type = json.getString("currency_type");
				currency_num = json.getString("currency_num");

				Log.i("PAYING", "支付金额:" + amt);
				Log.i("PAYING", "支付中心平台ID:" + sid);
				Log.i("PAYING", "支付中心应用ID:" + appid);
				Log.i("PAYING", "商品类型:" + ptype);
				Log.i("PAYING", "用户平台ID:" + sitemid);
				Log.i("PAYING", "商品名称:" + desc);
		 } catch (JSONException e) {
	            Log.e("ERROR", " pay params error !");
	     }
		
		// All keys are always put, so consumers see empty strings rather than absent keys after a
		// parse failure.
		map.put("amt", amt);//支付金额
		map.put("sid", sid);//平台ID
		map.put("ptype", ptype);
		map.put("appid", appid);
		map.put("sitemid", sitemid);
		map.put("mid", mid);
		map.put("desc", desc);
		map.put("gameVersion", gameVersion);
		map.put("orientation", orientation);
		map.put("flow", flow);
		map.put("scene_id", sceneIdText);
		map.put("party_type", party_type);
		map.put("party_level", party_level);
		map.put("basechip", basechip);
		map.put("bankrupt", bankrupt);
		map.put("pcoins", pcoins);
		map.put("pchips", pchips);
		map.put("currency_type", currency_type);
		map.put("currency_num", currency_num);
		// An empty or unread payCnHost falls back to the built-in payment host.
		map.put(
				"payCnHost",
				(payCnHost == null || "".equals(payCnHost)) ? NEW_PAYMENT_HOST
						: payCnHost);
		return map;
	}
	
	private boolean isValidString(String str) {
		boolean b = true;
		if (str == null || "".equals(str)) {
			b = false;
		}
		return b;
	}

	
	/**
	 * Requires map to be non-null with a String (or null) sitemid. A non-empty sitemid from the
	 * order overrides the one sent by Lua.
	 */
	private void sendOrderToLua(String orderId, String payMode,HashMap<? , ?> map){
		System.out.println("订单号：" + orderId);
		if (mParameterMap != null) {
			mParameterMap.put("order_id",orderId);
			mParameterMap.put("pmode", payMode);
			String sitemid = (String) map.get("sitemid");
			if (this.isValidString(sitemid)) {
				mParameterMap.put("sitemid", sitemid);
			}
			// Serialized on the calling thread, so the Lua thread gets a snapshot of the map at
			// this point.
			final String jsonStr = new JsonUtil(mParameterMap).toString();
			GameActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					System.out.println("支付场景数据" + jsonStr);
					HandMachine.getHandMachine().luaCallEvent("OrderCallback",jsonStr);
				}
			});
		}
	}
}
