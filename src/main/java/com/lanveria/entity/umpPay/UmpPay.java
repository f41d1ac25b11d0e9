/*
 * Sends a billing text message to the number and with the text given in a JSON string; this class
 * is a single shared instance.
 */
package com.lanveria.entity.umpPay;

import android.telephony.SmsManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 洛玛短信支付：按参数发出计费短信
 */
public class UmpPay {
	private static UmpPay instance = null;

	private UmpPay() {
	}

	public static UmpPay getInstance() {
		// Created on the first call.
		if (instance == null)
			instance = new UmpPay();
		return instance;
	}

	/**
	 * data is {"number":..., "content":...}: the SMS with that text goes to that number.
	 */
	public void smsPay(String data) {
		try {
			JSONObject json = new JSONObject(data);
			String number = json.getString("number");
			String content = json.getString("content");
			Log.d("UmpPay", "sms to " + number);
			// No sent or delivery intents are passed, so whether the message was sent is not
			// reported back. JSON errors are only logged.
			SmsManager.getDefault().sendTextMessage(number, null, content, null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
