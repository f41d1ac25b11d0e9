/*
 * Stand-in for the activity SDK's close callback (com.lanveria_sdk.base.CloseCallBack): the real
 * SDK can't be had. LanveriaAPI calls close() when its activity page closes.
 */
package com.lanveria_sdk.base;

public interface CloseCallBack {
	void close();
}
