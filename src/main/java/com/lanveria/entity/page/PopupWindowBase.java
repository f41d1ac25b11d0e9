package com.lanveria.entity.page;

/**
 * 游戏内弹窗的基类：由 PopupwindowManager 按 id 创建、显示和关闭
 */
public abstract class PopupWindowBase {

	protected abstract void initView();

	public abstract void show();

	public abstract void close();
}
