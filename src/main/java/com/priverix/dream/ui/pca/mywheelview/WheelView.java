/*
 * Draws a vertical picker of adapter strings and turns drags and flings into a change of the
 * current item. The position is the pair mCurrentItem and mScrollingOffset, and doScroll is the
 * only place where both change. It is driven either by a finger move or by mAnimation, which polls
 * the Scroller every 16 ms through the handler. Releasing the finger starts a fling or a snap: a
 * fling that ends snaps with justify, and the snap ends in finishScrolling.
 */
package com.priverix.dream.ui.pca.mywheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 滚轮选择控件：竖直拖动或快速滑动切换当前项，当前项居中高亮显示。
 */
public class WheelView extends View {

	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 回弹到整项位置的时长 */
	private static final int JUSTIFY_DURATION = 300;
	/** 滚动动画的帧间隔 */
	private static final int FRAME_DELAY = 16;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;

	/** 每项的高度(px) */
	private int mItemHeight;
	/** 当前项相对中心的偏移(px)，向下拖动为正 */
	private int mScrollingOffset = 0;

	private Paint mItemPaint;
	private Paint mCurrentPaint;
	private Paint mBandPaint;
	private Paint mLinePaint;

	private boolean mIsScrollingPerformed = false;
	private boolean mJustifying = false;
	private float mLastTouchY;
	private int mLastScrollY;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mMinFlingVelocity;
	private Handler mHandler = new Handler();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextSize(textSize);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setColor(Color.parseColor("#a8a8a8"));

		mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCurrentPaint.setTextSize(textSize * 1.1f);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setFakeBoldText(true);
		mCurrentPaint.setColor(Color.parseColor("#ff5e45"));

		mBandPaint = new Paint();
		mBandPaint.setColor(Color.parseColor("#f2f2f2"));
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.parseColor("#dddddd"));
		mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

		// Row height is 2.4 times the text size; the measured height is five rows, and the width
		// adds one row height of margin.
		mItemHeight = (int) (textSize * 2.4f);
		mScroller = new Scroller(context);
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		stopScrolling();
		finishScrolling();
		mScrollingOffset = 0;
		// A current index that is still valid for the new adapter is kept; otherwise the wheel
		// goes back to the first item.
		if (mAdapter == null || mCurrentItem >= mAdapter.getItemsCount())
			mCurrentItem = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * 循环显示：滚过最后一项后回到第一项
	 */
	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		int width = (int) (mCurrentPaint.measureText("国") * Math.max(maxLength, 1)) + mItemHeight
				+ getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		int top = center - mItemHeight / 2;
		int bottom = center + mItemHeight / 2;
		canvas.drawRect(0, top, width, bottom, mBandPaint);
		canvas.drawLine(0, top, width, top, mLinePaint);
		canvas.drawLine(0, bottom, width, bottom, mLinePaint);

		if (mAdapter == null || mAdapter.getItemsCount() == 0)
			return;
		int count = mAdapter.getItemsCount();
		// Three rows are drawn on each side of the current one, one more than are visible, so a
		// row sliding in during a scroll is already there.
		int half = VISIBLE_ITEMS / 2 + 1;
		float x = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			// Wrapping also handles negatives: with 12 items, index -1 gives (-1 + 12) % 12 = 11,
			// the last item.
			if (mCyclic)
				index = ((index % count) + count) % count;
			else if (index < 0 || index >= count)
				continue;
			String text = mAdapter.getItem(index);
			if (text == null)
				continue;
			Paint paint = i == 0 ? mCurrentPaint : mItemPaint;
			// Subtracting half of descent plus ascent centres the text vertically on its row
			// centre.
			float y = center + i * mItemHeight + mScrollingOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null || mAdapter.getItemsCount() == 0)
			return super.onTouchEvent(event);
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any running fling or snap, so the finger takes over from the current
			// position.
			stopScrolling();
			mLastTouchY = event.getY();
			// The parent may not intercept the gesture, so a surrounding scroll container cannot
			// take vertical drags away from the wheel.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - mLastTouchY);
			if (dy != 0) {
				mIsScrollingPerformed = true;
				// Adding only the integer part keeps the fraction for the next move, so slow drags
				// of under one pixel per event still add up.
				mLastTouchY += dy;
				doScroll(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mIsScrollingPerformed && Math.abs(velocityY) > mMinFlingVelocity) {
				mJustifying = false;
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				mHandler.postDelayed(mAnimation, FRAME_DELAY);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * 按偏移滚动，每滚过一整项就切换当前项
	 */
	private void doScroll(int delta) {
		int count = mAdapter.getItemsCount();
		mScrollingOffset += delta;
		// Integer division keeps the offset within one row of centre. For example, with row height
		// 60, offset 130 and current item 5: two rows are passed, the current item becomes 3 and
		// the offset 10. Dragging down moves to earlier items.
		int items = mScrollingOffset / mItemHeight;
		int pos = mCurrentItem - items;
		if (mCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At the ends, only the rows actually passed are taken off the offset.
			items = mCurrentItem;
			pos = 0;
		} else if (pos >= count) {
			items = mCurrentItem - count + 1;
			pos = count - 1;
		}
		mCurrentItem = pos;
		mScrollingOffset -= items * mItemHeight;
		// 非循环时不能滚出首尾
		if (!mCyclic && ((mCurrentItem == 0 && mScrollingOffset > 0)
				|| (mCurrentItem == count - 1 && mScrollingOffset < 0))) {
			mScrollingOffset = 0;
			// A running fling is stopped at the edge, while during a snap the scroller is left to
			// finish on its own.
			if (!mJustifying)
				mScroller.forceFinished(true);
		}
		invalidate();
	}

	/**
	 * 回弹到最近的整项
	 */
	private void justify() {
		if (mScrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int count = mAdapter.getItemsCount();
		int delta = -mScrollingOffset;
		// Past half a row toward an existing neighbour, it snaps onto that neighbour; otherwise it
		// snaps back to centre. For example, with row 60, offset 40 and current item 5, delta 20
		// brings the offset to 60, so the current item becomes 4 at offset 0; an offset of 20 gets
		// delta -20 instead.
		if (mScrollingOffset > mItemHeight / 2 && (mCyclic || mCurrentItem > 0))
			delta = mItemHeight - mScrollingOffset;
		else if (mScrollingOffset < -mItemHeight / 2 && (mCyclic || mCurrentItem < count - 1))
			delta = -mItemHeight - mScrollingOffset;
		mIsScrollingPerformed = true;
		mJustifying = true;
		// The Scroller starts from y 0, so the last y is reset along with it to make the first
		// delta correct.
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		mHandler.postDelayed(mAnimation, FRAME_DELAY);
	}

	private Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			if (mAdapter == null || mAdapter.getItemsCount() == 0) {
				stopScrolling();
				return;
			}
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			// The Scroller reports absolute positions; only the change since the previous frame is
			// passed to doScroll.
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			if (delta != 0)
				doScroll(delta);
			if (more && !mScroller.isFinished())
				mHandler.postDelayed(this, FRAME_DELAY);
			else if (mJustifying)
				finishScrolling();
			else
				justify();
		}
	};

	private void finishScrolling() {
		mJustifying = false;
		mIsScrollingPerformed = false;
		invalidate();
	}

	/**
	 * 停止动画，留在当前位置
	 */
	private void stopScrolling() {
		// Dropping queued frames matters on detach; otherwise mAnimation would keep posting and
		// scrolling a view that is no longer shown.
		mHandler.removeCallbacks(mAnimation);
		mScroller.forceFinished(true);
		mJustifying = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopScrolling();
	}
}
