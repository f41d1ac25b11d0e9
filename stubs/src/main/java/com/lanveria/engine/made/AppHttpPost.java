/*
 * Stand-in for the engine's HTTP post, which the older binding (made.LuaEvent) starts. The
 * engine's request table lives in the Lua VM, which isn't here, so a post has nothing to send.
 */
package com.lanveria.engine.made;

import android.os.Message;

public class AppHttpPost {
	public void Execute() {
		System.out.println("engine http post: no Lua request table in the stand-in");
	}

	/** A timed-out post has nothing left to cancel here. */
	public static void HandleTimeout(Message msg) {
	}
}
