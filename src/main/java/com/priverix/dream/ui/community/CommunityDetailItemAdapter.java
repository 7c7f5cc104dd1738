/*
 * Binds comment rows showing avatar, name, content and an optional reply target name, reusing
 * views through ViewHolder. It keeps the caller's list reference, so getCount and getView always
 * read its current contents. User actions go to the host through RefreshListener: a long press
 * requests deletion, and a tap requests a reply unless the commenter is the logged-in user. An
 * avatar tap opens the commenter's profile, or the user's own talent page.
 */
package com.priverix.dream.ui.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.Session;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.widget.XCRoundImageView;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;

import java.util.List;

public class CommunityDetailItemAdapter extends BaseAdapter {
	private Context					context;
	private List<CommunityDetailItemInfo>	list;
	RefreshListener					listener;
	private LayoutInflater			mInflater;

	public CommunityDetailItemAdapter(Context context, List<CommunityDetailItemInfo> list, RefreshListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
		mInflater = LayoutInflater.from(context);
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
		// Row position doubles as the id; no stable ids are derived from comments.
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, final ViewGroup parent) {
		final CommunityDetailItemInfo info = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent because the row is attached by the list itself; the holder
			// is stored as the tag for reuse.
			convertView = mInflater.inflate(R.layout.item_community_detail_item, null);
			holder = new ViewHolder();
			holder.iv_head = (XCRoundImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_tmp = (TextView) convertView.findViewById(R.id.tv_tmp);
			holder.tv_replyname = (TextView) convertView.findViewById(R.id.tv_replyname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any is_reply other than "0", including null, shows the reply target and prefixes the
		// content with a full-width colon, e.g. "1" gives name then "：text".
		if (!"0".equals(info.getIs_reply())) {
			holder.tv_tmp.setVisibility(View.VISIBLE);
			holder.tv_replyname.setVisibility(View.VISIBLE);
			holder.tv_replyname.setText(info.getComment_reply_username());
			holder.tv_content.setText("："+info.getContent());
		} else {
			holder.tv_tmp.setVisibility(View.GONE);
			holder.tv_replyname.setVisibility(View.GONE);
			holder.tv_content.setText(info.getContent());
		}
		ImageLoader.getInstance().displayImage(info.getPicurl(), holder.iv_head);
		holder.tv_name.setText(info.getName());
		// Listeners are set again on every bind because rows are recycled; each must capture the
		// current row's info.
		holder.iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The commenter's uid is compared with the session uid and passed on as the profile
				// uid. A match opens the user's own talent page instead.
				if (!info.getCustomer_id().equals(Session.get(context).getUid())) {
					Intent intent = new Intent(context, CommunityDetailActivity.class);
					intent.putExtra("is_show_talent", false);
					intent.putExtra("uid", info.getCustomer_id());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, ShowTalentActivity.class);
					intent.putExtra("is_show_talent", true);
					context.startActivity(intent);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Deletion is requested for any row, passing the commenter id and comment id; no
				// ownership check happens here.
				listener.deleteComment(info.getCustomer_id(), info.getComment_id());
				// The long press is consumed, so releasing does not also fire the click listener below.
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replies to one's own comment are blocked with a toast instead of reaching the
				// listener.
				if(!info.getCustomer_id().equals(Session.get(context).getUid())){
					listener.reply(info.getName(), info.getCustomer_id());
				}else{
				Utils.showCustomToast(context, "不能回复自己");
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		XCRoundImageView	iv_head;
		TextView			tv_name, tv_content, tv_tmp, tv_replyname;
	}

	/**
	 * Implemented by the host screen; reply receives the commenter's name and id, and
	 * deleteComment receives the ids from a long-pressed row.
	 */
	interface RefreshListener {

		void refresh();

		void deleteComment(String customer_id, String comment_id);

		void reply(String name, String customer_id);
	}
}
