/*
 * Stand-in for Umeng update (com.umeng.update): the listener of the update dialog's buttons.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
