package com.lanveria.muti.impl;

import org.json.JSONObject;

/**
 * What a plugin can call back on its manager.
 */
public abstract class BaseManager {

	/**
	 * Hands a plugin's own call (exit, share result) to the game.
	 */
	public abstract void sendSdkCall(String key, JSONObject data);
}
