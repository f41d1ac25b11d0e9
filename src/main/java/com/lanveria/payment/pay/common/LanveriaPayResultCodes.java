/*
 * Status values a payment reports: success, generic failure, SMS order-creation failure and
 * page-load failure.
 */
package com.lanveria.payment.pay.common;

public enum LanveriaPayResultCodes {
	// 成功
	STATUS_SUCCESS,
	//失败
	STATUS_FAILURE,
	/**
	 * 短信支付创建订单失败
	 */
	STATUS_SMS_CREATE_ORDER_FAILED,
	/**
	 * 页面加载失败
	 */
	STATUS_LOADING_FAILED;
	
}
