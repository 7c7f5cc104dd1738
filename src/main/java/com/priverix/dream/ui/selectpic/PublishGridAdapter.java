/*
 * Binds a list of picture sources as 80x80 center-cropped thumbnails. null stands for the add
 * tile, strings that start with http load from the network, and any other string loads as a local
 * file. The add tile starts SelectPicActivity with a max count; every picture tile shows a close
 * icon that removes its entry and keeps a trailing null. The list passed in is the same object the
 * caller holds, so removals here change the caller's list too.
 */
package com.priverix.dream.ui.selectpic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishGridAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	public List<String> list;
	private BaseActivity context;

	public PublishGridAdapter(Context c, List<String> list) {
		// c must be a BaseActivity, because the add tile calls startActivityForResult on it.
		context = (BaseActivity) c;
		this.list = list;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.publish_item, null);
			holder = new ViewHolder();
			holder.iv_close = (ImageView) convertView.findViewById(R.id.iv_close);
			holder.iv_picurl = (ImageView) convertView.findViewById(R.id.iv_picurl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The add tile returns early, so it never gets the close listener below.
		if (path == null) {
			holder.iv_picurl.setImageResource(R.drawable.icon_add_pic);
			holder.iv_close.setImageDrawable(null);
			holder.iv_picurl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SelectPicActivity.class);
					// max is nine minus the number of pictures, because list holds the pictures
					// plus this null. For example, 3 pictures give a size of 4 and a max of 6.
					intent.putExtra("max", 9 - list.size() + 1);
					context.startActivityForResult(intent, 4);
				}

			});
			return convertView;
		} else {
			if (path.startsWith("http")) {
				Picasso.with(context).load(path).placeholder(R.drawable.icon_nopic).resize(80, 80).centerCrop().into(holder.iv_picurl);
			} else {
				File imageFile = new File(path);
				Picasso.with(context).load(imageFile).placeholder(R.drawable.icon_nopic).resize(80, 80).centerCrop().into(holder.iv_picurl);
			}
			holder.iv_close.setImageResource(R.drawable.icon_close_ios);
		}

		// position is captured at bind time; notifyDataSetChanged rebinds the visible cells, so
		// each close listener gets the index of the entry it now shows.
		holder.iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(position);
				// A null is appended only when the last remaining entry is a picture, which is the
				// case when the list was full at nine with no add tile. For example, removing one
				// of nine pictures leaves eight, the last one non-null, so the add tile returns.
				if (getItem(list.size() - 1) != null) {
					list.add(null);
				}
				notifyDataSetChanged();
			}

		});
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	public class ViewHolder {
		ImageView iv_picurl;
		ImageView iv_close;
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Replaces the list reference, so later removals act on infos rather than on the list given at
	 * construction.
	 */
	public void reset(ArrayList<String> infos) {
		this.list = infos;
		notifyDataSetChanged();
	}

	/**
	 * Appends the entries in order and redraws once at the end.
	 */
	public void add(ArrayList<String> infos) {
		for (int i = 0; i < infos.size(); i++) {
			list.add(infos.get(i));
		}
		notifyDataSetChanged();
	}
}
