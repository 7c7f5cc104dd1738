/*
 * Supplies rows for a list of community posts, each shown either as a picture loaded through
 * Picasso or as text on a pastel block, with comment and like counts. add replaces the list and
 * notifies the view, while addItemLast and clear change the list without notifying. getView binds
 * one CommunityInfo per row and attaches click handlers that capture that item. The like toggles
 * need a logged-in Session, otherwise they open LoginActivity, and a successful server reply calls
 * the RefreshListener so the owner can reload. The comment icon opens the detail screen for the
 * post's talent_id.
 */
package com.priverix.dream.ui.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.Session;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.login.LoginActivity;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private LinkedList<CommunityInfo> list;
	private RefreshListener listener;
	/**
	 * Indexed by a random value from 0 to 4 drawn in getView, which matches these five entries.
	 */
	private String[] colors={"#ade0ae","#cac0c6","#cfd6e4","#c6c8cc","#a3a49d"};
	/**
	 * The owner implements this to reload data after a like request returns status 1.
	 */
	public interface RefreshListener{
		abstract void refresh();
	}
	public CommunityAdapter(Context context,RefreshListener refreshlistener){
		this.context=context;
		this.listener=refreshlistener;
		this.list=new LinkedList<CommunityInfo>();
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView,ViewGroup parent) {
		final CommunityInfo info=list.get(position);
		// Reuses a recycled row when one is passed in, and each child view is looked up through
		// Utils.getAdapterView.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_community, null);
		}
		ImageView iv_background=Utils.getAdapterView(convertView, R.id.iv_background);
		TextView tv_background=Utils.getAdapterView(convertView, R.id.tv_background);
		final ImageView iv_not_like=Utils.getAdapterView(convertView, R.id.iv_not_like);
		final ImageView iv_like=Utils.getAdapterView(convertView, R.id.iv_like);
		ImageView iv_msg=Utils.getAdapterView(convertView, R.id.iv_msg);
		TextView tv_msg_num=Utils.getAdapterView(convertView, R.id.tv_msg_num);
		TextView tv_like_num=Utils.getAdapterView(convertView, R.id.tv_like_num);
		// random background color index for text-only items
		int colorIndex = (int) (Math.random() * 5);
		// The outer branch needs either a picurl containing one of four image extensions or
		// non-empty content. Content takes priority over the picture, so a post with both shows
		// text. The color index is drawn again on every bind, so a text row can change color when
		// it scrolls back into view.
		if((info.picurl!=null&&!info.picurl.equals("")&&(info.picurl.contains(".jpg")||info.picurl.contains(".png")||info.picurl.contains(".bmp")||info.picurl.contains(".gif")))||(info.content!=null&&!info.content.equals(""))){
			if (info.content==null||info.content.equals("")) {
				tv_background.setVisibility(View.GONE);
				iv_background.setVisibility(View.VISIBLE);
				// Very tall pictures, taller than 1.5 times their width and than three quarters of
				// the screen, are center-cropped to half the screen width by 0.75 of it. On a
				// 1080-pixel-wide screen that gives 540×810.
				if(info.pic_height>info.pic_width*1.5&&info.pic_height>Utils.getScreenHeight(context)*0.75){
					Picasso.with(context).load(info.picurl).placeholder(R.drawable.icon_nopic).centerCrop().resize(Utils.getScreenWidth(context)/2, (int) (Utils.getScreenWidth(context)*0.75)).into(iv_background);
				}else{
					// Other pictures keep their aspect ratio at half the screen width. With a 1080
					// screen and an 800×600 picture, the height is 600*1080/800/2 = 405.
					Picasso.with(context).load(info.picurl).placeholder(R.drawable.icon_nopic).resize(Utils.getScreenWidth(context)/2,info.pic_height*Utils.getScreenWidth(context)/info.pic_width/2).into(iv_background);
				}
			}else{
				iv_background.setVisibility(View.GONE);
				tv_background.setVisibility(View.VISIBLE);
				tv_background.setText(info.content);
				tv_background.setBackgroundColor(Color.parseColor(colors[colorIndex]));
			}
		}else{
			iv_background.setVisibility(View.GONE);
			tv_background.setVisibility(View.VISIBLE);
			tv_background.setBackgroundColor(Color.parseColor(colors[colorIndex]));
		}
		tv_msg_num.setText(info.commentnum);
		tv_like_num.setText(info.praisenum);
		// Only an is_praise of 1 counts as liked, and exactly one of the two icons stays visible.
		if(info.is_praise==1){
			iv_like.setVisibility(View.VISIBLE);
			iv_not_like.setVisibility(View.GONE);
		}else{
			iv_not_like.setVisibility(View.VISIBLE);
			iv_like.setVisibility(View.GONE);
		}
		iv_not_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests are sent to login with is_return set, and the icon is left unchanged.
				if(!Session.get(context).isLogin()){
					Intent intent = new Intent(context,LoginActivity.class);
					intent.putExtra("is_return", true);
					context.startActivity(intent);
				}else{
					// The icons flip before the request is sent, so the UI changes at once. It is
					// not reverted if the request fails or the status is not 1.
					iv_not_like.setVisibility(View.GONE);
					iv_like.setVisibility(View.VISIBLE);
					QHttpClient.PostConnection(context, QUrl.talent, "type=addpraise&talent_id="+info.talent_id, new QHttpClient.ConnectionHandler() {
						@Override
						public void onSuccess(Object object) {
							try {
								JSONObject jsonObject=(JSONObject) object;
								// Only status 1 shows the toast and triggers a refresh. A JSON
								// error is reported as a network exception through onFailure.
								if (jsonObject.getInt("status")==1) {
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
		iv_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Session.get(context).isLogin()){
					Intent intent = new Intent(context,LoginActivity.class);
					intent.putExtra("is_return", true);
					context.startActivity(intent);
				}else{
					// Switches back to the unliked icon and posts for the same talent_id. On
					// status 1 it shows the cancelled-like toast and refreshes.
					iv_not_like.setVisibility(View.VISIBLE);
					iv_like.setVisibility(View.GONE);
					QHttpClient.PostConnection(context, QUrl.talent, "type=addpraise&talent_id="+info.talent_id, new QHttpClient.ConnectionHandler() {
						@Override
						public void onSuccess(Object object) {
							try {
								JSONObject jsonObject=(JSONObject) object;
								if (jsonObject.getInt("status")==1) {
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
		iv_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CommunityDetailItemActivity.class);
				intent.putExtra("talent_id", info.talent_id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must.
	 */
	public void clear(){
		list.clear();
	}
	/**
	 * Replaces the whole contents rather than appending, then notifies the view.
	 */
	public void add(List<CommunityInfo> data){
		list.clear();
		for (int i = 0; i < data.size(); ++i) {
			list.add(data.get(i));
		}
		notifyDataSetChanged();
	}
	/**
	 * Appends without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void addItemLast(List<CommunityInfo> datas) {
		list.addAll(datas);
	}
}
