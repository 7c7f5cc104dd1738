/*
 * An ImageView that clips its drawing to a rounded rectangle covering the whole view. The pixel
 * radius is fixed at construction, and the path is rebuilt on each size change and applied around
 * the normal drawing.
 */
package com.priverix.dream.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角头像: 图片画在圆角矩形里, 圆角半径 6dp
 */
public class XCRoundRectImageView extends ImageView {
	private static final float RADIUS_DP = 6;
	private Path mClipPath = new Path();
	private float mRadius;

	public XCRoundRectImageView(Context context) {
		super(context);
		// The dp radius is converted to pixels with the screen density; for example, density 3
		// gives 18 px.
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radius is capped at half the shorter side. Example: a 20×20 view with an 18 px
		// radius gets 10, which draws a circle.
		float radius = Math.min(mRadius, Math.min(w, h) / 2f);
		mClipPath.reset();
		mClipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int save = canvas.save();
		// The clip is undone by restoreToCount, so later drawing on the canvas is not clipped.
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
