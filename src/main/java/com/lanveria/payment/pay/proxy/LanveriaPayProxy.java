/*
 * Turns a payment request, given as a numeric type string plus a parameter map, into a call on one
 * operator's payment class. requestCommon hands off to requestPay, which parses the type, switches
 * on the code constants and calls one private request method. That method builds the operator
 * object with the stored Context and passes on the map and the result callback. The Alipay,
 * UnionPay and UnionCredit paths first run an order-creation task and start the payment only from
 * its callback. A type that does not parse, or matches no case, shows a Toast and returns without
 * ever calling the callback.
 */
package com.lanveria.payment.pay.proxy;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.pay.alipay.Alipay;
import com.lanveria.payment.pay.alipay.AlipayCreateOrderTask;
import com.lanveria.payment.pay.fmm.VoginManager;
import com.lanveria.payment.pay.huajian.HuaJian;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.liantongwo.LianTongPay;
import com.lanveria.payment.pay.mm.MM;
import com.lanveria.payment.pay.tianyikongjian.TianYiKongJian;
import com.lanveria.payment.pay.unioncredit.UnionCreditPayCreateOrderTask;
import com.lanveria.payment.pay.unioncredit.UnionCreditPayWrapper;
import com.lanveria.payment.pay.unionpay.UnionPayCreateOrderTask;
import com.lanveria.payment.pay.unionpay.UnionPayWrapper;
import com.lanveria.payment.pay.wechat.WeChatRequestor;
import com.lanveria.payment.pay.yidongjidi.YiDongJiDi;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

///////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Proxy to fire a payment request.
 */
///////////////////////////////////////////////////////////////////////////////////////////////////
public class LanveriaPayProxy {
	/**
	 * Tag for the Log.d calls in requestPay and requestMM.
	 */
	public static final String TAG = LanveriaPayProxy.class.getSimpleName();

	/* Payment operator codes. */
	public static final int PAY_SKYMOBI = 191; /* For Skymobi */
	/**
	 * Codes are matched in requestPay against Integer.parseInt of the type string; for example
	 * "195" selects requestFmm.
	 */
	public static final int PAY_FMM = 195; /* For FMM */
	public static final int PAY_YO = 165; /* For YO */
	public static final int PAY_LIAN_TONG = 109; /* For LianTong */
	public static final int PAY_TYPE_SMS_GENERICS = 0; /* SMS generics */
	public static final int PAY_TYPE_ALIPAY = 4; /* Alipay */
	public static final int PAY_TYPE_EHOO_PAY = 15; /* Ehoo pay */
	public static final int PAY_TYPE_UNION_PAY = 20; /* Union pay */
	public static final int PAY_TYPE_HUAJIAN_PAY = 28; /* Huajian pay */
	public static final int PAY_TYPE_MO9_PAY = 29; /* Mo9 pay */
	public static final int PAY_TYPE_YIDONGJIDI = 31; /* YiDongJiDi pay */
	public static final int PAY_TYPE_CHONGZHIKA = 30; 
	public static final int PAY_TYPE_HUAFUBAO = 35;
	public static final int PAY_TYPE_LIANDONGYOUSHI = 36;
	public static final int PAY_TYPE_TENPAY = 33;
	public static final int PAY_TYPE_TIANYIKONGJIAN = 117; /* TIANYIKONGJIAN pay */
	/**
	 * Shares its case with PAY_TYPE_ALIPAY, so both "-111" and "4" reach requestAlipay.
	 */
	public static final int PAY_TYPE_ALIPAY_DEFAULT = -111;
	public static final int PAY_TYPE_MM = 218;
	public static final int PAY_TYPE_WECHAT = 171;

	/**
	 * Reached by the type string "-1".
	 */
	public static final int PAY_TYPE_SANWANGHEYI = -1; /* SanWangHeYi pay */
	/* UnionCredit Pay */
	public static final int PAY_TYPE_UNION_CREDIT_PAY = 131;
	/* Common keys. */
	public final static String KEY_CP_CODE = "cpcode";
	/**
	 * The KEY_ constants are keys into paramMap; the Huajian and YiDongJiDi paths read their
	 * values through BUtility.decode.
	 */
	public final static String KEY_APP_CODE = "APPCODE";
	public final static String KEY_PACKAGE_ID = "PackageID";
	public final static String KEY_CP_ID = "cpid";
	public final static String KEY_APP_ID = "appid";
	public final static String KEY_SITE_ID = "sid";
	public final static String KEY_ORDER_ID = "order";
	/**
	 * Receiver number that the Huajian path joins with KEY_COMMAND_CODE.
	 */
	public final static String KEY_RCV_NUMBER = "telphone";
	public final static String KEY_PRODUCT_NAME = "desc";
	/* For mobile */
	public final static String KEY_PHONE = "phone";
	public final static String KEY_SIM = "sim";
	public final static String KEY_T = "t";
	public final static String KEY_GPS = "gps";
	/* For play card */
	public final static String KEY_PRODUCT_TYPE = "ptype";
	public final static String KEY_FEE_TYPE = "FeeType";
	public final static String KEY_SUM = "amt";
	public final static String KEY_IP = "ip";
	public final static String KEY_MID = "mid";
	public final static String KEY_SIG = "sig";
	/* Extra param. */
	public final static String KEY_APP_SECRET = "APSECRET";
	public final static String KEY_WO_APPID = "woAppid";
	public final static String KEY_CP_PARAM = "CPParam";
	public final static String KEY_APP_TIANYI_ID = "APPID";
	public final static String KEY_CPID = "CPID";
	public final static String KEY_FID = "FID";
	public final static String KEY_CONSUME_CODE = "ConsumeCode";
	public final static String KEY_CP_SERVICE_ID = "CPServiceID";
	public final static String KEY_CP_SIGN = "CPSign";
	/* For common use. */
	public final static String KEY_VAC_CODE = "vacCode";
	public final static String KEY_BUSINESS_CODE = "busiCode";
	public final static String KEY_COMMAND_CODE = "command";
	public final static String KEY_SWHY_KEYS = "keys";
	public final static String KEY_SITE_USER_ID = "sitemid";
	public final static String APP_FLASH_PAY_KEY = "APP_FLASH_PAY_KEY";
	public final static String KEY_SWHY_SOFTCODE = "softcode";
	public final static String KEY_APP_MM_ID = "appmmid";
	public final static String KEY_APP_MM_KEY = "appkey";
	public final static String KEY_MM_PAY_CODE = "paycode";
	
	/* The Proxy's environment. */
	private Context mContext;

	/**
	 * Constructor, mContext is necessary.
	 */
	public LanveriaPayProxy(Context context) {
		// Every operator object and every Toast in this class is built with this context, so it
		// must not be null.
		this.mContext = context;
	}

	/**
	 * Nothing happens when initAlipay returns false: no task runs and the callback is never
	 * called.
	 */
	private void requestAlipay(final HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		if (Alipay.newInstance(this.mContext).initAlipay()) {
			AlipayCreateOrderTask task = new AlipayCreateOrderTask(
					this.mContext, new LanveriaOrderCreateCallback<String>() {
						@Override
						public void onCallback(String response) {
							// A null order response ends this path without starting the payment.
							if (response == null) {
								return;
							}
							// The order-task response is passed as the first argument of
							// doLanveriaPayment, unlike the UnionPay and UnionCredit paths, which
							// pass it second.
							Alipay.newInstance(LanveriaPayProxy.this.mContext)
									.doLanveriaPayment(response, "", paramMap,
											callback);
						}
					}, callback);
			// The map goes to the task to create the order; the same map is passed again to
			// doLanveriaPayment once the response arrives.
			task.execute(paramMap);
		}
	}

	private void requestEhooPay(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {

	}

	private void requestHuafubaoPay(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {

	}

	private void requestHuajianPay(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		// Decoded receiver number and command, for example "1065" and "A1", give ext "1065 A1".
		String mobile = BUtility.decode(paramMap.get(KEY_RCV_NUMBER));
		String command = BUtility.decode(paramMap.get(KEY_COMMAND_CODE));
		BDebug.d("huajian", "rcvNumber:"+mobile+"    cmdCode:"+command);
		String ext = mobile + " " + command;
		HuaJian huajian = new HuaJian(mContext);
		huajian.doLanveriaPayment("", ext, paramMap, callback);
	}

	private void requestYiDongJiDiPay(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		// Seven decoded values are joined below with no separator, so their order here fixes the
		// command string.
		String feeType = BUtility.decode(paramMap.get(KEY_FEE_TYPE));
		String CPID = BUtility.decode(paramMap.get(KEY_CPID));
		String CPServiceID = BUtility.decode(paramMap.get(KEY_CP_SERVICE_ID));
		String ConsumeCode = BUtility.decode(paramMap.get(KEY_CONSUME_CODE));
		String FID = BUtility.decode(paramMap.get(KEY_FID));
		String PackageID = BUtility.decode(paramMap.get(KEY_PACKAGE_ID));
		String CPSign = BUtility.decode(paramMap.get(KEY_CP_SIGN));
		String CPParam = BUtility.decode(paramMap.get(KEY_CP_PARAM));
		BDebug.d("yidongjidi", "feeType:"+feeType+"    cpID:"+CPID+"    cpServiceID:"+CPServiceID+"    consumeCode:"+ConsumeCode
				+"    fID:"+FID+"    packageID:"+PackageID+"    cpSign:"+CPSign+"    cpParam:"+CPParam);
		// With values "a","b","c","d","e","f","g" the command is "abcdefg"; CPParam is only logged
		// and is not part of it.
		String command = feeType + CPID + CPServiceID + ConsumeCode + FID + PackageID + CPSign;
		YiDongJiDi yiDongJiDi = new YiDongJiDi(mContext);
		yiDongJiDi.doLanveriaPayment("", command, paramMap, callback);
	}

	private void requestMo9Pay(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {

	}

	/**
	 * The order-task response goes second to UnionPayWrapper.doLanveriaPayment, with an empty
	 * order id first.
	 */
	private void requestUnionPay(final HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		UnionPayCreateOrderTask task = new UnionPayCreateOrderTask(
				this.mContext, new LanveriaOrderCreateCallback<String>() {

					@Override
					public void onCallback(String response) {
						if (response == null) {
							return;
						}
						decodeOrderId(response);
						new UnionPayWrapper(LanveriaPayProxy.this.mContext)
								.doLanveriaPayment("", response, paramMap, callback);
					}

					// Returns the text of the first merchantOrderId element's first child; a
					// missing element or child throws inside the try, so the method returns null.
					private String decodeOrderId(String xmlStr) {
						String orderId = null;
						try {
							Document docResult = BUtility.parseXmlStrToDoc(xmlStr);

							NodeList orderIDNodeList = docResult
									.getElementsByTagName("merchantOrderId");
							Node orderIdNode = orderIDNodeList.item(0);
							NodeList orderIdChildren = orderIdNode.getChildNodes();
							Node orderIdText = orderIdChildren.item(0);
							orderId = orderIdText.getNodeValue();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return orderId;
					}
				}, callback);
		task.execute(paramMap);
	}

	/**
	 * Same pattern as UnionPay: the non-null order response goes second to
	 * UnionCreditPayWrapper.doLanveriaPayment.
	 */
	private void requestUnionCreditPay(final HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		UnionCreditPayCreateOrderTask task = new UnionCreditPayCreateOrderTask(
				mContext, new LanveriaOrderCreateCallback<String>() {

					@Override
					public void onCallback(String response) {
						if (response == null) {
							return;
						}
						new UnionCreditPayWrapper(mContext).doLanveriaPayment("",
								response, paramMap, callback);
					}
				}, callback);
		task.execute(paramMap);
	}

	private void requestTianYiKongJian(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		// Order id and response are both empty, so TianYiKongJian works from paramMap alone.
		TianYiKongJian tianYiKongJian = new TianYiKongJian(mContext);
		tianYiKongJian.doLanveriaPayment("", "", paramMap, callback);
	}

	private void requestMM(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		Log.d(TAG, "MM");
		// MM also gets empty order id and response strings and reads everything from paramMap.
		MM mm = new MM(mContext);
		mm.doLanveriaPayment("", "", paramMap, callback);
	}

	private void requestSanWangHeYi(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {

	}

	/**
	 * Request to pay if the param mode is String.
	 */
	public void requestCommon(String type, HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		// Public entry point; type must be a decimal integer string such as "171".
		this.requestPay(type, paramMap, callback);
	}

	/**
	 * Dispatches the payment request to the operator matching the given type.
	 */
	private void requestPay(String type, HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		// parseInt does no trimming, so "abc" or " 20" throws, shows the format-error Toast and
		// returns before the callback is touched.
		int payType = 0;
		try {
			payType = Integer.parseInt(type);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					mContext,
					BConstant.getParamFormatError(mContext, "paramFormatError"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Log.d(TAG, "type = " + payType);
		// Each case calls exactly one request method; codes without a case fall to the default
		// Toast.
		switch (payType) {
		case PAY_TYPE_SANWANGHEYI: {
			this.requestSanWangHeYi(paramMap, callback);
		}
			break;
		case PAY_TYPE_ALIPAY_DEFAULT:
		case PAY_TYPE_ALIPAY: {
			this.requestAlipay(paramMap, callback);
		}
			break;
		case PAY_TYPE_TIANYIKONGJIAN: {
			this.requestTianYiKongJian(paramMap, callback);
		}
			break;
		case PAY_TYPE_EHOO_PAY: {
			this.requestEhooPay(paramMap, callback);
		}
			break;
		case PAY_TYPE_UNION_PAY: {
			this.requestUnionPay(paramMap, callback);
		}
			break;
		case PAY_TYPE_HUAFUBAO:
			// Unlike its neighbours, this case has no braces, but it still ends with break.
			this.requestHuafubaoPay(paramMap, callback);
			break;
		case PAY_TYPE_HUAJIAN_PAY: {
			this.requestHuajianPay(paramMap, callback);
		}
			break;
		case PAY_TYPE_UNION_CREDIT_PAY: {
			requestUnionCreditPay(paramMap, callback);
		}
			break;
		case PAY_TYPE_MO9_PAY: {
			this.requestMo9Pay(paramMap, callback);
		}
			break;
		case PAY_TYPE_YIDONGJIDI: {
			this.requestYiDongJiDiPay(paramMap, callback);
		}
			break;
		case PAY_LIAN_TONG: {
			requestLianTong(paramMap, callback);
		}
			break;
		case PAY_TYPE_MM: {
			requestMM(paramMap, callback);
		}
			break;
		case PAY_TYPE_WECHAT: {
			requestWeChatPay(paramMap, callback);
		}
			break;
		case PAY_FMM: {
			requestFmm(paramMap, callback);
		}
			break;
		default:{
			// An unknown code such as "999" only shows the channel-error Toast; the callback is
			// not called.
			Toast.makeText(
					mContext,
					BConstant.getPaymentchannelError(mContext,
							"paymentchannelError"), Toast.LENGTH_SHORT).show();
		}
		
		}
	}

	/**
	 * To request the payment using WeChat.
	 */
	private void requestWeChatPay(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		// WeChatRequestor receives the context directly instead of through a constructor.
		WeChatRequestor requestor = new WeChatRequestor();
		requestor.requestPay(mContext, paramMap, callback);
	}

	/**
	 * To request the payment using Fmm SDK.
	 */
	private void requestFmm(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		// Fmm goes through a static VoginManager call, with no operator object built here.
		VoginManager.pay(mContext, paramMap, callback);
	}

	/**
	 * To request the payment using LianTong SDK.
	 */
	private void requestLianTong(HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		// LianTong uses a two-argument doLanveriaPayment, with no order id or response strings.
		LianTongPay liantong = new LianTongPay(mContext);
		liantong.doLanveriaPayment(paramMap, callback);
	}
}
