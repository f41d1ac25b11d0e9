/*
 * Stand-in for the engine's GL surface view: a plain View. Work queued for the GL (Lua) thread
 * runs on the main looper.
 */
package com.lanveria.engine.made;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lanveria.entity.common.utils.ScreenShot;

public class AppGLSurfaceView extends View {
	private final Handler luaThread = new Handler(Looper.getMainLooper());

	public AppGLSurfaceView(Context context) {
		this(context, null);
	}

	public AppGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	public void queueEvent(Runnable runnable) {
		luaThread.post(runnable);
	}

	public boolean isGLThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** No renderer runs here, so there is nothing to resume or pause. */
	public void onResume() {
	}

	public void onPause() {
	}

	/** Reads the given part of the frame on the GL thread, as the engine's capture does. */
	public void shotcut(final int x, final int y, final int width, final int height) {
		queueEvent(new Runnable() {
			public void run() {
				ScreenShot.quickShotcut(x, y, width, height);
			}
		});
	}
}
