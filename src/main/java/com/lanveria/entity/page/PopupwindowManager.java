/*
 * Opens in-game popups by numeric id and keeps at most one open per id in a map. showPopupWindow
 * closes any popup already open for the id, builds the class that matches the id, and registers
 * and shows it through open. Popups can also remove themselves from the map.
 */
package com.lanveria.entity.page;

import android.app.Activity;

import com.lanveria.entity.common.utils.PassportData;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗管理：按 id 打开弹窗，同一 id 只保留一个
 * 1 番型帮助 2 设置页 3 隐私政策 4 迷你活动 5 快速注册 6 分享
 */
public class PopupwindowManager {
	/**
	 * Created on the first getPopupwindowManager call, which is synchronized.
	 */
	private static PopupwindowManager instance = null;
	/**
	 * Maps each id to its open popup.
	 */
	private HashMap<Integer, PopupWindowBase> popups = new HashMap<Integer, PopupWindowBase>();

	public static synchronized PopupwindowManager getPopupwindowManager() {
		if (instance == null) {
			instance = new PopupwindowManager();
		}
		return instance;
	}

	public HashMap<Integer, PopupWindowBase> getPopups() {
		return popups;
	}

	public void showPopupWindow(Activity activity, int id, String url, HashMap<String, String> params) {
		// This closes first even for an id that has no case, so an unknown id closes a popup of
		// that id and then returns without opening anything.
		closePopupWindow(id);
		PopupWindowBase popup = null;
		switch (id) {
		case 1:
			// If no url is given, id 1 falls back to the help page bundled in the app's assets.
			popup = new FanXingPopuWindow(activity, url != null ? url : "file:///android_asset/help/fanHelp88.html", id);
			break;
		case 2:
			popup = new HelpPopupServicewindow(activity, "设置", url, id, params);
			break;
		case 3:
			popup = new HelpPopupServicewindow(activity, "隐私政策", url, id, params);
			break;
		case 4:
			popup = new MiniHuodongPopupwindow(activity, url, id, params);
			break;
		case 5:
			// Id 5 ignores url and always loads the passport page. A null params becomes an empty
			// map.
			popup = new HelpPopupServicewindow(activity, "快速注册", PassportData.PASSPORT_H5_URL, id,
					params != null ? params : new HashMap<String, String>());
			break;
		case 6:
			popup = new SharePopuWindow(activity, id, null);
			break;
		default:
			return;
		}
		open(id, popup);
	}

	public void showPopupWindow(Activity activity, int id, Map<String, Object> params) {
		// This overload only handles id 6 and does nothing for any other id.
		if (id == 6) {
			closePopupWindow(id);
			open(id, new SharePopuWindow(activity, id, params));
		}
	}

	/**
	 * The popup is registered before it is shown.
	 */
	private void open(int id, PopupWindowBase popup) {
		popups.put(Integer.valueOf(id), popup);
		popup.show();
	}

	public void closePopupWindow(int id) {
		PopupWindowBase popup = popups.get(Integer.valueOf(id));
		if (popup != null) {
			popup.close();
			// SharePopuWindow.close also removes itself, and removing a key that is already gone
			// does nothing.
			popups.remove(Integer.valueOf(id));
		}
	}
}
