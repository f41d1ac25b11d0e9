// Stand-in for the UnionPay pay screen: it finishes at once with pay_result=cancel (nothing is
// paid).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
