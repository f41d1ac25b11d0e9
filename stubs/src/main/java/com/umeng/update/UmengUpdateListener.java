/*
 * Stand-in for Umeng update (com.umeng.update): the listener of an update check. Status 0 an update
 * exists, 1 none, 3 time-out.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse responseInfo);
}
