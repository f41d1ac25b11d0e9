/*
 * Payment plugin. It builds a signed order string, runs the blocking PayTask.pay call on a new
 * thread, and posts the raw result to a Handler that turns it into a MutiPay result for the
 * listener. init must run first to load partner, seller and keys from the properties. pay stores
 * its listener in a field, so overlapping payments all report to the most recent one. Login and
 * logout only log, and ownPay reports true.
 */
package com.lanveria.muti.plugins;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.ali.PayResult;
import com.lanveria.muti.plugins.ali.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPlugin extends BasePlugin {
	private static final String TAG = AliPlugin.class.getName();
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	// 商户PID
	private String partner;
	// 商户收款账号
	private String seller;
	// 商户私有的RSA密钥
	private String rsaPrivate;
	// 支付宝公钥
	@SuppressWarnings("unused")
	private String rsaPublic;
	
	private IResultListener listener;

	/**
	 * The Handler uses the Looper of the thread that constructs the plugin, so results reach the
	 * listener on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			@SuppressWarnings("unused")
			String resultInfo = (String) msg.obj;
			// If no listener has been stored, the message is dropped.
			if(listener != null){
				// Starts as a failure with this plugin's pay id. Any status other than those
				// handled below keeps this default.
				IResultListener.Result result = new IResultListener.Result("MutiPay", getPayId(), false, "支付失败");
				try {
					switch (msg.what) {
					case SDK_PAY_FLAG:
						PayResult payResult = new PayResult((String) msg.obj);
						// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
						String payResultInfo = payResult.getResult();
						String resultStatus = payResult.getResultStatus();
						// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
						if (TextUtils.equals(resultStatus, "9000")) {
							result.setSuccess(true);
							result.setMessage("支付成功");
						} else {
							// 判断resultStatus 为非“9000”则代表可能支付失败
							// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
							if (TextUtils.equals(resultStatus, "8000")) {
								result.setMessage("支付结果确认中");

							} else if(TextUtils.equals(resultStatus, "6001")){
								// Cancel is flagged apart from success, so a cancelled payment
								// ends with success=false and cancel=true.
								result.setCancel(true);
								result.setMessage("取消支付");
							}
							// 其他值保持默认的支付失败结果
						}
						break;
					// Only the message text changes here, and success stays false.
					case SDK_CHECK_FLAG:
						result.setMessage("检查结果为：" + msg.obj);
						break;
					default:
						break;
					}
					listener.onResult(result);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onResult(result);
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	
	public AliPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
		super(manager, pluginId, loginId, payId);
	}
	
	@Override
	public void login(JSONObject data, IResultListener listener) throws JSONException {
		Log.d(TAG, "login");
	}
	
	@Override
	public void logout(JSONObject data, IResultListener listener) throws JSONException {
		Log.d(TAG, "logout");
	}
	
	@Override
	public void pay(JSONObject data, final IResultListener listener) throws JSONException {
		Log.d(TAG, "pay");
		// Held in a field so the Handler callback can reach it. A later pay call replaces it.
		this.listener = listener;
		
		// getString throws JSONException if any of these keys is missing, which happens before any
		// thread starts.
		String productName = data.getString("productName");
		String desc = data.getString("desc");
		String orderId = data.getString("ORDER");
		String pamount = data.getString("PAMOUNT");
		String notifyUrl = data.getString("NOTIFY_URL");
		
		StringBuilder orderInfoSb = new StringBuilder();
		// The order of these fields is exactly the string that gets signed. sign and sign_type are
		// appended only after signing, so they are not part of the signed content.
		orderInfoSb.append("partner=\"" + partner + "\"");
		orderInfoSb.append("&seller_id=\"" + seller + "\"");
		orderInfoSb.append("&out_trade_no=\"" + orderId + "\"");
		orderInfoSb.append("&subject=\"" + productName + "\"");
		orderInfoSb.append("&body=\"" + desc + "\"");
		orderInfoSb.append("&total_fee=\"" + pamount + "\"");
		orderInfoSb.append("&notify_url=\"" + notifyUrl + "\"");
		
		
		// 服务接口名称， 固定值
		orderInfoSb.append("&service=\"mobile.securitypay.pay\"");
		
		// 支付类型， 固定值
		orderInfoSb.append("&payment_type=\"1\"");
		
		// 参数编码， 固定值
		orderInfoSb.append("&_input_charset=\"utf-8\"");
		
		// 设置未付款交易的超时时间为30分钟
		orderInfoSb.append("&it_b_pay=\"30m\"");
		// Signs with rsaPrivate from init, which is null if init has not run.
		String sign = sign(orderInfoSb.toString());
		// Only the signature is URL-encoded. If encoding failed, the raw signature would be kept.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 完整的符合支付宝参数规范的订单信息
		orderInfoSb.append("&sign=\"" + sign + "\"");
		orderInfoSb.append("&sign_type=\"RSA\"");
		final String payStr = orderInfoSb.toString();
		System.out.println("payStr = " + payStr);
		// pay(payStr, true) blocks until the SDK returns, so it runs off the calling thread and
		// its result goes back through handler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payStr, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// A new thread is started for each payment, and nothing joins or cancels it.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 *	支付宝签名
	 * @param content
	 * @return
	 */
	public String sign(String content) {
		return SignUtils.sign(content, rsaPrivate);
	}
	
	/**
	 * Missing properties leave their fields null while init still returns true.
	 */
	@Override
	public boolean init(Context context, Properties prop) {
		partner  = prop.getProperty("partner");
		seller  = prop.getProperty("seller");
		rsaPrivate  = prop.getProperty("rsaPrivate");
		rsaPublic  = prop.getProperty("rsaPublic");
		
		return true;
	}
	
	@Override
	public boolean ownPay() {
		return true;
	}

	
}
