/*
 * Lays out its visible children in rows, wrapping when the next child would pass the available
 * width. onMeasure and onLayout walk the children in the same order with the same wrap test, so
 * the rows measured are the rows placed; a change to the wrapping must be made in both. GONE
 * children take no space.
 */
package com.priverix.dream.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 可以换行的 RadioGroup: 按钮按自身内容宽度从左到右排列, 一行放不下就换到下一行。
 * 子控件的 MATCH_PARENT 宽度也按内容宽度处理, 这样每行能放几个按钮。
 */
public class FlowRadioGroup extends RadioGroup {
	/** 测量规格能表示的最大尺寸 */
	private static final int MAX_SIZE = (1 << 30) - 1;

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();
		// An UNSPECIFIED width gives no limit, so all children stay on one row.
		int lineWidth = widthMode == MeasureSpec.UNSPECIFIED ? MAX_SIZE : Math.max(0, widthSize - paddingH);

		int x = 0, lineHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// RadioGroup creates its own LayoutParams for children, which carry margins.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int marginH = lp.leftMargin + lp.rightMargin;
			int marginV = lp.topMargin + lp.bottomMargin;
			int childWidthSpec;
			// A negative width means MATCH_PARENT or WRAP_CONTENT. Both are measured AT_MOST the
			// line width minus margins, so a button is as wide as its content and never wider than
			// one full row.
			if (lp.width >= 0) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			} else if (widthMode == MeasureSpec.UNSPECIFIED) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, lineWidth - marginH), MeasureSpec.AT_MOST);
			}
			// Heights not given exactly are measured unbounded, so each row is as tall as its
			// tallest child.
			int childHeightSpec = lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);

			int childWidth = child.getMeasuredWidth() + marginH;
			int childHeight = child.getMeasuredHeight() + marginV;
			// The x > 0 test keeps a child wider than the row on a row of its own instead of
			// leaving an empty row above it. Example: with a line width of 300 and three children
			// of 120, the first two bring x to 240. The third gives 360 > 300, so it wraps, and
			// the height is row one plus row two.
			if (x > 0 && x + childWidth > lineWidth) {
				// 换行
				height += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			widest = Math.max(widest, x);
		}
		height += lineHeight;

		// widest is the longest row, not the line width, so with WRAP_CONTENT the group shrinks to
		// fit its content.
		setMeasuredDimension(resolveSize(widest + paddingH, widthMeasureSpec),
				resolveSize(height + paddingV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		// Row breaks here use the final width. They match the measured rows when this width equals
		// the size given to onMeasure.
		int right = r - l - getPaddingRight();
		int x = left, y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int childWidth = width + lp.leftMargin + lp.rightMargin;
			int childHeight = height + lp.topMargin + lp.bottomMargin;
			// The same wrap test as in onMeasure, with x starting at the left padding instead of
			// 0.
			if (x > left && x + childWidth > right) {
				// 换行
				x = left;
				y += lineHeight;
				lineHeight = 0;
			}
			int childLeft = x + lp.leftMargin;
			int childTop = y + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + width, childTop + height);
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}
}
