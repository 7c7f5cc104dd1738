/*
 * An ImageView that clips its drawing to the largest circle centered in the view. The clip path is
 * rebuilt on every size change and applied around the normal drawing.
 */
package com.priverix.dream.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片只画在控件中间的内切圆里
 */
public class XCRoundImageView extends ImageView {
	private Path mClipPath = new Path();

	public XCRoundImageView(Context context) {
		super(context);
	}

	public XCRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClipPath.reset();
		// Example: a 100×80 view gives a circle centered at (50, 40) with radius 40.
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Saving and restoring keeps the clip from affecting anything drawn on the canvas
		// afterwards.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
