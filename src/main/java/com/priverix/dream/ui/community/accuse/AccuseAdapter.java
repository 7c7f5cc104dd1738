/*
 * Shows report reasons and keeps at most one of them chosen, marked by a visible check icon. The
 * base adapter is handed the same list that this class clears and refills, so any edit here
 * changes what the list shows.
 */
package com.priverix.dream.ui.community.accuse;

import android.content.Context;
import android.view.View;

import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.ViewHolder;
import com.solvidor.dream.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Report reasons. One reason at most is chosen: tapping the chosen one again clears the choice.
 */
public class AccuseAdapter extends CommonAdapter<AccuseInfo> {
	private List<AccuseInfo> list;
	/**
	 * The chosen reason, null when none is chosen.
	 */
	private AccuseInfo selected;

	public AccuseAdapter(Context context) {
		this(context, new ArrayList<AccuseInfo>());
	}

	private AccuseAdapter(Context context, List<AccuseInfo> list) {
		super(context, list, R.layout.item_accuse);
		this.list = list;
	}

	@Override
	protected void showView(ViewHolder holder, AccuseInfo info) {
		holder.setText(R.id.tv_reason, info.title);
		holder.setVisibility(R.id.iv_check, info == selected ? View.VISIBLE : View.INVISIBLE);
	}

	public void add(List<AccuseInfo> data) {
		list.clear();
		list.addAll(data);
		// The choice is held by object reference, so a refill clears it, because the old object is
		// no longer in the list.
		selected = null;
		notifyDataSetChanged();
	}

	public void select(int position) {
		selected = selected == list.get(position) ? null : list.get(position);
		notifyDataSetChanged();
	}

	public boolean is_select(int position) {
		return selected == list.get(position);
	}
}
