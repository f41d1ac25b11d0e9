// Stand-in for the WeChat SDK (no sign-in, share or pay is done): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
