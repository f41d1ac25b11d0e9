/*
 * Base AsyncTask for creating a payment order. It shows a loading dialog before the request;
 * afterwards it closes the dialog and hands the parsed result to the order callback. Its own
 * doInBackground returns null, so subclasses must supply the actual request and parsing.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BProgressDialogUtil;

import java.util.HashMap;

/**
 * @param <T>
 *            解析结果
 */
public class CreateOrderTask<T> extends AsyncTask<HashMap<String, String>, Integer, T> {
	public static final String TAG = CreateOrderTask.class.getSimpleName();

	/**
	 * Request map keys that subclasses read from the caller's parameters and send to the payment
	 * server.
	 */
	protected static final String PARAM_SUM = "amt";
	protected static final String PARAM_SITE_USER_ID = "sitemid";
	protected static final String PARAM_APP_ID = "appid";
	protected static final String PARAM_PAY_TYPE = "pmode";
	protected static final String PARAM_SID = "sid";
	protected static final String PARAM_PRODUCT_ID = "id";
	protected static final String PARAM_PRODUCT_TYPE = "ptype";

	protected Context mContext;

	protected LanveriaOrderCreateCallback<T> mOrderCallback;

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            上下文环境
	 */
	public CreateOrderTask(Context context, LanveriaOrderCreateCallback<T> orderCallback) {
		mContext = context;
		mOrderCallback = orderCallback;
	}

	@Override
	protected T doInBackground(HashMap<String, String>... params) {
		// A null result is reported in onPostExecute as a failed connection.
		return null;
	}

	@Override
	protected void onPreExecute() {
		BProgressDialogUtil.showDialog(mContext, null, BConstant.getLoadingAlert(mContext, "loadalert"));
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(T result) {
		BProgressDialogUtil.closeDialog(mContext);
		if (!isCancelled()) {
			if (result == null) {
				// 连接服务器失败
				Toast.makeText(mContext, "连接失败，请重试", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
			// The callback runs for null results too, right after the failure toast, so it must
			// accept null.
			if (mOrderCallback != null) {
				mOrderCallback.onCallback(result);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
