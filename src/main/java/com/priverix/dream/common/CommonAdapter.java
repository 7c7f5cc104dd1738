/*
 * Base list adapter that turns a list of items into rows. getView reuses or inflates a ViewHolder
 * for the layout and passes it, with the item, to showView.
 */
package com.priverix.dream.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需在 showView 里给一行绑定数据。
 * 持有调用方传入的同一个 List，调用方改动列表后调用 notifyDataSetChanged 即可。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> datas;
	private int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for one of its rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		showView(holder, getItem(position));
		return holder.getConvertView();
	}

	/**
	 * 绑定一行的数据
	 */
	protected abstract void showView(ViewHolder holder, T item);
}
