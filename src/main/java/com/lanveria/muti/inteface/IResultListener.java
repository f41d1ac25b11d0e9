package com.lanveria.muti.inteface;

import java.util.HashMap;

/**
 * Answer of a plugin call (login, pay, share). The listener turns it into a toast and a Lua event.
 */
public interface IResultListener {

	public void onResult(Result result);

	public static class Result {
		private String key;
		private int id;
		private boolean success;
		private boolean cancel = false;
		private String message;
		private boolean tipable = true;
		private boolean otherThread = false;
		private boolean backToLua = true;
		@SuppressWarnings("rawtypes")
		private ResultMap resultMap = new ResultMap();

		public Result(String key, int id, boolean success, String message) {
			this.key = key;
			this.id = id;
			this.success = success;
			this.message = message;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setCancel(boolean cancel) {
			this.cancel = cancel;
		}

		public void setTipable(boolean tipable) {
			this.tipable = tipable;
		}

		public boolean isTipable() {
			return tipable;
		}

		public boolean isOtherThread() {
			return otherThread;
		}

		public boolean isBackToLua() {
			return backToLua;
		}

		public String getKey() {
			return key;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * The plugin's own fields (strings); initResultMap adds status and id as numbers.
		 */
		@SuppressWarnings("unchecked")
		public ResultMap<String, String> getResultMap() {
			return resultMap;
		}

		/**
		 * status: 1 success, -1 cancelled, 0 failure.
		 */
		@SuppressWarnings("unchecked")
		public void initResultMap() {
			resultMap.put("status", success ? 1 : (cancel ? -1 : 0));
			resultMap.put("id", id);
			resultMap.put("msg", message);
		}

		public static class ResultMap<K, V> extends HashMap<K, V> {
			private static final long serialVersionUID = 1L;
		}
	}
}
