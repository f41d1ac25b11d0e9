/*
 * Modal loading dialog with no title bar and a transparent window, so only the layout itself
 * shows. Outside taps do not close it, but Back still cancels it.
 */
package com.lanveria.entity.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lanveria.errenmajiang.R;

/**
 * 加载中的转圈对话框
 */
public class LanveriaProgressDialog extends Dialog {

	public LanveriaProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lanveria_progress_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}
}
