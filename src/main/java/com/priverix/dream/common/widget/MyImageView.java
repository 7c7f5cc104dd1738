/*
 * An ImageView that, when its height is not exact, makes the height equal to its measured width,
 * capped by an AT_MOST limit.
 */
package com.priverix.dream.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 缩略图用的 ImageView: 高度没有给定时取和宽度一样, 成为正方形
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: at width 200 with AT_MOST 150 the result is 200×150; with UNSPECIFIED it is
		// 200×200. EXACTLY heights keep what the superclass measured.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = getMeasuredWidth();
			int height = width;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(width, height);
		}
	}
}
