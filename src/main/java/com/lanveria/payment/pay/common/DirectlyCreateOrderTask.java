/*
 * Creates an order with one server request and reports the outcome without opening another page.
 * onPreExecute and onPostExecute log createOrder and finishOrder records around the base class's
 * dialog handling. doInBackground sends the GET request and parses the reply. Subclasses supply
 * the pay mode, how the result is built from the reply, and how the order id is read back from it.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.util.Log;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * （适用于下订单后无需跳转页面的支付）直接完成创单请求并处理创单结果
 */
public abstract class DirectlyCreateOrderTask<T> extends CreateOrderTask<T> {
	public static final String RESPONSE_KEY_CODE = "code";
	public static final String RESPONSE_KEY_RESULT = "result";
	public static final String MAP_KEY_RESULT = "result";
	// 返回结果
	public static final String RESULT_KEY_RET = "RET";
	public static final String RESULT_KEY_ORDER = "ORDER";

	/**
	 * Set only in onPostExecute, from the subclass's reading of the result.
	 */
	private String orderId;

	protected final LanveriaPayResultCallback mPayCallback;

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            上下文环境
	 */
	public DirectlyCreateOrderTask(Context context, LanveriaOrderCreateCallback<T> orderCallback,
			LanveriaPayResultCallback payCallback) {
		super(context, orderCallback);
		mPayCallback = payCallback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// No order id exists yet, so this record carries an empty one.
		PayDataUtility.addPayData("createOrder", getPmode(), "");
	}

	@Override
	protected void onPostExecute(T result) {
		// super runs first, so the dialog is already closed and the order callback has run before
		// the finishOrder record. If creation failed, getOrderId receives null.
		super.onPostExecute(result);
		orderId = getOrderId(result);
		PayDataUtility.addPayData("finishOrder", getPmode(), orderId);
	}

	@Override
	protected T doInBackground(HashMap<String, String>... params) {
		T result = null;
		// Only the first map is read; any extra maps passed to execute are ignored.
		HashMap<String, String> requestParams = params[0];

		final String amount = requestParams.get(PARAM_SUM);
		final String sid = requestParams.get(PARAM_SID);
		final String appId = requestParams.get(PARAM_APP_ID);
		// The pay mode comes from the subclass, not from the request map.
		final String payType = getPmode();
		final String productType = requestParams.get(PARAM_PRODUCT_TYPE);
		final String siteMid = requestParams.get(PARAM_SITE_USER_ID);

		// 拼接参数
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(PARAM_SID, sid);
		paramMap.put(PARAM_APP_ID, appId);
		paramMap.put(PARAM_SITE_USER_ID, siteMid);
		paramMap.put(PARAM_PAY_TYPE, payType);
		paramMap.put(PARAM_SUM, amount);
		paramMap.put(PARAM_PRODUCT_TYPE, productType);
		paramMap.put("mid", requestParams.get("mid"));
		paramMap.put("productId", requestParams.get("productId"));
		// The device IMSI is added to every create request.
		paramMap.put("imsi", BUtility.getImsi(mContext));

		// The host is looked up from the request map and joined with payment/create; the reply
		// text comes back under the "result" key.
		HashMap<String, Object> resultData = BHttpRequest.requestNewGet(mContext, BConstant.getPayApiCnHost(mContext,
				"payNewHost", requestParams)
				+ "payment/create", paramMap);
		String response = (String) resultData.get(MAP_KEY_RESULT);
		Log.d(TAG, "result = " + response);
		try {
			JSONObject responseJSON = new JSONObject(response);
			int code = responseJSON.getInt(RESPONSE_KEY_CODE);
			Log.d(TAG, "code = " + code);
			// Example: {"code":200,"result":{"RET":0,"ORDER":"A1"}} passes every check and yields
			// an order. RET 1, a blank ORDER or any code other than 200 leaves the result null.
			if (code == 200) {
				JSONObject resultJSON = responseJSON.getJSONObject(RESPONSE_KEY_RESULT);
				String orderId = resultJSON.getString(RESULT_KEY_ORDER);
				int payResultStatus = resultJSON.getInt(RESULT_KEY_RET);
				if (payResultStatus == 0 && orderId != null && orderId.trim().length() > 0) {
					if (mPayCallback != null) {
						HashMap<String, Object> myReturnMap = new HashMap<String, Object>();
						HashMap<String, String> myParameterMap = BConstant.getParameterMap();
						if (myParameterMap != null) {
							// Global parameters go in first, so keys from the reply JSON overwrite
							// them when both share a key.
							myReturnMap.putAll(myParameterMap);
						}
						HashMap<String, Object> orderIdMap = BUtility.jsonToMap(resultJSON.toString());
						if (orderIdMap != null) {
							myReturnMap.putAll(orderIdMap);
						}
						// The pay callback hears about the order on the background thread. This
						// happens before the subclass builds the result and before onPostExecute
						// runs.
						mPayCallback.onOrderCreated(orderId, payType, myReturnMap);
					}
					result = getResultFromJSON(payResultStatus, orderId, resultJSON);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key stops parsing here and null is returned, which the
			// base class reports as a connection failure.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从创单MAP中获取订单号
	 * 
	 * @param result
	 *            创单结果MAP
	 * @return 订单号
	 */
	protected abstract String getOrderId(T result);

	/**
	 * 获取支付方式
	 * 
	 * @return 支付方式
	 */
	protected abstract String getPmode();

	/**
	 * 从创单返回结构中获取订单信息
	 * 
	 * @param status
	 *            创单请求返回状态
	 * @param orderId
	 *            订单号
	 * @param dataJSON
	 *            创单返回JSON数据
	 * @return 订单信息
	 */
	protected abstract T getResultFromJSON(int status, String orderId, JSONObject dataJSON) throws JSONException;
}
