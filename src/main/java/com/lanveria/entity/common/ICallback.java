/*
 * Two-way result callback, success or failure, with no payload.
 */
package com.lanveria.entity.common;

/**
 * 一件事做完后的结果回调
 */
public interface ICallback {
	void onSuccess();

	void onFail();
}
