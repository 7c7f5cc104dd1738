/*
 * Shows a grid of up to limit_imgsize pictures, followed by a null entry that PublishGridAdapter
 * draws as an add button. Picked paths come back through onActivityResult under request code 4,
 * the code PublishGridAdapter uses when it launches SelectPicActivity.
 */
package com.priverix.dream.ui.selectpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

	public MyGridView gridview;
	public List<String> imglist;
	PublishGridAdapter adapter;
	int limit_imgsize = 9;
	PublishActivity c = this;
	String class_id;
	String class_name = "";
	int isJuanzeng = 0;
	String goods_id;
	View lt_price;
	int degree = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_activity);
		initView();

		getdata();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("Banner");
		gridview = (MyGridView) findViewById(R.id.gridview);
		imglist = new ArrayList<String>();
	}

	@Override
	protected void initEvent() {
	}

	/**
	 * The add placeholder is appended only while fewer than limit_imgsize entries exist, so an
	 * empty list produces a single add tile.
	 */
	public void getdata() {
		if (imglist.size() < limit_imgsize)
			imglist.add(null);// 未满时显示添加按钮
		adapter = new PublishGridAdapter(c, imglist);
		gridview.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 4:
			// Removes the trailing null placeholder before appending the new paths, then adds it
			// back if room remains. For example, two pictures plus null with three picked: the
			// remove leaves 2, addAll makes 5, and since 5 < 9 a null is added back, for 6
			// entries.
			imglist.remove(imglist.size() - 1);
			imglist.addAll(data.getStringArrayListExtra("imglist"));
			if (imglist.size() < limit_imgsize)
				imglist.add(null);// 未满时显示添加按钮
			// A fresh adapter around the same list rebinds every cell.
			adapter = new PublishGridAdapter(this, imglist);

			gridview.setAdapter(adapter);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
