package com.lanveria.entity.common;

/**
 * ThreadTask 的三个步骤
 */
public interface OnThreadTask {
	/** 在工作线程执行 */
	void onThreadRun();

	/** onThreadRun 之后在 UI 线程执行 */
	void onAfterUIRun();

	/** 可取消的任务在等待框上按返回键时执行 */
	void onUIBackPressed();
}
