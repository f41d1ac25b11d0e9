/*
 * On start, passes the device's SIM card type to the plugin manager, then tells the manager that
 * the application was created.
 */
package com.lanveria.errenmajiang;

import android.app.Application;

import com.lanveria.common.APNUtil;
import com.lanveria.plugin.PluginManager;

public class LanveriaApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PluginManager.getInstance().setCurSimType(APNUtil.getSimCardType(this));
		PluginManager.getInstance().onApplicationCreate(this);
	}

	
}
