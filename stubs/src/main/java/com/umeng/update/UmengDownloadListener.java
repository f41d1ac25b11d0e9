/*
 * Stand-in for Umeng update (com.umeng.update): the listener of the update download. Result 1 of
 * OnDownloadEnd is success, 0 failure.
 */
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
