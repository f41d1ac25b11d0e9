/*
 * Captures a region of the current GL frame into the static bitmap, and saves bitmaps as PNG files
 * in the image directory. quickShotcut clears shottingEnded while it works and sets it back in
 * finally, so other code can tell whether a capture is under way. pendingShareTarget is declared
 * here for callers to set and read.
 */
package com.lanveria.entity.common.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lanveria.application.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * 游戏截图：在 GL 线程读取帧缓冲
 */
public class ScreenShot {
	public static Bitmap bitmap = null;
	/** 没有截图在进行时为 true */
	public static boolean shottingEnded = true;
	/** 截图未完成时记下的分享目标，截图完成后重新分享 */
	public static int pendingShareTarget = 0;

	/**
	 * 必须在 GL 线程调用；读取 (x, y, w, h) 的像素到 bitmap，成功返回 true
	 */
	public static boolean quickShotcut(int x, int y, int w, int h) {
		if (w <= 0 || h <= 0) {
			return false;
		}
		shottingEnded = false;
		try {
			// Four bytes per pixel, in a direct buffer with native order, so glReadPixels can
			// write into it and the ints read back have a known byte layout.
			IntBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
			GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
			int[] rgba = new int[w * h];
			buffer.get(rgba);
			// GL 的行从下往上、像素为 RGBA；Bitmap 的行从上往下、像素为 ARGB，屏幕不透明
			int[] argb = new int[w * h];
			// Reading RGBA bytes as an int puts red in the low byte on little-endian devices and
			// in the high byte on big-endian ones. For example, bytes 10,20,30,255 read as
			// 0xFF1E140A on little-endian, giving r=10, g=20, b=30.
			boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
			for (int row = 0; row < h; row++) {
				int src = row * w;
				// GL row 0 is the bottom row, so it lands in the last bitmap row; with h=100, row
				// 0 goes to row 99.
				int dst = (h - 1 - row) * w;
				for (int col = 0; col < w; col++) {
					int p = rgba[src + col];
					int r, g, b;
					if (little) {
						r = p & 0xff;
						g = (p >> 8) & 0xff;
						b = (p >> 16) & 0xff;
					} else {
						r = (p >> 24) & 0xff;
						g = (p >> 16) & 0xff;
						b = (p >> 8) & 0xff;
					}
					argb[dst + col] = 0xff000000 | (r << 16) | (g << 8) | b;
				}
			}
			bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
			return true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		} finally {
			shottingEnded = true;
		}
	}

	/**
	 * 把图片存为 PNG 到图片目录，返回文件路径，失败返回 null
	 */
	public static String saveBitmapAsFile(Bitmap bmp, String name) {
		if (bmp == null || bmp.isRecycled() || GameActivity.mActivity == null) {
			return null;
		}
		// The name is appended by plain concatenation, so getImagePath must end with a separator:
		// "/x/images/" plus "a.png" gives "/x/images/a.png".
		String path = GameActivity.mActivity.getImagePath() + name;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(path));
			// PNG is lossless, so the quality of 100 has no effect. A false result returns null,
			// and the finally block still closes the stream.
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
			out.flush();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
