/*
 * Configures the shared Universal Image Loader singleton and supplies its default display options.
 * initImageLoader builds a configuration with a memory cache sized from the heap limit and an
 * unlimited disk cache under the app cache directory. It also includes the lazily built options
 * from getDisplayImageOptions, so any load that passes no options caches in memory and on disk.
 */
package com.priverix.dream.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * Universal Image Loader 的初始化和显示参数
 */
public class ImageloaderUtil {
	/** 内存缓存：可用内存的 1/8 */
	private static final int MEMORY_CACHE_DIVISOR = 8;

	/**
	 * Built on the first request and then reused, both by the configuration and by direct callers.
	 */
	private static DisplayImageOptions options;

	/**
	 * 初始化图片加载：内存缓存 + 应用缓存目录下的磁盘缓存
	 */
	public static void initImageLoader(Context context) {
		// The singleton outlives screens, so it holds the application context whenever one exists
		// rather than the context passed in.
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader ignores init on an instance that is already initialized, so destroy comes
		// first to make the new configuration take effect.
		if (imageLoader.isInited()) {
			// 新的 Application 用新的配置
			imageLoader.destroy();
		}
		// Example: with a 256 MB heap limit, the LRU memory cache gets 32 MB.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / MEMORY_CACHE_DIVISOR);
		File cacheDir = new File(app.getCacheDir(), "images");
		// Three low-priority threads with LIFO order mean the most recently requested image is
		// loaded first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(memoryCacheSize))
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(getDisplayImageOptions())
				.build();
		imageLoader.init(config);
	}

	/**
	 * 显示参数：内存和磁盘都缓存
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}
}
