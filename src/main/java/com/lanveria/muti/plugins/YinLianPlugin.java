/*
 * Hands a payment to the UnionPay SDK and turns the result it sends back into an
 * IResultListener.Result for the caller. pay() stores the caller's listener, reads the transaction
 * number "tn" and starts PayActivity through UPPayAssistEx.startPayByJAR. The SDK's answer arrives
 * later in onActivityResult, which reads "pay_result" and reports to the stored listener. login,
 * logout and init do nothing beyond logging or returning true.
 */
package com.lanveria.muti.plugins;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class YinLianPlugin extends BasePlugin {
	private static final String TAG = YinLianPlugin.class.getName();
	/**
	 * Passed unchanged as the mode argument of every startPayByJAR call.
	 */
	public static final String serverMode = "00";
	private IResultListener listener = null;

	public YinLianPlugin(BaseManager manager, int pluginId,
			int loginId, int payId) {
		super(manager, pluginId, loginId, payId);
	}

	@Override
	public void login(JSONObject ext, IResultListener listener)
			throws JSONException {
		Log.d(TAG, "login");
	}

	@Override
	public void logout(JSONObject ext, IResultListener listener)
			throws JSONException {
		Log.d(TAG, "logout");
	}

	@Override
	public boolean ownPay() {
		return true;
	}

	@Override
	public void pay(JSONObject payParams, IResultListener listener)
			throws JSONException {
		Log.d(TAG, "pay");
		// Kept in a field because the result arrives later in onActivityResult; a second pay()
		// before then replaces the first listener.
		this.listener = listener;
		// getString throws JSONException when "tn" is absent, so the SDK is never started without
		// a transaction number.
		String uppay_tn = payParams.getString("tn");
		// throws if the amount is missing
		payParams.getString("PAMOUNT");
		UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null,
				uppay_tn, serverMode);
	}

	@Override
	public boolean init(Context context, Properties platSecretKeys) {

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		// With no stored listener or no extras in the intent, nothing is reported at all.
		if(listener != null && intent != null && intent.getExtras() != null) {
			String str = intent.getExtras().getString("pay_result");  
			if (str != null) {
				// Starts as a failure, so any pay_result other than success, fail or cancel
				// (compared ignoring case) is still reported as "支付失败".
				IResultListener.Result result = new IResultListener.Result("MutiPay", getPayId(), false, "支付失败");

				if (str.equalsIgnoreCase("success")) {
					// 支付成功！
					result.setSuccess(true);
					result.setMessage("支付成功");
				} else if (str.equalsIgnoreCase("fail")) {
					// 支付失败！
					result.setMessage("支付失败");
				} else if (str.equalsIgnoreCase("cancel")) {
					// 交易取消
					result.setCancel(true);
					result.setMessage("支付取消");
				}
				listener.onResult(result);
			}
		}
	}
}
