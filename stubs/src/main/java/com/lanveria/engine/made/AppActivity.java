/*
 * Stand-in for the native engine's activity (com.lanveria.engine.made.AppActivity). The engine
 * itself (Lua VM, GL renderer) can't be had: this activity makes the GL view, sets the storage
 * paths and, as the engine does once Lua loads, calls OnSetEnv and OnBeforeLuaLoad on the Lua
 * thread. The Lua thread is the main looper here.
 */
package com.lanveria.engine.made;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class AppActivity extends Activity {
	private static AppActivity sInstance;
	private AppGLSurfaceView mGLView;

	public static AppActivity getInstance() {
		return sInstance;
	}

	public AppGLSurfaceView getGLView() {
		return mGLView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		onBeforeInitGL(savedInstanceState);
		mGLView = new AppGLSurfaceView(this);
		setContentView(mGLView);
		Sys.initStorage(this);
		runOnLuaThread(new Runnable() {
			public void run() {
				OnSetEnv();
				OnBeforeLuaLoad();
				Sys.showRead("(load)");
			}
		});
	}

	public void runOnLuaThread(Runnable runnable) {
		if (mGLView != null) {
			mGLView.queueEvent(runnable);
		}
	}

	public void OnSetEnv() {
	}

	public void OnBeforeLuaLoad() {
	}

	public void OnLuaCall() {
	}

	protected void onBeforeInitGL(Bundle savedInstanceState) {
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onHandleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
