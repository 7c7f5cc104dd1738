/*
 * Grid adapter for the publish screen. A null entry draws the add-picture cell; any other entry is
 * a local file path drawn as an 80x80 center-cropped thumbnail with a delete button. It holds the
 * very list object the activity passed in, so images added through SelectPicActivity and images
 * removed here both change the activity's imglist.
 */
package com.priverix.dream.ui.myaccount.showtalent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.ui.selectpic.SelectPicActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishTalentAdapter extends BaseAdapter implements View.OnClickListener {

	String ids = "";
	int limit_imgsize = 9;
	private BaseActivity context;
	private LayoutInflater inflater;
	public List<String> list;

	public PublishTalentAdapter(BaseActivity context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final String path = getItem(position);
		
		ViewHolder holder = null;
		
		// Recycled views carry their ViewHolder in the tag; listeners are set again on each bind
		// because a cell can switch between add slot and image.
		if (convertView == null) {
		    
		    convertView = inflater.inflate(R.layout.publish_item, null);
		    
		    holder = new ViewHolder();
	
		    holder.iv_close = (ImageView)convertView.findViewById(R.id.iv_close);
		    holder.iv_picurl = (ImageView)convertView.findViewById(R.id.iv_picurl);
		    
		    convertView.setTag(holder);
		}
		else {
		    holder = (ViewHolder) convertView.getTag();
		}
		
		if(path == null) {
			holder.iv_picurl.setImageResource(R.drawable.icon_add_pic);
			holder.iv_close.setImageDrawable(null);
			holder.iv_picurl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, SelectPicActivity.class);
					intent.putExtra("type", 1);
					// Number of pictures still allowed; the list here includes the null slot, so
					// e.g. three images plus the slot gives 9-4+1 = 6.
					intent.putExtra("max", limit_imgsize-list.size()+1);
					// The result arrives in the hosting activity's onActivityResult under request
					// code 4.
					context.startActivityForResult(intent, 4);
				}
			});
			// The add cell has no delete action, so any listener left from a recycled image cell
			// is cleared.
			holder.iv_close.setOnClickListener(null);
		}
		else {
			File file = new File(path);
			Picasso.with(context)
					.load(file)
					.placeholder(R.drawable.icon_nopic)
					.resize(80, 80)
					.centerCrop()
					.into(holder.iv_picurl);
			
			holder.iv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) { 
					// If the list was full (nine images, no slot), removing one leaves a non-null
					// last entry, so the add slot is restored.
					list.remove(position);
					if(getItem(list.size()-1) != null) {
						list.add(null);
					}
					notifyDataSetChanged();
				}
			});
		    holder.iv_close.setImageResource(R.drawable.icon_delete);
		}
		return convertView;
	}
	
	public String getIds() {
	    return ids.length()>0 ? ids.substring(0, ids.length()-1) : ids;
	}
	
	public void clear() {
	    list.clear();
	}
	
	public class ViewHolder {
	    ImageView iv_close;
	    ImageView iv_picurl;
	}

	@Override
	public void onClick(View arg0) {
	    
	}
}
