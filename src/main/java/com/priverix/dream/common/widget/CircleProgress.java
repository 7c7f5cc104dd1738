/*
 * Draws a circular progress ring with a centred text label, in a view kept square by measuring its
 * height with the width spec. The constructor reads the stroke width and two colours from styled
 * attributes. onSizeChanged then calls setBounds, which builds every Paint, the arc rectangle, the
 * radius and the text size from the new width, so onDraw needs a size change to have happened
 * first. setProgress and setTextColor only store values and request a redraw through
 * postInvalidate.
 */
package com.priverix.dream.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvidor.dream.R;
import com.priverix.dream.common.Utils;

public class CircleProgress extends View {
	private Paint mCirclePaint;
	private Paint mRingPaint;

	private Paint mTextPaint1;
	private float mTxtHeight1, mTxtWidth1;
	private String text1;

	private float mRadius;
	private RectF rectFBounds;

	private int mCircleColor;// 背景圆的颜色
	private int mRingColor;// 中间字体的颜色,进度的颜色
	private float mStrokeWidth;// 线宽

	private int mTotalProgress = 100;
	/**
	 * At -1 no arc is drawn until setProgress gives a positive value; 0 also draws no arc, because
	 * onDraw tests mProgress > 0.
	 */
	private int mProgress = -1;

	private boolean is_clockwise = false;

	private int maxValue;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.CircleProgress, 0, 0);

		// 获取自定义属性和默认值
		mStrokeWidth = mTypedArray.getDimension(0, 10);
		mCircleColor = mTypedArray.getColor(1, 0xffcecece);
		mRingColor = mTypedArray.getColor(2, 0xffff0000);
		text1 = new String();

		// 回收TypedArray
		mTypedArray.recycle();

	}

	/**
	 * 设置进度，调用postInvalidate()能在非UI线程刷新界面
	 * 
	 * @param progress
	 *            当前进度
	 */
	public void setProgress(int progress, String text, boolean is_clockwise) {
		mProgress = progress;
		text1 = text;
		this.is_clockwise = is_clockwise;
		postInvalidate();
	}

	public void setTextColor(int color) {
		mRingColor = color;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Utils.E("CircleProgress中的onDraw方法");
		Utils.E("getWidth()----" + getWidth());
		Utils.E("getHeight()----" + getHeight());
		// a reused view takes the colour it was last given, not the one it was sized with
		mRingPaint.setColor(mRingColor);
		mTextPaint1.setColor(mRingColor);
		// 画外环背景
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, mCirclePaint);

		// 画外环的进度
		if (mProgress > 0) {
			// The arc starts at -90 degrees, the top of the circle, and sweeps mProgress/100 of a
			// full turn. For example, progress 25 gives 90 degrees clockwise, or -90 when
			// is_clockwise is false.
			float sweepAngle = 0;
			if (is_clockwise) {
				sweepAngle = ((float) mProgress / mTotalProgress) * 360;
			} else {
				sweepAngle = -((float) mProgress / mTotalProgress) * 360;
			}
			canvas.drawArc(rectFBounds, -90, sweepAngle, false, mRingPaint); // mRingPaint属性全是上面声明过的
		}

		mTxtWidth1 = mTextPaint1.measureText(text1, 0, text1.length());

		// 绘制第一个text
		float mTxt1_x = getWidth() / 2 - mTxtWidth1 / 2;
		float mTxt1_y = getHeight() / 2 + mTxtHeight1 / 3;
		canvas.drawText(text1, mTxt1_x, mTxt1_y, mTextPaint1);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Utils.E("CircleProgress中的onMeasure方法");
		// 高度也按宽度测量，保持正方形
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Utils.E("CircleProgress中的onSizeChanged方法");
		super.onSizeChanged(w, h, oldw, oldh);

		// The width alone sizes the rectangle both ways, matching the square measurement in
		// onMeasure.
		this.maxValue = w;

		Utils.E("maxValue-----" + maxValue);

		setBounds();
	}

	private void setBounds() {
		// 外环圆
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(mStrokeWidth);// 外环圆线宽

		// 外环线
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		// Each edge is inset by its padding, a fixed 10 px and half the stroke, so the whole
		// stroke stays inside the view. For example, width 300, no padding and stroke 10 give left
		// 15 and right 285, so radius 135 and text size 67.5.
		float left = getPaddingLeft() + 10 + mStrokeWidth / 2;
		float top = getPaddingTop() + 10 + mStrokeWidth / 2;
		float right = maxValue - (getPaddingRight() + 10) - mStrokeWidth / 2;
		float bottom = maxValue - (getPaddingBottom() + 10) - mStrokeWidth / 2;
		// 左右、上下都以宽度为基准，得到宽高一样的矩形
		rectFBounds = new RectF(left, top, right, bottom);
		Utils.E("rectFBounds的左上右下：" + left + "--" + top + "--" + right + "--" + bottom);
		// 圆外环的半径
		mRadius = rectFBounds.width() / 2;
		Utils.E("mRadius------" + mRadius);

		// 中间文字
		mTextPaint1 = new Paint();
		mTextPaint1.setAntiAlias(true);
		mTextPaint1.setStyle(Paint.Style.FILL);
		mTextPaint1.setColor(mRingColor);
		mTextPaint1.setTextSize(rectFBounds.height() / 4);
		Utils.E("mTextPaint1字体大小------" + rectFBounds.height() / 4);
		Paint.FontMetrics fm = mTextPaint1.getFontMetrics();
		// The font height is descent minus ascent, rounded up; onDraw uses it for vertical
		// placement.
		mTxtHeight1 = (int) Math.ceil(fm.descent - fm.ascent);
		Utils.E("mTxtHeight1------" + mTxtHeight1);
	}

}
