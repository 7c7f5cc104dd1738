package com.priverix.dream.ui.playmedia;

import android.content.Context;

import com.priverix.dream.common.Utils;

/**
 * 屏幕尺寸换算
 */
public class DensityUtil {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		return Utils.dp2px(context, dpValue);
	}

	/**
	 * 当前屏幕宽度(px)，随横竖屏变化
	 */
	public static float getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 当前屏幕高度(px)，随横竖屏变化
	 */
	public static float getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
