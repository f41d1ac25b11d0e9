// Stand-in for China Mobile's MM billing SDK: nothing is paid. order answers
// onBillingFinish("1090005") (the player cancelled) on the main thread, after the call returns.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
	private static Purchase instance = null;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int skin) {
		Log.d("Purchase", "setAppInfo " + appId + " skin " + skin);
	}

	public void init(Context context, OnPurchaseListener listener) {
	}

	public String order(Context context, final String payCode, int count, final String tradeId, boolean needInput,
			final OnPurchaseListener listener) {
		Log.d("Purchase", "order " + payCode + " x" + count + " trade " + tradeId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				HashMap<String, Object> info = new HashMap<String, Object>();
				info.put("Paycode", payCode);
				info.put("TradeID", tradeId);
				listener.onBillingFinish("1090005", info);
			}
		});
		return tradeId;
	}
}
