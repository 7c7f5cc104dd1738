/*
 * Fills a list of talent posts, one row per CommunityDetailInfo, with avatar, text, counts, an
 * image block and like icons. The owner loads data through add, which replaces the whole list and
 * notifies the view, and getView then binds a recycled or newly inflated row. Image taps open
 * LookupBigPicActivity with the post's image URLs. A row tap opens CommunityDetailItemActivity
 * with the post's fields. The like icons post to QUrl.talent, and a reply with status 1 calls
 * RefreshListener.refresh so the owner can reload.
 */
package com.priverix.dream.ui.myaccount.showtalent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.Session;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QHttpClient.ConnectionHandler;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.ViewHolder;
import com.priverix.dream.common.widget.MyGridView;
import com.priverix.dream.common.widget.XCRoundRectImageView;
import com.priverix.dream.ui.LookupBigPicActivity;
import com.priverix.dream.ui.community.CommunityDetailInfo;
import com.priverix.dream.ui.community.CommunityDetailItemActivity;
import com.priverix.dream.ui.community.DynamicInfo;
import com.priverix.dream.ui.login.LoginActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowTalentAdapter extends BaseAdapter {
	/**
	 * Rows shown by the adapter, in display order; add replaces the whole list and clear empties
	 * it.
	 */
	private List<CommunityDetailInfo> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Called after a like or unlike request returns status 1; it must be non-null by the time a
	 * logged-in user taps a like icon.
	 */
	private RefreshListener listener;

	public ShowTalentAdapter(Context context, RefreshListener l) {
		this.context = context;
		this.listener = l;
		list = new ArrayList<CommunityDetailInfo>();
		inflater = LayoutInflater.from(context);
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
		// The row position doubles as the id, so ids do not follow a post across add calls.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below sets visibility and listeners again; skipping
		// one would leave state from the post this view showed before.
		final CommunityDetailInfo info = list.get(position);
		if (convertView == null) {
			// Inflated without a parent, which the InflateParams suppression covers; layout params
			// on the XML root are not applied without a parent.
			convertView = inflater.inflate(R.layout.item_community_detail, null);
		}
		final XCRoundRectImageView iv_head = Utils.getAdapterView(convertView,
				R.id.iv_head);
		final ImageView iv_not_like = Utils.getAdapterView(convertView, R.id.iv_not_like);
		final ImageView iv_like = Utils.getAdapterView(convertView, R.id.iv_like);
		final ImageView iv_oneimg = Utils.getAdapterView(convertView, R.id.iv_oneimg);

		final TextView tv_subject = Utils.getAdapterView(convertView, R.id.tv_subject);
		final TextView tv_nickname = Utils.getAdapterView(convertView, R.id.tv_nickname);
		final TextView tv_day = Utils.getAdapterView(convertView, R.id.tv_day);
		final TextView tv_msg_num = Utils.getAdapterView(convertView, R.id.tv_msg_num);
		final TextView tv_like_num = Utils.getAdapterView(convertView, R.id.tv_like_num);
		final LinearLayout ll_oneimg = Utils.getAdapterView(convertView, R.id.ll_oneimg);
		final MyGridView gv = Utils.getAdapterView(convertView, R.id.gv);

		ImageLoader.getInstance().displayImage(info.picurl, iv_head);
		// Null or empty content hides the subject line instead of leaving a blank gap.
		if (info.content != null && !"".equals(info.content)) {
			tv_subject.setVisibility(View.VISIBLE);
			tv_subject.setText(info.content);
		} else {
			tv_subject.setVisibility(View.GONE);
		}
		tv_nickname.setText(info.alias);
		tv_day.setText(info.time);
		tv_msg_num.setText(info.commentnum);
		tv_like_num.setText(info.praisenum);
		// The image block depends on the count: more than one image uses the grid, exactly one
		// uses the single ImageView, and zero hides both.
		if (info.list.size() > 1) {
			ll_oneimg.setVisibility(View.GONE);
			gv.setVisibility(View.VISIBLE);
			// A new grid adapter is built on each bind so the grid shows only this post's images.
			gv.setAdapter(new CommonAdapter<DynamicInfo>(context, info.list,
					R.layout.item_community_detail_mygridview) {

				@Override
				protected void showView(ViewHolder holder, DynamicInfo info) {
					// This info parameter is a DynamicInfo and shadows the post; thumbnails are
					// cropped to 80 by 80 pixels, with icon_nopic shown until they load.
					Picasso.with(ShowTalentAdapter.this.context).load(info.background).placeholder(R.drawable.icon_nopic)
							.resize(80, 80).centerCrop().into((ImageView) holder.getView(R.id.iv_dynamic));
				}
			});
			// Passes every image URL of the post and the tapped grid position as current, so the
			// viewer opens on that image.
			gv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int current, long id) {
					// 查看大图
					ArrayList<String> piclist = new ArrayList<String>();
					for (int i = 0; i < info.list.size(); i++) {
						piclist.add(info.list.get(i).background);
					}
					Intent intent = new Intent(context, LookupBigPicActivity.class);
					intent.putExtra("current", current);
					intent.putStringArrayListExtra("piclist", piclist);
					context.startActivity(intent);
				}
			});
		} else if (info.list.size() == 1) {
			gv.setVisibility(View.GONE);
			ll_oneimg.setVisibility(View.VISIBLE);
			// Images taller than 1.5 times their width and than three quarters of the screen
			// height are center-cropped to half the screen width by three quarters of the screen
			// width. On a 1080 by 1920 screen, a 400 by 1500 image passes both tests (1500 > 600,
			// 1500 > 1440) and shows at 540 by 810. Other images load at their own size.
			if (info.pic_height > info.pic_width * 1.5 && info.pic_height > Utils.getScreenHeight(context) * 0.75) {
				Picasso.with(context).load(info.list.get(0).background).placeholder(R.drawable.icon_nopic)
						.centerCrop().resize(Utils.getScreenWidth(context)/2,(int)(Utils.getScreenWidth(context)*0.75)).into(iv_oneimg);
			} else {
				Picasso.with(context).load(info.list.get(0).background).placeholder(R.drawable.icon_nopic)
						.into(iv_oneimg);
			}
			iv_oneimg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 查看大图
					ArrayList<String> piclist = new ArrayList<String>();
					piclist.add(info.list.get(0).background);
					Intent intent = new Intent();
					intent.setClass(context, LookupBigPicActivity.class);
					intent.putExtra("current", 0);
					intent.putStringArrayListExtra("piclist", piclist);
					context.startActivity(intent);
				}
			});
		} else {
			gv.setVisibility(View.GONE);
			ll_oneimg.setVisibility(View.GONE);
		}
		// A row tap sends the post's fields and all its image URLs, the latter as the albums list.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommunityDetailItemActivity.class);
				intent.putExtra("talent_id", info.talent_id);
				intent.putExtra("customer_avatar", info.picurl);
				intent.putExtra("customer_alias", info.alias);
				intent.putExtra("time", info.time);
				intent.putExtra("content", info.content);
				intent.putExtra("is_praise", info.is_praise);
				intent.putExtra("praisenum", info.praisenum);
				intent.putExtra("commentnum", info.commentnum);
				ArrayList<String> albums = new ArrayList<String>();
				for (int i = 0; i < info.list.size(); i++) {
					albums.add(info.list.get(i).background);
				}
				intent.putExtra("albums", albums);
				context.startActivity(intent);
			}
		});
		// An is_praise of 1 shows iv_like and hides iv_not_like; any other value does the reverse.
		if (info.is_praise == 1) {
			iv_like.setVisibility(View.VISIBLE);
			iv_not_like.setVisibility(View.GONE);
		} else {
			iv_not_like.setVisibility(View.VISIBLE);
			iv_like.setVisibility(View.GONE);
		}
		iv_not_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login, the tap opens LoginActivity with is_return set and sends no
				// request.
				if (!Session.get(context).isLogin()) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("is_return", true);
					context.startActivity(intent);
				} else {
					// Only talent_id is sent; the icon state is not changed here, only through the
					// refresh the owner performs.
					String params = "type=addpraise&talent_id=" + info.talent_id;
					QHttpClient.PostConnection(context, QUrl.talent, params, new ConnectionHandler() {

						@Override
						public void onSuccess(Object object) {
							try {
								JSONObject jsonObject = (JSONObject) object;
								// Any status other than 1 is ignored silently; a JSONException is
								// routed to onFailure, which shows the network-error toast.
								if (jsonObject.getInt("status") == 1) {
									Utils.showCustomToast(context, "已点赞");
									listener.refresh();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onFailure();
							}
						}

						@Override
						public void onFailure() {
							Utils.showCustomToast(context, R.string.network_exception);
						}
					});
				}
			}
		});
		iv_like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Session.get(context).isLogin()) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("is_return", true);
					context.startActivity(intent);
				} else {
					// Same request body as the iv_not_like handler; only the toast text differs.
					String params = "type=addpraise&talent_id=" + info.talent_id;
					QHttpClient.PostConnection(context, QUrl.talent, params, new ConnectionHandler() {

						@Override
						public void onSuccess(Object object) {
							try {
								JSONObject jsonObject = (JSONObject) object;
								if (jsonObject.getInt("status") == 1) {
									Utils.showCustomToast(context, "已取消点赞");
									listener.refresh();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onFailure();
							}
						}

						@Override
						public void onFailure() {
							Utils.showCustomToast(context, R.string.network_exception);
						}
					});
				}
			}
		});
		return convertView;
	}

	/**
	 * Empties the data without notifyDataSetChanged, so the view changes only on the next notify,
	 * such as the one in add.
	 */
	public void clear() {
		list.clear();
	}

	/**
	 * Replaces rather than appends: old rows are dropped before the new ones are copied in, and
	 * then the view is notified.
	 */
	public void add(List<CommunityDetailInfo> infos) {
		list.clear();
		for (int i = 0; i < infos.size(); ++i) {
			list.add(infos.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * Implemented by the owner to reload the posts after a like request succeeds.
	 */
	public interface RefreshListener {
		void refresh();
	}

}
