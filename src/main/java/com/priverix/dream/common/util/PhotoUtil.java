/*
 * Checks external storage and shrinks bitmaps. toSmall scales a bitmap so its longest side is at
 * most MAX_SIDE, keeping the aspect ratio. It writes the result as JPEG to the given path when one
 * is passed, and returns it.
 */
package com.priverix.dream.common.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class PhotoUtil {
	/** 缩小后的最长边（像素） */
	private static final int MAX_SIDE = 640;
	/** JPEG 质量 */
	private static final int QUALITY = 80;

	/**
	 * 是否有 SD 卡
	 */
	public static boolean isSdcardExisting() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 缩小图片（最长边不超过 640 像素），以 JPEG 写到 path，返回缩小后的图片
	 */
	public static Bitmap toSmall(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		// When no scaling is needed, the input bitmap itself is returned.
		Bitmap small = bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		if (max > MAX_SIDE) {
			// Example: 1920×1080 gives scale 640/1920 ≈ 0.333, so the result is 640×360. The
			// max(1, …) calls keep a very thin side from rounding to 0.
			float scale = (float) MAX_SIDE / max;
			small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		}
		if (path != null) {
			FileOutputStream fos = null;
			try {
				File file = new File(path);
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				fos = new FileOutputStream(file);
				small.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return small;
	}
}
