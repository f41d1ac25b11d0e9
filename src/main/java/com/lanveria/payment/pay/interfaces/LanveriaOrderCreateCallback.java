package com.lanveria.payment.pay.interfaces;

/**
 * Hears the end of an order request.
 * 
 * @param <T>
 *            解析结果, null when no order was created
 */
public interface LanveriaOrderCreateCallback<T> {

	public void onCallback(T result);
}
