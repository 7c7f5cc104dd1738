/*
 * Binds a picking grid of image paths. An empty-string path is the camera tile; every other path
 * is a thumbnail with a tick that toggles selection. The adapter only reads selectedList; a toggle
 * passes the path to the activity's addView or removeView. Each bind first resets the cell's tint,
 * tick and tick listener, then applies the selected look if selectedList contains the path, so a
 * recycled cell does not carry over the look of the picture it last showed.
 */
package com.priverix.dream.ui.selectpic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvidor.dream.R;
import com.priverix.dream.common.widget.MyImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GridAdapter extends BaseAdapter {
	String basePath;
	SelectPicActivity activity;
	private List<String> pathList;
	private List<String> selectedList;
	private LayoutInflater inflater;
	Intent intent;

	public GridAdapter(SelectPicActivity activity, String dirPath, List<String> pathList, List<String> selectedList) {
		this.activity = activity;
		this.basePath = dirPath;
		this.pathList = pathList;
		this.selectedList = selectedList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public Object getItem(int position) {
		return pathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This field is shared across getView calls, and each call reassigns it before use.
	 */
	ViewHolder viewHolder = null;

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = pathList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_picgrid_select, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_image = (MyImageView) convertView.findViewById(R.id.iv_image);
			viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The camera tile uses the empty string as its marker, so it is the only path that skips
		// the thumbnail load and the tick toggle.
		if ("".equals(path)) { // 拍照入口

			viewHolder.iv_image.setImageResource(R.drawable.icon_camera);
			// a recycled cell drops the tick, the dimming and the tick's click of the picture it showed
			viewHolder.iv_select.setImageDrawable(null);
			viewHolder.iv_select.setOnClickListener(null);
			viewHolder.iv_image.setColorFilter(null);

		} else {

			// The unselected tick and cleared tint put a recycled cell back to neutral; the block
			// after this branch overrides them for selected paths.
			viewHolder.iv_select.setImageResource(R.drawable.picture_unselected);
			File imageFile = new File(path);
			Picasso.with(activity).load(imageFile).placeholder(R.drawable.icon_pic_loading).error(R.drawable.icon_pic_error).resize(100, 100).centerCrop()
					.into(viewHolder.iv_image);
			viewHolder.iv_image.setColorFilter(null);
			viewHolder.iv_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView selectView = (ImageView) v;
					// Whether a tap selects or deselects depends on selectedList at the moment of
					// the tap. For example, a first tap on an unselected picture shows the
					// selected tick and calls addView; a later tap, once the path is in the list,
					// calls removeView.
					if (!selectedList.contains(pathList.get(position))) {
						selectView.setImageResource(R.drawable.pictures_selected);
						activity.addView(pathList.get(position));
					} else {
						selectView.setImageResource(R.drawable.picture_unselected);
						activity.removeView(pathList.get(position));
					}
				}
			});
		}
		// 设置选中状态
		if (selectedList.contains(path)) {
			// The tint is applied only when the cell binds; the tick's click handler changes only
			// the tick image.
			viewHolder.iv_image.setColorFilter(Color.parseColor("#77000000"));
			viewHolder.iv_select.setImageResource(R.drawable.pictures_selected);
		}
		return convertView;
	}

	public class ViewHolder {
		public MyImageView iv_image;
		public ImageView iv_select;
	}
}
