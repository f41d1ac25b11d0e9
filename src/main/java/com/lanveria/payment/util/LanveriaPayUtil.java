package com.lanveria.payment.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.application.ConstantValue;
import com.lanveria.payment.pay.common.DirectlyCreateOrderTask;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.BPayConfigUtil.PayMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a pay with the pay centre's modes: creates the order of the picked (or the SMS) mode.
 * Call on the UI thread.
 */
public class LanveriaPayUtil {

	/**
	 * Called with the pay centre's modes, null when they can't be had.
	 */
	private interface ModesListener {
		void onModes(List<PayMode> modes);
	}

	/**
	 * Offers the modes the phone can use (the regular ones and the SMS ones of its SIM operator);
	 * the picked one creates the order.
	 */
	public static void pay(final Activity activity, final HashMap<String, String> params,
			final LanveriaPayResultCallback callback) {
		BConstant.setParameterMap(params);
		withModes(activity, params, new ModesListener() {
			public void onModes(List<PayMode> modes) {
				final List<PayMode> usable = new ArrayList<PayMode>();
				if (modes != null) {
					for (PayMode mode : modes) {
						if (mode.sim == 0 || mode.sim == ConstantValue.simType) {
							usable.add(mode);
						}
					}
				}
				if (usable.isEmpty()) {
					Toast.makeText(activity, BConstant.getString(activity, "connectFailed"), Toast.LENGTH_SHORT).show();
					callback.onFailure(LanveriaPayResultCodes.STATUS_LOADING_FAILED,
							BConstant.getString(activity, "configFailed"));
					return;
				}
				String[] names = new String[usable.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = usable.get(i).name;
				}
				new AlertDialog.Builder(activity).setTitle(BConstant.getString(activity, "payModeTitle"))
						.setItems(names, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								createOrder(activity, usable.get(which).pmode, params, callback,
										LanveriaPayResultCodes.STATUS_FAILURE);
							}
						}).show();
			}
		});
	}

	/**
	 * Creates the order of the SMS mode of the phone's SIM operator, without asking;
	 * STATUS_SMS_CREATE_ORDER_FAILED when there is no such mode or no order.
	 */
	public static void paySms(final Activity activity, final HashMap<String, String> params,
			final LanveriaPayResultCallback callback) {
		BConstant.setParameterMap(params);
		withModes(activity, params, new ModesListener() {
			public void onModes(List<PayMode> modes) {
				if (modes != null && ConstantValue.simType != 0) {
					for (PayMode mode : modes) {
						if (mode.sim == ConstantValue.simType) {
							createOrder(activity, mode.pmode, params, callback,
									LanveriaPayResultCodes.STATUS_SMS_CREATE_ORDER_FAILED);
							return;
						}
					}
				}
				callback.onFailure(LanveriaPayResultCodes.STATUS_SMS_CREATE_ORDER_FAILED,
						BConstant.getString(activity, "noSmsMode"));
			}
		});
	}

	/**
	 * Hands the kept modes over, or loads them first (with the loading dialog).
	 */
	private static void withModes(final Activity activity, final HashMap<String, String> params,
			final ModesListener listener) {
		List<PayMode> modes = BPayConfigUtil.getConfigInfo(activity, params);
		if (modes != null) {
			listener.onModes(modes);
			return;
		}
		new AsyncTask<Void, Void, List<PayMode>>() {
			@Override
			protected void onPreExecute() {
				BProgressDialogUtil.showDialog(activity, null, BConstant.getLoadingAlert(activity, "loadalert"));
			}

			@Override
			protected List<PayMode> doInBackground(Void... v) {
				return BPayConfigUtil.loadConfigInfo(activity, params);
			}

			@Override
			protected void onPostExecute(List<PayMode> result) {
				BProgressDialogUtil.closeDialog(activity);
				listener.onModes(result);
			}
		}.execute();
	}

	/**
	 * Creates the order of pmode; failure (no order) goes to callback with failCode.
	 */
	private static void createOrder(final Activity activity, final String pmode, HashMap<String, String> params,
			final LanveriaPayResultCallback callback, final LanveriaPayResultCodes failCode) {
		new DirectlyCreateOrderTask<String>(activity, new LanveriaOrderCreateCallback<String>() {
			public void onCallback(String orderId) {
				if (orderId == null) {
					callback.onFailure(failCode, BConstant.getString(activity, "orderFailed"));
				}
			}
		}, callback) {
			@Override
			protected String getOrderId(String result) {
				return result;
			}

			@Override
			protected String getPmode() {
				return pmode;
			}

			@Override
			protected String getResultFromJSON(int status, String orderId, JSONObject dataJSON)
					throws JSONException {
				return orderId;
			}
		}.execute(params);
	}
}
