package com.lanveria.payment.pay.interfaces;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

import java.util.HashMap;

/**
 * Hears how a payment goes: the created order, a failure, a success.
 */
public interface LanveriaPayResultCallback {

	/**
	 * The pay centre created an order.
	 * 
	 * @param orderid
	 *            订单号
	 * @param pmode
	 *            支付方式
	 * @param map
	 *            the pay's parameters with the pay centre's answer merged in
	 */
	public void onOrderCreated(String orderid, String pmode, HashMap<?, ?> map);

	public void onFailure(LanveriaPayResultCodes code, String msg);

	public void onSuccess(LanveriaPayResultCodes code, String msg);
}
