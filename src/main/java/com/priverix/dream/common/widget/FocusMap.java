/*
 * A carousel of Advert pictures: a ViewPager filled through ViewListPagerAdapter, with a row of
 * dots overlaid at the bottom. Page changes recolor the dots. Automatic paging is one delayed
 * runnable on mHandler that moves to the next page and posts itself again. It runs only while
 * enabled, attached and holding more than one advert. setAdapter, setAutomaticsliding, attach,
 * detach and dragging all stop or restart it, so at most one post is pending. Taps pass the
 * position and Advert to the listener.
 */
package com.priverix.dream.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.Advert;

import java.util.ArrayList;

/**
 * 轮播图: 一页一张广告图片, 底部圆点指示当前页, 可以自动翻页, 点击图片回调 OnItemClickListener
 */
public class FocusMap extends FrameLayout {
	/** 自动翻页的间隔 */
	private static final long SLIDE_DELAY = 4000;
	private static final int DOT_SELECTED = 0xffffffff, DOT_NORMAL = 0x80ffffff;

	private Context mContext;
	private ViewPager mViewPager;
	private LinearLayout mDotLayout;
	private ArrayList<Advert> mList = new ArrayList<Advert>();
	private ArrayList<ImageView> mViews = new ArrayList<ImageView>();
	private OnItemClickListener mListener;
	private boolean isAutomaticsliding = false;
	private boolean isAttached = false;
	/**
	 * Bound to the looper of the thread that constructs the view; the slide runnable runs there.
	 */
	private Handler mHandler = new Handler();

	public interface OnItemClickListener {
		void onItemClick(int position, Object obj);
	}

	/**
	 * 代码里创建: 宽度充满父控件, 高度为 height 像素
	 */
	public FocusMap(Context context, int height) {
		super(context);
		init(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public FocusMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mViewPager = new ViewPager(context);
		addView(mViewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotLayout = new LinearLayout(context);
		mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
		mDotLayout.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dotParams.bottomMargin = Utils.dp2px(mContext, 8);
		addView(mDotLayout, dotParams);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 手指拖动时停止自动翻页, 松手后重新计时
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					stopSliding();
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					startSliding();
				}
			}
		});
	}

	/**
	 * 设置要显示的广告, 每条显示它的 picurl
	 */
	public void setAdapter(ArrayList<Advert> list) {
		// Kept by reference, not copied; clicks and getItem read this list.
		mList = list == null ? new ArrayList<Advert>() : list;
		mViews.clear();
		mDotLayout.removeAllViews();
		for (int i = 0; i < mList.size(); i++) {
			final int position = i;
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(position, mList.get(position));
					}
				}
			});
			ImageLoader.getInstance().displayImage(mList.get(i).picurl, imageView);
			mViews.add(imageView);

			View dot = new View(mContext);
			// Each dot is a plain View whose look comes only from the background selectDot sets.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dp2px(mContext, 6), Utils.dp2px(mContext, 6));
			params.setMargins(Utils.dp2px(mContext, 3), 0, Utils.dp2px(mContext, 3), 0);
			mDotLayout.addView(dot, params);
		}
		// With zero or one advert the dots are hidden, and startSliding never posts.
		mDotLayout.setVisibility(mList.size() > 1 ? View.VISIBLE : View.GONE);
		mViewPager.setAdapter(new ViewListPagerAdapter(mViews));
		// A new adapter starts on page 0 without firing onPageSelected, so the first dot is
		// colored here.
		selectDot(0);
		// Stopping first cancels any pending post even when the new list no longer allows sliding.
		// Starting then restarts the countdown from now.
		stopSliding();
		startSliding();
	}

	/**
	 * 是否每隔几秒自动翻到下一页, 最后一页之后回到第一页
	 */
	public void setAutomaticsliding(boolean automaticsliding) {
		isAutomaticsliding = automaticsliding;
		stopSliding();
		startSliding();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public Advert getItem(int position) {
		// Positions outside the list throw IndexOutOfBoundsException.
		return mList.get(position);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
		startSliding();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The flag is cleared before stopping, so any later startSliding call while detached, for
		// example from a scroll state change, posts nothing.
		isAttached = false;
		stopSliding();
		super.onDetachedFromWindow();
	}

	private void startSliding() {
		if (isAutomaticsliding && isAttached && mList.size() > 1) {
			// Removing before posting keeps a single pending run, even though the IDLE scroll
			// state after each page change also calls this.
			mHandler.removeCallbacks(mSlideRunnable);
			mHandler.postDelayed(mSlideRunnable, SLIDE_DELAY);
		}
	}

	private void stopSliding() {
		mHandler.removeCallbacks(mSlideRunnable);
	}

	private Runnable mSlideRunnable = new Runnable() {
		@Override
		public void run() {
			if (mList.size() > 1) {
				// Example: with 3 adverts on page 2, (2+1)%3 = 0, so it jumps to the first page
				// without animation. From page 0 it moves to 1 with animation.
				int next = (mViewPager.getCurrentItem() + 1) % mList.size();
				// 从最后一页回到第一页时不做滑动动画
				mViewPager.setCurrentItem(next, next != 0);
			}
			// Posts again; startSliding rechecks its conditions, so the loop ends once sliding is
			// disabled or the view is detached.
			startSliding();
		}
	};

	private void selectDot(int position) {
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			// Each call gives every dot a new oval drawable, white-filled for the selected
			// position and translucent for the rest.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(i == position ? DOT_SELECTED : DOT_NORMAL);
			mDotLayout.getChildAt(i).setBackgroundDrawable(drawable);
		}
	}
}
