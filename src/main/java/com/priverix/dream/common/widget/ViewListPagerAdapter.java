/*
 * A package-private PagerAdapter used by FirstAdvMap and FocusMap that pages through a fixed list
 * of prebuilt views. Each view is itself the page's key object.
 */
package com.priverix.dream.common.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片翻页控件共用的适配器: 一个 View 一页, 每页铺满
 */
class ViewListPagerAdapter extends PagerAdapter {
	private final List<? extends View> mViews;

	ViewListPagerAdapter(List<? extends View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the right match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only taken out of the container and stays in the list. It is added again
		// when the page returns, which works because it no longer has a parent.
		container.removeView((View) object);
	}
}
