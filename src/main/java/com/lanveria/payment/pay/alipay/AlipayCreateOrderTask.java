/*
 * Alipay variant of the direct order-creation task. It sends pay mode 4, and its result is the
 * order id string itself, so the order callback gets just that id and getOrderId returns it
 * unchanged.
 */
package com.lanveria.payment.pay.alipay;

import android.content.Context;

import com.lanveria.payment.pay.common.DirectlyCreateOrderTask;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayCreateOrderTask extends DirectlyCreateOrderTask<String> {

	public AlipayCreateOrderTask(Context context,
			LanveriaOrderCreateCallback<String> orderCallback,
			LanveriaPayResultCallback payCallback) {
		super(context, orderCallback, payCallback);
	}

	@Override
	protected String getOrderId(String result) {
		return result;
	}

	@Override
	protected String getPmode() {
		// 4: Alipay channel
		return String.valueOf(4);
	}

	@Override
	protected String getResultFromJSON(int status, String orderId,
			JSONObject dataJSON) throws JSONException {
		return orderId;
	}
}
