/*
 * Measures and empties the app's internal cache directory, and also its external cache directory
 * when external storage is mounted. Both jobs walk the tree recursively. getFolderSize sums file
 * lengths, and getFormatSize turns the total into a KB/MB/GB string. deleteDir removes everything
 * inside each cache root but keeps the root itself.
 */
package com.priverix.dream.common;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存管理：统计和清除应用的缓存目录（内部缓存和外部缓存）
 */
public class DataCleanManager {

	/**
	 * 缓存大小，如 "0.00KB"、"1.25MB"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清除缓存
	 */
	public static void clearAllCache(Context context) {
		// Only an initialised ImageLoader has a memory cache to clear.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** 删除目录下的所有内容（目录本身保留） */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Subdirectories are emptied first because File.delete fails on a non-empty directory.
			if (child.isDirectory()) {
				deleteDir(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		File[] children = file.listFiles();
		// listFiles returns null on an I/O error, which then counts as zero bytes.
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/** 格式化大小：KB、MB、GB，保留两位小数 */
	private static String getFormatSize(double size) {
		// Example: 1536 bytes is 1.5 KB, under 1 MB, so "1.50KB". 1310720 bytes is 1280 KB, which
		// is 1.25 MB, so "1.25MB". Zero bytes gives "0.00KB".
		double kiloByte = size / 1024;
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return scale(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return scale(megaByte) + "MB";
		}
		return scale(gigaByte) + "GB";
	}

	private static String scale(double value) {
		// Double.toString yields the shortest decimal form, so rounding works on the digits shown
		// rather than on the binary value.
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
