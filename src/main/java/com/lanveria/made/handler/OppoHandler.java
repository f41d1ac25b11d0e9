/*
 * Attaches to the activity through the base handler and ignores every message it receives.
 */
package com.lanveria.made.handler;

import android.os.Message;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppHandler;

public class OppoHandler extends AppHandler{

	public OppoHandler(AppActivity activity) {
		super(activity);
	}

	@Override
	public void onHandleMessage(Message msg) {

		
	}

}
