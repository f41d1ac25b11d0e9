/*
 * Routes plugin login, pay and exit messages to PluginManager. Each case reads the message
 * Bundle's "data" value as a string on the current thread. It then posts a Runnable that passes
 * the value to onHandMessage, along with a command name ("MutiLogin", "MutiPay" or "MutiExit") and
 * the inherited resultListener. Each lifecycle override only calls its superclass.
 */
package com.lanveria.handler;

import android.os.Message;

import com.lanveria.application.AppHandler;
import com.lanveria.application.GameActivity;
import com.lanveria.plugin.PluginManager;

public class PlatformHandler extends AppHandler{
	private final String TAG = "PlatformHandler";

	private int isSingleGameint = 0;
	
	private boolean showSpriteFlag = true;
	private static final boolean OPPO_TYPE = true;
	public PlatformHandler(GameActivity mActivity) {
		super(mActivity);
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
			case HANDLER_MUTI_LOGIN: {
				// toString is called on the Bundle lookup, so a message without a "data" entry
				// throws a NullPointerException before anything is posted.
				final String loginParam = msg.getData().get("data").toString();
				postMessage(new Runnable() {
					@Override
					public void run() {
				    	PluginManager.getInstance().onHandMessage("MutiLogin", loginParam, resultListener);
					}
				});
				break;
			}
			case HANDLER_MUTI_CHANGE: {
				msg.getData().getString("data").toString();
				break;
			}
			case HANDLER_MUTI_PAY: {
				final String productInfo = msg.getData().get("data").toString();
				postMessage(new Runnable() {
					@Override
					public void run() {
				    	PluginManager.getInstance().onHandMessage("MutiPay", productInfo, resultListener);
					}
				});
				break;
			}
			case HANDLER_MUTI_EXIT: {
				final String exitInfo = msg.getData().get("data").toString();
				postMessage(new Runnable() {
					@Override
					public void run() {
				    	PluginManager.getInstance().onHandMessage("MutiExit", exitInfo, resultListener);
					}
				});
				break;
			}
			default:
			break;
		}
	}
	
	@Override
	public void executeOnCreate() {
		super.executeOnCreate();
	}
	@Override
	public void executeOnResume() {
		super.executeOnResume();
	}
	@Override
	public void executeOnPause() {
		super.executeOnPause();
	}

}
