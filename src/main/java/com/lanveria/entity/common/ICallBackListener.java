/*
 * Outcome callbacks for a download. SDTools.download calls them on its worker thread, not on the
 * UI thread.
 */
package com.lanveria.entity.common;

/**
 * 下载结果回调（SDTools.download）
 */
public interface ICallBackListener {
	void onSucceed();

	void onFailed();

	void onNetWorkError(String message);

	void onJsonError(String message);

	void onAbort(String message);

	void onUserDefineError(int code, String message);
}
