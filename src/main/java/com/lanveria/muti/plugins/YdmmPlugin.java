/*
 * Wraps a carrier purchase SDK for in-app payment. init reads appId, appKey, skin and
 * comma-separated price and pay-code lists from properties. onCreate needs the skin that init set;
 * it configures and initialises the Purchase singleton with the shared purchaseListener. pay looks
 * up a pay code and places an order, and onBillingFinish maps the SDK's result code onto a Result
 * for the listener stored by the last pay. Login and logout do nothing.
 */
package com.lanveria.muti.plugins;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanveria.application.ConstantValue;
import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.secneo.mmb.Helper;

import java.util.HashMap;
import java.util.Properties;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class YdmmPlugin extends BasePlugin{
	private Purchase mmPurchase;
	private IResultListener mIResultListener;
	private String appId = null;
	private String appKey = null;
	private String skin = null;
	/**
	 * Filled only when limit or diamondPcode is non-empty; otherwise it stays null.
	 */
	private HashMap<String, String> diamondPcodeMap = null; // map to pay code of diamond product

	private static final int SKIN_ONE = 1;
	private static final int SKIN_TWO = 2;
	private static final int SKIN_THREE = 3;

	public YdmmPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
		super(manager, pluginId, loginId, payId);

		// Created here so initPcodeData, run from init, has a map to fill.
		pcodeMap = new HashMap<String, String>();
		
		setSimType(ConstantValue.CHINAMOBIL);
	}
	
	@Override
	public void onApplicationCreate(Application app) {
		super.onApplicationCreate(app);
		System.out.println("MM插件安装初始化");
		Helper.install(app);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int skinId;
		// parseInt throws if skin is null or not a number, so the Purchase setup below never runs.
		skinId = Integer.parseInt(skin);
		// Values 1 to 3 map to constants of the same value; any other number reaches setAppInfo
		// unchanged.
		switch (skinId) {
		case 1:
			skinId = SKIN_ONE;
			break;
		case 2:
			skinId = SKIN_TWO;
			break;
		case 3:
			skinId = SKIN_THREE;
			break;

		default:
			break;
		}
		
		// Any exception during SDK setup is printed and not rethrown.
		try {
			mmPurchase = Purchase.getInstance();
			mmPurchase.setAppInfo(appId, appKey, skinId);
			mmPurchase.init(mActivity, purchaseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void login(JSONObject data, IResultListener listener) throws JSONException {
		
	}

	@Override
	public void logout(JSONObject data, IResultListener listener) throws JSONException {
		
	}

	@Override
	public void pay(JSONObject data, IResultListener listener) throws JSONException {
		mIResultListener = listener;
		
		String ORDER = data.getString("ORDER");
		String PAMOUNT = data.getString("PAMOUNT");
		// productType "0" (the default) uses pcodeMap and "1" uses diamondPcodeMap; any other
		// value leaves pcode empty.
		String productType = data.optString("productType", "0"); // productType:0 普通商品; 1 钻石
		String pcode = "";
		
		if (productType.equals("0")) {
			// An explicit collingcode in the data wins, then collidecode, then the map entry keyed
			// by PAMOUNT; for example PAMOUNT "6" with limit "6,12" and pcode "A,B" gives "A".
			pcode = data.optString("collingcode", data.optString("collidecode", pcodeMap.get(PAMOUNT)));
		} else if (productType.equals("1")) {
			pcode = data.optString("collingcode", data.optString("collidecode", diamondPcodeMap.get(PAMOUNT)));
		}
		
		if("".equals(ORDER) || "".equals(pcode)) System.out.println("MM支付参数错误");
		try {
			// Orders quantity 1; the result arrives in purchaseListener.onBillingFinish.
			mmPurchase.order(mActivity, pcode, 1, ORDER, true, purchaseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnPurchaseListener purchaseListener = new OnPurchaseListener() {
		@Override
		public void onAfterApply() {
		}

		@Override
		public void onAfterDownload() {
		}

		@Override
		public void onBeforeApply() {
		}

		@Override
		public void onBeforeDownload() {
		}

		@Override
		public void onBillingFinish(String code, HashMap<String, Object> info) {
			IResultListener.Result result = new IResultListener.Result("MutiPay", getPayId(), false, "支付失败");

			System.out.println("code:" + code);
			// These three codes count as success and 1090005 as a cancel that stays unsuccessful;
			// anything else is a failure. Each branch calls the listener stored by pay.
			if (code.equals("1030000") || code.equals("1020000") || code.equals("1090003")) {
				result.setSuccess(true);
				result.setMessage("支付请求发送成功");

				mIResultListener.onResult(result);
			} else if (code.equals("1090005")) {
				result.setMessage("支付取消");
				mIResultListener.onResult(result);
			} else {
				result.setMessage("支付失败");
				mIResultListener.onResult(result);
			}
		}

		@Override
		public void onInitFinish(String code) {
		}

		@Override
		public void onQueryFinish(String code, HashMap<String, Object> info) {
		}

		@Override
		public void onUnsubscribeFinish(String code) {
		}
	};

	private void initDiamondPcodeData(String limitStr, String diamondPcodeStr) {
		// Price list and code list are split on commas and paired by index: limit "6,12" with
		// codes "A,B" maps 6 to A and 12 to B, while an empty code string maps every price to "".
		if (!limitStr.equals("") || !diamondPcodeStr.equals("")) {
			diamondPcodeMap = new HashMap<String, String>();

			String[] temLimitArr = limitStr.split(",");
			String[] temPcodeArr = diamondPcodeStr.split(",");

			if (diamondPcodeStr.equals("")) {
				for (int i = 0; i < temLimitArr.length; i++) {
					diamondPcodeMap.put(temLimitArr[i], "");
				}
			} else {
				for (int i = 0; i < temLimitArr.length; i++) {
					diamondPcodeMap.put(temLimitArr[i], temPcodeArr[i]);
				}
			}
		}
	}

	/**
	 * Same pairing as initDiamondPcodeData, but into the pcodeMap made by the constructor, which
	 * is not recreated here.
	 */
	private void initPcodeData(String limitStr, String pcodeStr) {

		if (!limitStr.equals("") || !pcodeStr.equals("")) {

			String[] temLimitArr = limitStr.split(",");
			String[] temPcodeArr = pcodeStr.split(",");

			if (pcodeStr.equals("")) {
				for (int i = 0; i < temLimitArr.length; i++) {
					pcodeMap.put(temLimitArr[i], "");
				}
			} else {
				for (int i = 0; i < temLimitArr.length; i++) {
					pcodeMap.put(temLimitArr[i], temPcodeArr[i]);
				}
			}
		}
	}
	
	@Override
	public boolean init(Context context, Properties prop) {
		appId = prop.getProperty("appId");
		appKey = prop.getProperty("appKey");
		skin = prop.getProperty("skin");
		
		// Missing keys default to empty, and both maps use the same price list as their keys.
		String limit = prop.getProperty("limit", "");
		String pcode = prop.getProperty("pcode", "");
		String diamondPcode = prop.getProperty("diamondPcode", "");
		initPcodeData(limit, pcode);
		initDiamondPcodeData(limit, diamondPcode);
		
		System.out.println("appId = " + appId + ", limit = " + limit + ", pcode = " + pcode);
		return true;
	}

	@Override
	public boolean ownPay() {
		return true;
	}
}
