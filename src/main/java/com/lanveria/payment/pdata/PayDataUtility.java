package com.lanveria.payment.pdata;

import android.util.Log;

/**
 * Logs the steps of the payments made in this run (step, pay mode, order id).
 */
public class PayDataUtility {
	private static final String TAG = PayDataUtility.class.getSimpleName();

	public static void addPayData(String step, String pmode, String orderId) {
		Log.i(TAG, step + " pmode:" + pmode + " order:" + orderId);
	}
}
