/*
 * Application subclass whose onCreate override is empty, adding no startup work.
 */
package com.lanveria.application;

import android.app.Application;

public class LanveriaApp extends Application {

	@Override
	public void onCreate() {
	}
				
}
