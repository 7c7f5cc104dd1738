/*
 * A FrameLayout around one ViewPager that shows one image per URL, loaded through the shared image
 * loader. setAdapter rebuilds the image views and hands them to ViewListPagerAdapter. Every tap
 * goes through onPageClick, which reports the position and URL and, on the final page, also fires
 * the last-item listener. Page selection is forwarded to the page-change listener. All listeners
 * are read when the event happens, so they can be set before or after setAdapter.
 */
package com.priverix.dream.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 启动广告和引导页的图片翻页控件: 一页一张图片, 左右滑动翻页。
 * 点击某页回调 OnItemClickListener.onItemClick(位置, 图片地址), 点击的是最后一页时再回调
 * OnLastItemClickListener.click(); 翻到某页时回调 OnPageChangeListener.onPageSelected(位置)。
 */
public class FirstAdvMap extends FrameLayout {
	private Context mContext;
	private ViewPager mViewPager;
	/**
	 * Replaced by the list passed to setAdapter, kept by reference rather than copied; getCount
	 * and clicks read this same list.
	 */
	private ArrayList<String> mPicUrls = new ArrayList<String>();
	private ArrayList<ImageView> mViews = new ArrayList<ImageView>();
	private OnItemClickListener mItemClickListener;
	private OnPageChangeListener mPageChangeListener;
	private OnLastItemClickListener mLastItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int position, Object obj);
	}

	public interface OnPageChangeListener {
		void onPageSelected(int selectItem);
	}

	public interface OnLastItemClickListener {
		void click();
	}

	/**
	 * Only the constructor taking attributes exists, so the view is created from layouts.
	 */
	public FirstAdvMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mViewPager = new ViewPager(context);
		addView(mViewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageSelected(position);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	public void setLastItemClickListener(OnLastItemClickListener listener) {
		mLastItemClickListener = listener;
	}

	/**
	 * 设置要显示的图片地址, 一个地址一页, 从第一页开始
	 */
	public void setAdapter(ArrayList<String> picUrls) {
		mPicUrls = picUrls == null ? new ArrayList<String>() : picUrls;
		mViews.clear();
		for (int i = 0; i < mPicUrls.size(); i++) {
			// A final copy of the index, captured by this page's click listener.
			final int position = i;
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPageClick(position);
				}
			});
			ImageLoader.getInstance().displayImage(mPicUrls.get(i), imageView);
			mViews.add(imageView);
		}
		// The adapter reads mViews, the same list that was just cleared and refilled.
		mViewPager.setAdapter(new ViewListPagerAdapter(mViews));
	}

	/**
	 * 页数
	 */
	public int getCount() {
		return mPicUrls.size();
	}

	private void onPageClick(int position) {
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(position, mPicUrls.get(position));
		}
		// Example: with 3 URLs, a tap on position 2 calls onItemClick(2, url) and then click().
		// With a single URL, position 0 is also the last page, so both fire.
		if (position == mPicUrls.size() - 1 && mLastItemClickListener != null) {
			mLastItemClickListener.click();
		}
	}
}
