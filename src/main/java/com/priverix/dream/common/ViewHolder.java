/*
 * Holds one list row's inflated view and caches its child views by id, so each child is found with
 * findViewById once per row. get either returns the holder tagged on a recycled convertView or
 * inflates a new row. The setters fetch a child through getView, cast it to the expected widget
 * type and apply the value.
 */
package com.priverix.dream.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.common.util.ImageloaderUtil;
import com.priverix.dream.common.widget.CircleProgress;

/**
 * CommonAdapter 的一行：按 id 缓存控件，提供常用的绑定方法
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mViews = new SparseArray<View>();
		// attachToRoot is false because the list adds the row to parent itself. Passing parent
		// still gives the root its layout parameters.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// Tagging the row with its holder is what lets get find the holder again when the list
		// recycles the view.
		mConvertView.setTag(this);
	}

	/**
	 * 取得一行的 ViewHolder：convertView 为空时新建，否则复用
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A recycled view whose tag is not a ViewHolder is not reused, and a new row is inflated
		// instead.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 按 id 取控件
	 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// An id missing from the row is looked up again on each call, because a cached null
			// reads as a miss.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public void setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
	}

	public void setTextColor(int viewId, int color) {
		((TextView) getView(viewId)).setTextColor(color);
	}

	/**
	 * 加载网络图片
	 */
	public void displayImage(int viewId, String url) {
		// All rows share the display options from ImageloaderUtil. A setter throws
		// ClassCastException when the id names a widget of another type.
		ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId),
				ImageloaderUtil.getDisplayImageOptions());
	}

	public void setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
	}

	public void setOnItemClickListener(int viewId, AdapterView.OnItemClickListener listener) {
		((AdapterView<?>) getView(viewId)).setOnItemClickListener(listener);
	}

	public void setVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
	}

	public void setBackground(int viewId, Drawable drawable) {
		getView(viewId).setBackground(drawable);
	}

	/**
	 * 圆环进度
	 */
	public void setProgress(int viewId, int progress, String text, boolean clockwise) {
		((CircleProgress) getView(viewId)).setProgress(progress, text, clockwise);
	}

	public void setProgressTextColor(int viewId, int color) {
		((CircleProgress) getView(viewId)).setTextColor(color);
	}
}
