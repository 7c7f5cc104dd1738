/*
 * Pager adapter whose pages are the given fragments in list order. The list is kept by reference,
 * and a null list reports zero pages.
 */
package com.priverix.dream.common.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面就是给定列表里的 Fragment, 按顺序排列
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}
}
