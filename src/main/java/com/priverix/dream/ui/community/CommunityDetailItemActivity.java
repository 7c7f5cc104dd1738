/*
 * Shows one community post with its pictures, likers and paged comments, and lets the signed-in
 * user comment, reply, like, delete, report or share it. getdata posts "type=detail" for the id in
 * talent_id and fills a header view that sits inside the pull-to-refresh comment list. Depending
 * on the counts it returns, getdata then starts getCommentList and getZanList. The fields page,
 * mList, list, albums and reply_id carry state between these requests. thisRefresh empties that
 * state and runs getdata again, and the adapter callbacks, the pull-down gesture and a successful
 * comment all go through it. initView must run before initEvent, because initEvent attaches
 * listeners to the views initView finds and then starts the first load.
 */
package com.priverix.dream.ui.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.Session;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QHttpClient.ConnectionHandler;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.ViewHolder;
import com.priverix.dream.common.widget.MyGridView;
import com.priverix.dream.common.widget.XCRoundImageView;
import com.priverix.dream.common.widget.XCRoundRectImageView;
import com.priverix.dream.ui.LookupBigPicActivity;
import com.priverix.dream.ui.community.CommunityDetailItemAdapter.RefreshListener;
import com.priverix.dream.ui.community.accuse.AccuseActivity;
import com.priverix.dream.ui.community.like.LikeActivity;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区活动详情
 */
public class CommunityDetailItemActivity extends BaseActivity implements OnClickListener {
	/**
	 * 1 when the current user has liked the post, as set from the detail response; it picks which
	 * of iv_like and iv_not_like is visible.
	 */
	int is_praise;
	/**
	 * talent_id is sent with every request; customer_id_louzhu is the post author's id, compared
	 * with the session uid to show the delete control and hide the report button.
	 */
	String talent_id, praisenum, commentnum, content, time, customer_avatar, customer_alias, customer_id_louzhu;

	/**
	 * Header inflated from its own layout and added to the comment ListView, so the post scrolls
	 * together with its comments; it is hidden when the detail response has empty content.
	 */
	View head;
	LinearLayout ll_heads, ll_zan, ll_oneimg, ll_comment;
	ImageView iv_not_like, iv_like, iv_oneimg;

	private ImageView iv_share;

	XCRoundRectImageView iv_head;
	TextView tv_nickname, tv_subject, tv_day, tv_like_num, tv_msg_num, tv_delete_msg, tv_submit, tv_no_data, tv_error, tv_delete;

	/**
	 * Grid of picture thumbnails, used only when the post has two or more pictures; it is backed
	 * by list.
	 */
	private MyGridView gv;
	private List<DynamicInfo> list;
	/**
	 * Picture URLs in display order, handed to LookupBigPicActivity. getdata appends to it, so
	 * thisRefresh clears it first to avoid duplicate entries.
	 */
	ArrayList<String> albums;

	/**
	 * Rows behind the comment adapter; getCommentList appends each page and thisRefresh empties
	 * it.
	 */
	private List<CommunityDetailItemInfo> mList;
	private EditText et_submit_content;
	PullToRefreshListView lv_comment;
	CommunityDetailItemAdapter adapter;
	/**
	 * 是否是回复了一篇信息的某个人，默认为0（对着楼主）
	 */
	String reply_id = "0";

	/**
	 * Upper bound on liker avatars, overwritten in getZanList with 10 or 7 according to screen
	 * width.
	 */
	int maxShow = 3;

	/**
	 * Next comment page to request, starting at 1; it advances only after a non-empty page arrives
	 * and is reset to 1 by thisRefresh.
	 */
	int page = 1;
	boolean is_first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detail_item);
		// Views must be bound first, since initEvent sets listeners on them and immediately calls
		// getdata.
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		iv_share = (ImageView) findViewById(R.id.iv_share);

		albums = new ArrayList<String>();
		// Post id from the launching Intent; if the extra is missing, string concatenation sends
		// the literal text "null" as the id.
		talent_id = getIntent().getStringExtra("talent_id");
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_error = (TextView) findViewById(R.id.tv_error);

		lv_comment = (PullToRefreshListView) findViewById(R.id.lv_comment);

		et_submit_content = (EditText) findViewById(R.id.et_submit_content);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		// Inflated with no parent and added as a ListView header before setAdapter, because older
		// platform versions reject headers added after the adapter is set.
		head = View.inflate(mContext, R.layout.activity_community_detail_item_head, null);
		iv_head = (XCRoundRectImageView) head.findViewById(R.id.iv_head);
		tv_nickname = (TextView) head.findViewById(R.id.tv_nickname);
		tv_day = (TextView) head.findViewById(R.id.tv_day);
		tv_subject = (TextView) head.findViewById(R.id.tv_subject);
		tv_like_num = (TextView) head.findViewById(R.id.tv_like_num);
		tv_msg_num = (TextView) head.findViewById(R.id.tv_msg_num);
		tv_delete_msg = (TextView) head.findViewById(R.id.tv_delete_msg);

		ll_oneimg = (LinearLayout) head.findViewById(R.id.ll_oneimg);
		ll_zan = (LinearLayout) head.findViewById(R.id.ll_zan);
		ll_heads = (LinearLayout) head.findViewById(R.id.ll_heads);
		iv_oneimg = (ImageView) head.findViewById(R.id.iv_oneimg);

		iv_not_like = (ImageView) head.findViewById(R.id.iv_not_like);
		iv_like = (ImageView) head.findViewById(R.id.iv_like);
		gv = (MyGridView) head.findViewById(R.id.gv);
		lv_comment.getRefreshableView().addHeaderView(head);

		list = new ArrayList<DynamicInfo>();
		mList = new ArrayList<CommunityDetailItemInfo>();
		// Adapter callbacks. reply stores the target comment id in reply_id and changes the button
		// and hint, so the next publishComment posts a reply; refresh reloads everything;
		// deleteComment asks for confirmation and deletes.
		adapter = new CommunityDetailItemAdapter(mContext, mList, new RefreshListener() {

			@Override
			public void reply(String username, String replyid) {
				reply_id = replyid;

				tv_submit.setText("回复");
				et_submit_content.setHint("回复:" + username);
			}

			@Override
			public void refresh() {
				thisRefresh();
			}

			@Override
			public void deleteComment(String customer_id, final String comment_id) {
				// Only comments whose customer_id matches the logged-in uid can be deleted; for
				// anyone else's comment the callback does nothing.
				if (customer_id.equals(Session.get(mContext).getUid())) {
					if (!mSession.isLogin()) {
						gotoLogin();
					} else {
						Dialog alertDialog = new AlertDialog.Builder(mContext)
								.setTitle("确定删除？").setMessage("您确定删除该条信息吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// On status 1 the whole post is reloaded so the comment
										// count and list both update; any other status is ignored
										// without a message.
										QHttpClient.PostConnection(mContext, QUrl.talent, "type=delcomment&comment_id="+comment_id, new ConnectionHandler() {

											@Override
											public void onSuccess(Object object) {
												try {
													JSONObject jsonObject = (JSONObject) object;
													if (jsonObject.getInt("status") == 1) {
														Utils.showCustomToast(mContext, "删除成功");
														thisRefresh();
													}
												} catch (JSONException e) {
													e.printStackTrace();
													onFailure();
												}
											}

											@Override
											public void onFailure() {
												Utils.showCustomToast(mContext, R.string.network_exception);
											}
										});
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create();
						alertDialog.show();
					}
				}
			}
		});
		lv_comment.setAdapter(adapter);
		// BOTH allows pull-down (full reload) and pull-up (next comment page); getCommentList
		// narrows this to PULL_FROM_START once paging ends, and thisRefresh restores BOTH.
		lv_comment.setMode(Mode.BOTH);
	}

	@Override
	protected void initEvent() {
		setTitle("详情");
		setVisible(new View[] { iv_share });
		// The share slot shows a "more" icon and opens the report/share sheet.
		iv_share.setImageResource(R.drawable.icon_more);
		iv_share.setOnClickListener(this);

		iv_not_like.setOnClickListener(this);
		iv_like.setOnClickListener(this);
		ll_zan.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		// The watcher only recolours the send button and warns; it never truncates. For example,
		// typing a 145th character shows the toast, and so does every further keystroke. onClick
		// enforces the 144-character limit.
		et_submit_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					tv_submit.setTextColor(Color.parseColor("#ff5e45"));

					if (s.toString().length() > 144) {
						showCustomToast("评论字数不得超过144字");
					}
				} else {
					tv_submit.setTextColor(Color.parseColor("#a8a8a8"));
				}
			}
		});

		// Pull-down reloads the post and restarts comments from page 1; pull-up requests the
		// current value of page.
		lv_comment.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				thisRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCommentList();
			}
		});

		getdata();
	}

	/**
	 * Loads the post detail under a loading dialog. A non-1 status leaves the header unchanged and
	 * only dismisses the dialog; a JSON error or network failure shows tv_error instead of the
	 * comment area.
	 */
	private void getdata() {
		showLoadingDialog("请稍候...");
		QHttpClient.PostConnection(mContext, QUrl.talent, "type=detail&talent_id=" + talent_id, new ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;
					Utils.saveFile(jsonObject + "", "CommunityDetailItemActivity");

					if (jsonObject.getInt("status") == 1) {
						// An empty "content" string marks a deleted post. The early return
						// dismisses the dialog itself and skips the onRefreshComplete call at the
						// end of onSuccess.
						if ("".equals(jsonObject.getString("content"))) {
							head.setVisibility(View.GONE);
							ll_comment.setVisibility(View.GONE);
							tv_delete.setVisibility(View.VISIBLE);
							dismissLoadingDialog();
							return;
						}

						JSONObject content = jsonObject.getJSONObject("content");
						is_praise = content.getInt("is_praise");
						customer_id_louzhu = content.getString("customer_id");
						ImageLoader.getInstance().displayImage(content.getString("customer_avatar"), iv_head);
						tv_nickname.setText(content.getString("customer_alias"));
						tv_day.setText(content.getString("time"));
						if (content.getString("content") != null && !"".equals(content.getString("content"))) { //有文字
							tv_subject.setText(content.getString("content"));
						} else { // 文字内容为空就不显示TextView
							tv_subject.setVisibility(View.GONE);
						}
						tv_like_num.setText(content.getString("praisenum"));
						tv_msg_num.setText(content.getString("commentnum"));

						// Exactly one of the two heart icons is visible; the click handlers rely
						// on this to decide between like and unlike.
						if (is_praise == 1) {
							iv_not_like.setVisibility(View.GONE);
							iv_like.setVisibility(View.VISIBLE);
						} else {
							iv_like.setVisibility(View.GONE);
							iv_not_like.setVisibility(View.VISIBLE);
						}
						// 判断是否有图片
						if (!"null".equals(content.getString("albums")) && content.getJSONArray("albums").length() != 0) { // 有图

							if (content.getJSONArray("albums").length() != 1) { // 多图

								// Each URL goes into both list and albums in the same order, so a
								// grid position is also the index into albums that the viewer
								// receives as "current".
								for (int i = 0; i < content.getJSONArray("albums").length(); i++) {
									DynamicInfo di = new DynamicInfo();
									di.background = content.getJSONArray("albums").getString(i);
									albums.add(content.getJSONArray("albums").getString(i));
									list.add(di);
								}

								gv.setAdapter(new CommonAdapter<DynamicInfo>(mContext, list, R.layout.item_community_detail_mygridview) {

									@Override
									protected void showView(ViewHolder holder, DynamicInfo info) {
										// Thumbnails are decoded at 80x80 pixels and
										// centre-cropped.
										Picasso.with(mContext).load(info.background).placeholder(R.drawable.icon_nopic).resize(80, 80).centerCrop().into((ImageView) holder.getView(R.id.iv_dynamic));
									}
								});

								gv.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										Intent intent = new Intent(mContext, LookupBigPicActivity.class);
										intent.putExtra("current", position);
										intent.putStringArrayListExtra("piclist", albums);
										startActivity(intent);
									}
								});
							} else { // 单图
								albums.add(content.getJSONArray("albums").getString(0));

								ll_oneimg.setVisibility(View.VISIBLE);
								ll_oneimg.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, LookupBigPicActivity.class);
										intent.putExtra("current", 0);
										intent.putStringArrayListExtra("piclist", albums);
										startActivity(intent);
									}
								});

								// A picture counts as tall when height > 1.5 × width; for example,
								// 600×1000 is tall because 1000 > 900. A tall picture higher than
								// 0.75 of the screen height is cropped to half the screen width by
								// 0.75 of the screen width. On a 1080×1920 screen, an 800×2000
								// picture exceeds 1440 and is shown at 540×810. Every other
								// picture loads at its own size.
								if (content.getInt("pic_height") > content.getInt("pic_width") * 1.5) { // 长图
									if (content.getInt("pic_height") > Utils.getScreenHeight(mContext) * 0.75) { //需要限制高度,即长图
										Picasso.with(mContext).load(content.getJSONArray("albums").getString(0)).placeholder(R.drawable.icon_nopic).centerCrop().resize(Utils.getScreenWidth(mContext) / 2, (int) (Utils.getScreenWidth(mContext) * 0.75)).into(iv_oneimg);
									} else {
										Picasso.with(mContext).load(content.getJSONArray("albums").getString(0)).placeholder(R.drawable.icon_nopic).into(iv_oneimg);
									}
								} else { // 非长图，不限宽高和长度
									Picasso.with(mContext).load(content.getJSONArray("albums").getString(0)).placeholder(R.drawable.icon_nopic).into(iv_oneimg);
								}
							}
						}

						// 评论有可能为空
						if (content.getInt("commentnum") != 0 || !"0".equals(content.getString("commentnum"))) {
							getCommentList(); // 判断有无评论
						}

						// With no likes the liker row is hidden; otherwise getZanList fills it and
						// decides its visibility.
						if ("0".equals(content.getString("praisenum")) && content.getInt("praisenum") == 0) {
							ll_zan.setVisibility(View.GONE);
						} else {
							getZanList();
						}

						// Only the author gets the delete control. Its click listener is the
						// activity's onClick, which matches it by view id.
						if (customer_id_louzhu.equals(Session.get(mContext).getUid())) {
							tv_delete_msg.setVisibility(View.VISIBLE);
							tv_delete_msg.setOnClickListener(CommunityDetailItemActivity.this);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					onFailure();
				}
				dismissLoadingDialog();
				lv_comment.onRefreshComplete();
			}

			@Override
			public void onFailure() {
				dismissLoadingDialog();
				lv_comment.onRefreshComplete();
				showCustomToast(R.string.network_exception);
				ll_comment.setVisibility(View.GONE);
				tv_error.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 发布评论
	 */
	public void publishComment() {
		// The text is trimmed and Uri.encode escapes it, so characters such as & or = cannot split
		// the form body. reply_id "0" posts a comment on the post; any other value replies to that
		// comment. onClick has already checked that the text is non-empty and at most 144
		// characters.
		String content = et_submit_content.getText().toString().trim();
		QHttpClient.PostConnection(mContext, QUrl.talent, "type=addcomment&content=" + Uri.encode(content) + "&talent_id=" + talent_id + "&reply_id=" + reply_id, new ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.getInt("status") == 1) { // 发表成功
						// Reply mode is cleared only on success, so after a failed send the reply
						// target and hint are kept for a retry.
						reply_id = "0";// 还原数据
						tv_submit.setText("发送");
						et_submit_content.setHint("发表评论");
						et_submit_content.setText("");

						thisRefresh();
					} else {
						showCustomToast("评论失败，请重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				showCustomToast(R.string.network_exception);

			}
		});
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		// Requests one page of comments. Page 1 with no comments simply stops the spinner. On a
		// later page, a "null" content or an empty array shows "没有更多" and disables pull-up. A
		// non-1 status shows the server's "info" text.
		QHttpClient.PostConnection(mContext, QUrl.talent, "type=commentlist&p=" + page + "&talent_id=" + talent_id, new ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;
					int status = jsonObject.getInt("status");
					if (status == 1) {
						if (page == 1) {
							if ("null".equals(jsonObject.getString("content")) || jsonObject.getJSONArray("content").length() == 0) { // 没有评论并且是第1页
								lv_comment.onRefreshComplete();
								return;
							}

							JSONArray array = jsonObject.getJSONArray("content");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									CommunityDetailItemInfo info = new CommunityDetailItemInfo();
									info.setName(obj.getString("customer_alias"));
									info.setContent(obj.getString("content"));
									info.setPicurl(obj.getString("customer_avatar"));
									info.setTalent_id(obj.getString("talent_id"));
									info.setIs_reply(obj.getString("is_reply"));
									info.setComment_reply_username(obj.getString("comment_reply_username"));
									info.setComment_reply_uid(obj.getString("comment_reply_uid"));
									info.setCustomer_id(obj.getString("customer_id"));
									info.setComment_id(obj.getString("comment_id"));
									mList.add(info);
								}
								adapter.notifyDataSetChanged();

								// page advances only here, so a failed or rejected request is
								// retried with the same page number on the next pull-up.
								page++;
							}
						} else {

							if ("null".equals(jsonObject.getString("content"))) { // 是下一页
								showCustomToast("没有更多");
								lv_comment.onRefreshComplete();
								// Leaving only pull-down stops further page requests until
								// thisRefresh sets BOTH again.
								lv_comment.setMode(Mode.PULL_FROM_START);
								return;
							}
							// A "content" of "null" ends paging.
							JSONArray array = jsonObject.getJSONArray("content");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									CommunityDetailItemInfo info = new CommunityDetailItemInfo();
									info.setName(obj.getString("customer_alias"));
									info.setContent(obj.getString("content"));
									info.setPicurl(obj.getString("customer_avatar"));
									info.setTalent_id(obj.getString("talent_id"));
									info.setIs_reply(obj.getString("is_reply"));
									info.setComment_reply_username(obj.getString("comment_reply_username"));
									info.setComment_reply_uid(obj.getString("comment_reply_uid"));
									info.setCustomer_id(obj.getString("customer_id"));
									info.setComment_id(obj.getString("comment_id"));
									mList.add(info);
								}
								adapter.notifyDataSetChanged();

								page++;
							} else {
								showCustomToast("没有更多");
								lv_comment.onRefreshComplete();
								lv_comment.setMode(Mode.PULL_FROM_START);
							}
						}
					} else {
						showCustomToast(jsonObject.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure();
				}
				lv_comment.onRefreshComplete();
			}

			@Override
			public void onFailure() {
				showCustomToast(R.string.network_exception);
				lv_comment.onRefreshComplete();
			}
		});
		// The keyboard is hidden as soon as the request is queued, not when the response arrives.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_submit_content.getWindowToken(), 0);
	}

	/**
	 * 获取赞列表
	 */
	private void getZanList() {
		// Fetches only the first page of likers and redraws the avatar row from scratch;
		// removeAllViews keeps repeated calls after like or unlike from stacking avatars.
		QHttpClient.PostConnection(mContext, QUrl.talent, "type=praiselist&p=1&talent_id=" + talent_id, new ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.getInt("status") == 1) {
						if ("null".equals(jsonObject.getString("content")) || jsonObject.getJSONArray("content").length() == 0) { // 没有赞
							ll_zan.setVisibility(View.GONE);
							return;
						}
						ll_zan.setVisibility(View.VISIBLE);
						JSONArray array = jsonObject.getJSONArray("content");
						ll_heads.removeAllViews();

						// The threshold is in pixels: a screen wider than 1300 pixels shows up to
						// 10 avatars, any other shows up to 7. For example, 12 likers on a
						// 1080-pixel screen show the first 7.
						if (Utils.getScreenWidth(mContext) > 1300) { // 屏幕大于1300
							maxShow = 10;
						} else { //屏幕小于1300
							maxShow = 7;
						}
						// Both branches draw min(array length, maxShow) avatars at 60×60 pixels
						// with 5-pixel margins, in server order.
						if (array.length() <= maxShow) { // 显示所有
							for (int i = 0; i < array.length(); i++) {
								LayoutParams params = new LayoutParams(60, 60);
								params.setMargins(5, 5, 5, 5);
								XCRoundImageView img = new XCRoundImageView(mContext);
								ImageLoader.getInstance().displayImage(array.getJSONObject(i).getString("customer_avatar"), img);
								ll_heads.addView(img, params);
							}
						} else { // 显示一些
							for (int i = 0; i < maxShow; i++) {
								LayoutParams params = new LayoutParams(60, 60);
								params.setMargins(5, 5, 5, 5);
								XCRoundImageView img = new XCRoundImageView(mContext);
								ImageLoader.getInstance().displayImage(array.getJSONObject(i).getString("customer_avatar"), img);
								ll_heads.addView(img, params);
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					onFailure();
				}
			}

			// Failures are silent here; the liker row keeps whatever it showed before.
			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * 刷新
	 */
	public void thisRefresh() {
		// Resets comment paging, the picture grid and the viewer's albums, then reloads the post.
		// Comments and likers are fetched again only if their counts are non-zero.
		mList.clear();
		// The adapter is told right after clearing, so the list doesn't keep showing rows from the
		// old data while the reload is in flight.
		adapter.notifyDataSetChanged();
		list.clear();
		albums.clear();

		page = 1;
		lv_comment.setMode(Mode.BOTH);

		getdata();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. The comment, like, unlike and delete actions send the user to
		// login first when there is no session.
		switch (v.getId()) {
		case R.id.tv_submit: // 发表评论
			if (!mSession.isLogin()) {
				gotoLogin();
			} else {
				// For example, "   " trims to empty and is rejected; a trimmed length of 145 is
				// rejected; only 1 to 144 characters reach publishComment.
				if (et_submit_content.getText().toString().trim().equals("")) {
					showCustomToast("评论不能为空哦~~");
				} else {
					if (et_submit_content.getText().toString().trim().length() > 144) {
						showCustomToast("评论字数不得超过144字");
					} else {
						publishComment();
					}
				}
			}
			break;

		case R.id.iv_not_like: // 点赞
			if (!mSession.isLogin()) {
				gotoLogin();
			} else {
				// On status 1 the icons swap, the shown count rises by one (for example "7"
				// becomes "8"), and the liker avatars are fetched again.
				QHttpClient.PostConnection(mContext, QUrl.talent, "type=addpraise&talent_id=" + talent_id, new ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							if (jsonObject.getInt("status") == 1) {
								Utils.showCustomToast(mContext, "已点赞");

								iv_like.setVisibility(View.VISIBLE);
								iv_not_like.setVisibility(View.GONE);
								tv_like_num.setText(Integer.parseInt(tv_like_num.getText().toString().trim()) + 1 + "");

								getZanList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						Utils.showCustomToast(mContext, R.string.network_exception);
					}
				});
			}
			break;

		case R.id.iv_like:
			if (!mSession.isLogin()) {
				gotoLogin();
			} else {
				// The unlike action posts the same "addpraise" request; on status 1 it shows the
				// empty heart and lowers the shown count by one.
				QHttpClient.PostConnection(mContext, QUrl.talent, "type=addpraise&talent_id=" + talent_id, new ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							if (jsonObject.getInt("status") == 1) {
								Utils.showCustomToast(mContext, "已取消点赞");

								iv_not_like.setVisibility(View.VISIBLE);
								iv_like.setVisibility(View.GONE);
								tv_like_num.setText(Integer.parseInt(tv_like_num.getText().toString().trim()) - 1 + "");

								getZanList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						Utils.showCustomToast(mContext, R.string.network_exception);
					}
				});
			}
			break;

		case R.id.tv_delete_msg:
			if (!mSession.isLogin()) {
				gotoLogin();
			} else {
				// Deleting the post needs confirmation; on status 1 the activity finishes, and any
				// other status leaves the screen as it is.
				Dialog alertDialog = new AlertDialog.Builder(mContext)
						.setTitle("确定删除？").setMessage("您确定删除该条信息吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								QHttpClient.PostConnection(mContext, QUrl.talent, "type=delTalent&talent_id=" + talent_id, new ConnectionHandler() {

									@Override
									public void onSuccess(Object object) {
										try {
											JSONObject jsonObject = (JSONObject) object;
											if (jsonObject.getInt("status") == 1) {
												Utils.showCustomToast(mContext, "删除成功");
												finish();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											onFailure();
										}
									}

									@Override
									public void onFailure() {
										Utils.showCustomToast(mContext, R.string.network_exception);
									}
								});
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				alertDialog.show();
			}
			break;

		case R.id.ll_zan:
			// Opens the full liker list for the same post id.
			Intent intent = new Intent(mContext, LikeActivity.class);
			intent.putExtra("talent_id", talent_id);
			startActivity(intent);
			break;

		case R.id.iv_share:
			show_accuse_or_share_dialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a bottom sheet that fills the screen width. The report button is hidden when the
	 * viewer is the author. It stays visible while customer_id_louzhu is still null, that is,
	 * before the detail has loaded. The share button fetches share text from the server before
	 * opening the platform picker.
	 */
	private void show_accuse_or_share_dialog() {
		final Dialog dialog = new Dialog(mContext);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_accuse_or_share);

		Button btn_accuse = (Button) dialog.findViewById(R.id.btn_accuse);

		Utils.E("customer_id_louzhu---------" + customer_id_louzhu);

		if (customer_id_louzhu != null && customer_id_louzhu.equals(mSession.getUid())) {
			setGone(btn_accuse);
		} else {
			setVisible(new View[] { btn_accuse });
			btn_accuse.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startActivity(new Intent(mContext, AccuseActivity.class).putExtra("talent_id", talent_id));
				}
			});
		}

		dialog.findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The response's title, content, picurl and link are passed to provideParams in
				// that order; catching Exception means any missing field ends in the network-error
				// toast.
				QHttpClient.PostConnection(mContext, QUrl.aboutshare, "type=caiyi&aid=" + talent_id, new ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;

							provideParams(jsonObject.getString("title"), jsonObject.getString("content"), jsonObject.getString("picurl"), jsonObject.getString("link"));
						} catch (Exception e) {
							e.printStackTrace();
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						showCustomToast(R.string.network_exception);
					}
				});

			}
		});

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The window is adjusted after setContentView so the sheet fills the width and sits at the
		// bottom of the screen.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
	}

	/**
	 * Expects at least four arguments, used by position: 0 title, 1 text, 2 image URL, 3 target
	 * URL. The two branches differ only in whether SINA is offered, which depends on
	 * Utils.isWeiboInstall.
	 */
	private void provideParams(String... args) {
		if (Utils.isWeiboInstall(mContext)) {
			new ShareAction(this).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withTitle(args[0])// 分享的标题。
					.withText(args[1])// 分享的文字内容。
					.withMedia(new UMImage(mContext, args[2]))// 分享的图片。
					.withTargetUrl(args[3])// 分享的跳转地址（点击分享出去的文字、图片跳转的链接）。
					.setCallback(shareListener).open();// 设置分享后的回调
		} else {
			new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withTitle(args[0])// 分享的标题。
					.withText(args[1])// 分享的文字内容。
					.withMedia(new UMImage(mContext, args[2]))// 分享的图片。
					.withTargetUrl(args[3])// 分享的跳转地址（点击分享出去的文字、图片跳转的链接）。
					.setCallback(shareListener).open();// 设置分享后的回调
		}
	}

	/**
	 * Shows a toast for each share result; favourites on WEIXIN_FAVORITE get their own wording,
	 * errors also log the throwable's message, and cancelling does nothing.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Utils.E("platform----" + platform);
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				showCustomToast(platform + " 收藏成功啦");
			} else {
				showCustomToast(platform + " 分享成功啦");
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showCustomToast(platform + " 分享失败啦");
			if (t != null) {
				Utils.W("throw-->" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to UMShareAPI, so that a share completed in another app is
		// reported back through shareListener.
		UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
	}
}
