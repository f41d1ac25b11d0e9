package com.lanveria.payment.pdata;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the steps of the payments made in this run (step, pay mode, order id).
 */
public class PayDataUtility {
	private static final String TAG = PayDataUtility.class.getSimpleName();

	private static final List<String[]> payData = new ArrayList<String[]>();

	public static synchronized void addPayData(String step, String pmode, String orderId) {
		Log.i(TAG, step + " pmode:" + pmode + " order:" + orderId);
		payData.add(new String[] { step, pmode, orderId });
	}
}
