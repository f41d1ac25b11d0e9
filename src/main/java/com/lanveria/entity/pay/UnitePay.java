/*
 * Shows the outcome of a payment screen and takes payment requests as JSON strings that are logged
 * and parsed. A single lazily created instance serves all callers; init takes an activity but
 * keeps nothing.
 */
package com.lanveria.entity.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.application.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitePay {
	private static UnitePay instance = null;
	private static String TAG="UnitePay";
	
	public static UnitePay getInstance(){
		if(instance==null)
			instance = new UnitePay();
		return instance;
	}
	public void init(Activity mActivity){
		
	}
	
	public void onActivityResult(Intent data){
		// A null intent or one without extras is ignored, as is a missing pay_result value or any
		// value other than success, fail or cancel.
		if (data==null || (data.getExtras())==null) {
			return;
		}
		String paystr = data.getExtras().getString("pay_result");
		if(paystr!=null){
			 if (paystr.equalsIgnoreCase("success")) { 
				 // Matching is case-insensitive and each toast uses the long duration on the game
				 // activity.
				 Toast.makeText(GameActivity.mActivity, "支付成功！ ", Toast.LENGTH_LONG).show(); 
			 } else if (paystr.equalsIgnoreCase("fail")) { 
				 Toast.makeText(GameActivity.mActivity, "支付失败！ ", Toast.LENGTH_LONG).show(); 
			 } else if (paystr.equalsIgnoreCase("cancel")) { 
				 Toast.makeText(GameActivity.mActivity, "取消支付！ ", Toast.LENGTH_LONG).show(); 
			 }
		}
	}
	
	public void dispatchPay(String unitePayInfo){
		try {
			Log.i(TAG, "支付数据："+unitePayInfo);
			// Malformed JSON is caught here and only its stack trace is printed, so the caller
			// never sees the error.
			JSONObject payInfo = new JSONObject(unitePayInfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
