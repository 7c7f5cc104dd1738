/*
 * Full-screen pager over picture URLs taken from the intent. onCreate runs initView before
 * initEvent because the adapter is attached to the pager that initView finds. The inline adapter
 * creates a fit-centered image view for each page on demand, loads it through the shared image
 * loader, and removes it when the pager drops the page. Tapping any page finishes the activity.
 */
package com.priverix.dream.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.base.BaseActivity;

import java.util.ArrayList;

/**
 * Full-screen pictures. Extras: "piclist" (ArrayList<String> of picture URLs) and "current"
 * (index of the picture shown first). Swiping moves between the pictures; a tap closes.
 */
public class LookupBigPicActivity extends BaseActivity {
	private ViewPager view_pager;
	private ArrayList<String> piclist;
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookup_big_pic);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		view_pager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	protected void initEvent() {
		piclist = getIntent().getStringArrayListExtra("piclist");
		// A missing extra gives an empty list, so the pager shows no pages.
		if (piclist == null) {
			piclist = new ArrayList<String>();
		}
		current = getIntent().getIntExtra("current", 0);
		view_pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return piclist.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new view is created each time the pager asks for a page, unlike the fixed view
				// list in ViewListPagerAdapter.
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				ImageLoader.getInstance().displayImage(piclist.get(position), imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Must follow setAdapter; ViewPager clamps an out-of-range index to the last page.
		view_pager.setCurrentItem(current);
	}
}
