package com.priverix.dream.ui.community.accuse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.dream.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Report reasons. One reason at most is chosen: tapping the chosen one again clears the choice.
 */
public class AccuseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AccuseInfo> list;
	/**
	 * Position of the chosen reason, -1 when none is chosen.
	 */
	private int selected = -1;

	public AccuseAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<AccuseInfo>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_accuse, null);
		}
		TextView tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
		ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
		tv_reason.setText(list.get(position).title);
		iv_check.setVisibility(is_select(position) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public void add(List<AccuseInfo> data) {
		list.clear();
		list.addAll(data);
		selected = -1;
		notifyDataSetChanged();
	}

	public void select(int position) {
		selected = selected == position ? -1 : position;
		notifyDataSetChanged();
	}

	public boolean is_select(int position) {
		return selected == position;
	}
}
