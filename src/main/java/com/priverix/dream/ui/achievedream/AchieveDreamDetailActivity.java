/*
 * Shows one funding project, chosen by the "aid" intent extra, and runs the investment flow that
 * starts from it. On start, a product-detail request fills the profile text, talent thumbnails,
 * package and mentor lists and the optional video. A separate request lists up to three investors.
 * The invest button opens a bottom dialog whose paired month and rate radio groups come from a
 * second product-detail request; picking an option sets goods_attr_id and the allowed amount range
 * in the static Constants fields, which the add/sub control and the confirm check both read.
 * Confirm then runs a chain of requests (balance, protocol, real-name, pay password, bank card,
 * trade), each started only from the previous step's success callback.
 */
package com.priverix.dream.ui.achievedream;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.base.BaseWebViewClient;
import com.priverix.dream.base.Constants;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QHttpClient.ConnectionHandler;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.ViewHolder;
import com.priverix.dream.common.util.DialogUtil;
import com.priverix.dream.common.widget.AddAndSubView;
import com.priverix.dream.common.widget.AddAndSubView.OnNumChangeListener;
import com.priverix.dream.common.widget.FlowRadioGroup;
import com.priverix.dream.common.widget.MyImageView;
import com.priverix.dream.common.widget.MyListView;
import com.priverix.dream.ui.CustomerPresenter;
import com.priverix.dream.ui.CustomerPresenter.MemberRequest;
import com.priverix.dream.ui.CustomerPresenter.OrderRequest;
import com.priverix.dream.ui.DreamPresenter;
import com.priverix.dream.ui.DreamPresenter.ShareRequest;
import com.priverix.dream.ui.HtmlActivity;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.achievedream.investor.InvestorActivity;
import com.priverix.dream.ui.achievedream.investor.InvestorInfo;
import com.priverix.dream.ui.achievedream.investor.MentorInfo;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.myaccount.RealNameAuthActivity;
import com.priverix.dream.ui.myaccount.profit.RechargeOrWithdrawActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.priverix.dream.ui.playmedia.DensityUtil;
import com.priverix.dream.ui.playmedia.model.Video;
import com.priverix.dream.ui.playmedia.model.VideoUrl;
import com.priverix.dream.ui.playmedia.view.MediaController;
import com.priverix.dream.ui.playmedia.view.SuperVideoPlayer;
import com.priverix.dream.ui.playmedia.view.SuperVideoPlayer.VideoPlayCallbackImpl;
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
 * The activity is its own click listener: initView and initEvent register it on many views, and
 * onClick dispatches on the view id. Most fields below stay empty or null until the product-detail
 * response arrives.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class AchieveDreamDetailActivity extends BaseActivity implements OnClickListener {
	// Defaults to an empty string, so opening the dreamer detail before the response arrives would
	// pass an empty nickname.
	private String nickname = "";
	// Null until the product-detail response sets it; onClick and gotoAllcaiyi return early while
	// it is null.
	private String customer_id;
	WebView webView;
	private MyListView lv;
	// Created in initEvent and shared with getInvestList, which appends rows to mList and re-sets
	// this adapter.
	private CommonAdapter<InvestorInfo> adapter;
	Button btn_invest;
	private List<InvestorInfo> mList;
	// Read from the intent in initEvent and sent as "aid=" with every product request and as an
	// extra to every child screen.
	private String aid;
	// Empty until a month option is checked in the invest dialog; the confirm button refuses to
	// proceed while it is null or empty.
	private String goods_attr_id = "";
	private LinearLayout ll_caiyi;
	// Assigned the newest instance in onCreate and not cleared anywhere in this class.
	public static AchieveDreamDetailActivity instance;
	// Not reassigned in this class; it is forwarded unchanged to DreamerDetailActivity.
	String back_picurl = "";

	// Video address from the detail response. It keeps its previous value when the response has no
	// video, and play() uses it for both quality entries.
	private String path = "";
	// Rebuilt on each detail load with every album URL from every talent entry. Only the first
	// three are drawn, but the full list is forwarded to DreamerDetailActivity.
	ArrayList<String> imgUrls;
	// Recreated empty on each detail load and only forwarded as an extra.
	ArrayList<String> albumUrls;

	TextView tv_right;

	private TextView tv_noTalent;
	private TextView tv_combo;
	private TextView tv_caiyi_chakan;
	private LinearLayout ll_img;
	AddAndSubView addAndSubView;
	// Raw strings copied from the detail response so they can be passed on to
	// DreamerDetailActivity.
	String age, city, yuanmengjin;

	// Loaded from the detail response: is_my and is_complete pick the invest button state, add_num
	// is the counter step, and lowPrice and highPrice are the default amount bounds.
	// invest_money_int mirrors the latest counter value.
	int is_my = 0, is_complete = 0, add_num = 1, lowPrice, highPrice,
			invest_money_int = 0;

	// Built lazily on the first invest tap and reused afterwards, so chosen options and counter
	// state persist between openings.
	private Dialog dialog;

	int radio_index = -1;
	LinearLayout ll_touziren_all;
	// Formatted counter value; stays null until the counter changes, in which case the trade falls
	// back to highPrice.
	private String invest_money;
	// Built lazily and reused like the invest dialog.
	private Dialog protocolDialog;
	// Side length in pixels of each square talent thumbnail, computed in initEvent from the screen
	// width.
	private int width;
	private SuperVideoPlayer mSuperVideoPlayer;
	private View mPlayBtnView;
	private ImageView iv_video_background;
	// Cover image URL shown behind the play button and forwarded to the dreamer detail.
	String vidoe_background;
	MyListView lv_taocan;
	private List<Taocan> mList_taocan;
	LinearLayout linear_look_all_investors;
	private CommonAdapter<Taocan> adapter_taocan;
	// Text from the dialog's product-detail request, displayed in the insufficient-balance dialog.
	private String charge_text;
	FrameLayout fl_video;
	RelativeLayout rl_lv;
	private MyListView lv_mentor;
	private CommonAdapter<MentorInfo> adapter_MentorInfo;
	// Created in initEvent and appended to by each product-detail response.
	private List<MentorInfo> mList_MentorInfo;
	// initView must run first because initEvent attaches listeners to the views it looks up and
	// starts requests whose callbacks write into them.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achieve_dream_detail);
		instance = this;
		initView();
		initEvent();
	}

	// Looks up all views and registers this activity as click handler for the talent, investor and
	// share areas. It also prepares the description WebView; the only client callback with a body
	// dismisses the loading dialog when the page load ends, and all the bridge hooks ignore their
	// input.
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		rl_lv = (RelativeLayout) findViewById(R.id.rl_lv);
		rl_lv.setOnClickListener(this);
		lv_taocan = (MyListView) findViewById(R.id.lv_taocan);
		linear_look_all_investors = (LinearLayout) findViewById(R.id.linear_look_all_investors);
		ll_touziren_all = (LinearLayout) findViewById(R.id.ll_touziren_all);
		ll_touziren_all.setOnClickListener(this);
		btn_invest = (Button) findViewById(R.id.btn_invest);
		webView = (WebView) findViewById(R.id.webView);
		fl_video = (FrameLayout) findViewById(R.id.fl_video);
		// 播放器
		mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);

		// 手动点击播放按钮
		mPlayBtnView = findViewById(R.id.play_btn);
		iv_video_background = (ImageView) findViewById(R.id.iv_video_background);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_noTalent = (TextView) findViewById(R.id.tv_noTalent);
		tv_combo = (TextView) findViewById(R.id.tv_combo);
		tv_caiyi_chakan = (TextView) findViewById(R.id.tv_caiyi_chakan);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		ll_img.setOnClickListener(this);
		ll_caiyi = (LinearLayout) findViewById(R.id.ll_caiyi);
		lv = (MyListView) findViewById(R.id.lv);
		lv_mentor = (MyListView) findViewById(R.id.lv_mentor);
		ll_caiyi.setOnClickListener(this);
		// JavaScript is needed by the description page loaded later in getProductDetail.
		webView.getSettings().setJavaScriptEnabled(true);
		// The page itself is loaded later, from the product-detail response, with session headers.
		webView.setWebViewClient(new BaseWebViewClient() {

			@Override
			public void showProgress() {
			}

			@Override
			public void onStarted(WebView view, String url) {
			}

			@Override
			public void dismissProgress() {
				dismissLoadingDialog();
			}

			@Override
			public void Registration(String string) {
			}

			@Override
			public void Recharge(String string) {
			}

			@Override
			public void OpenNew(String url) {
			}

			@Override
			public void NewOrder(String OrderString) {
			}

			@Override
			public void LoadUrl(String url) {
			}

			@Override
			public void GoShop(String id) {
			}

			@Override
			public void GoDetails(String id) {
			}

			@Override
			public void GoCart() {
			}

			@Override
			public void GetAlert(String string) {
			}

			@Override
			public void Binding(String string) {
			}

			@Override
			public void AddToCart(String IdString) {
			}

			@Override
			public void AddInteractive(WebView view) {
			}
		});
	}

	// Reads the extras, wires listeners, computes the thumbnail size and starts both network
	// requests. The adapters and lists are assigned near the end of this method, and the
	// asynchronous callbacks from those requests write into them.
	@Override
	protected void initEvent() {
		aid = getIntent().getStringExtra("aid");
		// When the page was opened from an ad, back goes to MainActivity instead of just closing,
		// matching onBackPressed.
		if (getIntent().hasExtra("is_ad")
				&& getIntent().getBooleanExtra("is_ad", false)) {
			findViewById(R.id.iv_back).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(MainActivity.class);
							finish();
						}
					});
		}
		setTitle("圆梦详情");
		// The share action in the title bar is shown only when the server reports is_share == 1;
		// otherwise it is removed from the layout.
		DreamPresenter.showShare(mContext, new ShareRequest() {
			@Override
			public void onComplete(int is_share) {
				if (is_share == 1) {
					setVisible(tv_right);
					tv_right.setText("分享");
				} else {
					setGone(tv_right);
				}
			}
		});
		tv_right.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Four thumbnails must fit across the screen after 25 pixels and two 15 dp paddings.
		// Example: 1080 px wide at density 3 gives (1080 - 25 - 45 * 2) / 4 = 965 / 4 = 241 px
		// with integer division.
		width = (dm.widthPixels - 25 - Utils.dp2px(mContext, 15.0f) * 2) / 4;
		lv.setAdapter(adapter);
		// Every investor row opens the same full investor list for this aid; the row position is
		// not used.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, InvestorActivity.class);
				intent.putExtra("aid", aid);
				startActivity(intent);
			}
		});
		// The two requests run independently; only the detail request shows and dismisses the
		// loading dialog.
		getProductDetail();
		getInvestList();
		mPlayBtnView.setOnClickListener(this);
		// The player's full-screen toggle flips the requested orientation and the player's page
		// type together, so onConfigurationChanged resizes the player to match.
		mSuperVideoPlayer.setVideoPlayCallback(new VideoPlayCallbackImpl() {

			@Override
			public void onSwitchPageType() {

				// Decided by the requested orientation, not the current one, so it agrees with
				// what play() and resetPageToPortrait requested.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//切换竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
					
				} else {//切换横屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
				}
			}
			@Override
			public void onPlayFinish() {
			}
			// Closing restores the cover image and play button and returns to portrait, leaving
			// the page as it was before play().
			@Override
			public void onCloseVideo() {
				mSuperVideoPlayer.stopPlay();
				mPlayBtnView.setVisibility(View.VISIBLE);
				iv_video_background.setVisibility(View.VISIBLE);
				mSuperVideoPlayer.setVisibility(View.GONE);
				resetPageToPortrait();
			}
		});

		findViewById(R.id.linear_dreamer_detail).setOnClickListener(this);
		findViewById(R.id.linear_look_all_investors).setOnClickListener(this);
		findViewById(R.id.ll_touziren).setOnClickListener(this);
		mList = new ArrayList<InvestorInfo>();
		mList_MentorInfo = new ArrayList<MentorInfo>();
		// Each row shows the server's "id" as rank, the customer name, the summed amount formatted
		// by Utils.getPrice2 and the attribute text.
		adapter = new CommonAdapter<InvestorInfo>(mContext, mList,
				R.layout.item_investor) {
			@Override
			protected void showView(ViewHolder holder, InvestorInfo info) {
				holder.setText(R.id.tv_rank, info.getRank() + "");
				holder.setText(R.id.tv_phone, info.getPhone());
				holder.setText(R.id.tv_money, Utils.getPrice2(info.getMoney()));
				holder.setText(R.id.tv_month, info.getMonth());
			}
		};
		lv.setAdapter(adapter);
		// Opens the mentor page by appending the clicked mentor's id to QUrl.mentor; the position
		// indexes mList_MentorInfo, which backs lv_mentor's adapter.
		lv_mentor.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("http_url", QUrl.mentor+mList_MentorInfo.get(position).getMentor_id());
				startActivity(intent);
			}
			
		});
	}

	// Loads the project and fills the page. Control flow on the response: status 1 sets the invest
	// button state, loads the description page, fills the text fields and images, then rebuilds
	// the talent thumbnails, package list, mentor list and video area. Any other status leaves the
	// page untouched. A JSONException reports through onFailure, and the loading dialog is
	// dismissed on every path.
	private void getProductDetail() {
		// Visible by default until the response decides whether to hide it or mark it done.
		btn_invest.setVisibility(View.VISIBLE);
		showLoadingDialog("请稍候...");
		QHttpClient.PostConnection(mContext, QUrl.productDetail, "aid=" + aid,
				new ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							Utils.getAllJsonData(jsonObject + "", "getData1");
							int status = jsonObject.getInt("status");
							if (status == 1) {
								jsonObject = jsonObject.getJSONObject("data");
								is_my = jsonObject.getInt("is_my");
								if (jsonObject.has("is_complete")) {
									is_complete = jsonObject
											.getInt("is_complete");
								}
								add_num = jsonObject.getInt("add_num");
								lowPrice = jsonObject.getInt("lowprice");
								// The upper bound is read from the "powprice" key, the same
								// spelling the dialog reads as "pow_price".
								highPrice = jsonObject.getInt("powprice");

								// Own project: the button is hidden. Completed project: a grey
								// finished label with no click listener. Otherwise the button gets
								// this activity as listener, so taps reach showInvestDialog only
								// in that last case.
								if (is_my == 1) {
									btn_invest.setVisibility(View.GONE);
								} else if (is_complete == 1) {
									btn_invest.setVisibility(View.VISIBLE);
									btn_invest.setText("已圆梦");
									btn_invest
											.setBackgroundResource(R.drawable.bg_gray_corner3);
									btn_invest.setTextColor(0xffa8a8a8);
								} else {
									findViewById(R.id.btn_invest)
											.setOnClickListener(
													AchieveDreamDetailActivity.this);
								}

								customer_id = jsonObject
										.getString("customer_id");
								// The description page takes the aid as a query parameter and is
								// requested with headers built from the current session.
								webView.loadUrl(QUrl.productInfoDetail
										+ "?aid=" + aid,
										QHttpClient.getMap(mSession));
								webView.getSettings().setLayoutAlgorithm(
										LayoutAlgorithm.NARROW_COLUMNS);
								((TextView) findViewById(R.id.tv_money))
										.setText(Utils
												.getPrice4(jsonObject
														.getString("F_Price"))
												+ "元");
								((TextView) findViewById(R.id.tv_pc))
										.setText(jsonObject
												.getString("interestRate"));
								nickname = jsonObject.getString("nickname");
								age = jsonObject.getString("age");
								city = jsonObject.getString("city");
								// Kept unformatted for forwarding, while tv_money above shows the
								// Utils.getPrice4 form with a currency suffix.
								yuanmengjin = jsonObject.getString("F_Price");
								((TextView) findViewById(R.id.tv_age))
										.setText("".equals(age) ? "" : age
												+ "岁");
								((TextView) findViewById(R.id.tv_timerate))
										.setText(jsonObject
												.getString("timeRate"));
								((TextView) findViewById(R.id.tv_city)).setText(city);
								((TextView) findViewById(R.id.tv_nick))
										.setText(jsonObject
												.getString("nickname"));
								((TextView) findViewById(R.id.tv_subject))
										.setText(jsonObject
												.getString("description"));

								((TextView) findViewById(R.id.tv_introduction))
										.setText(jsonObject
												.getString("introduction"));
								ImageLoader.getInstance().displayImage(
										jsonObject.getString("customer_avatar"),
										(ImageView) findViewById(R.id.iv_avatar));
								// Stored because the same cover is passed on to the dreamer
								// detail.
								vidoe_background = jsonObject
										.getString("picurl");
								ImageLoader.getInstance().displayImage(
										vidoe_background, iv_video_background);

								if (!"null".equals(jsonObject
										.getString("introduction"))
										&& !"".equals(jsonObject
												.getString("introduction"))) {
									((TextView) findViewById(R.id.tv_introduction))
											.setText(jsonObject
													.getString("introduction"));
								}
								// Reset on each load so thumbnails and the forwarded list reflect
								// only this response.
								imgUrls = new ArrayList<String>();
								JSONObject talent_list = jsonObject
										.getJSONObject("talent_list");
								String imageUrl = "";
								// org.json's getString turns a JSON null into the text "null", so
								// this checks both a null and an empty list before reading the
								// array.
								if (!"null".equals(talent_list
										.getString("talentlist"))
										&& !"[]".equals(talent_list
												.getString("talentlist"))) {
									JSONArray talentlist = talent_list
											.getJSONArray("talentlist");
									// Cleared before adding, so a second load does not stack
									// thumbnails.
									ll_img.removeAllViews();
									for (int i = 0; i < talentlist.length(); i++) {
										JSONArray albums = talentlist
												.getJSONObject(i).getJSONArray(
														"albums");
										for (int j = 0; j < albums.length(); j++) {
											imageUrl = albums.getString(j);
											imgUrls.add(imageUrl);
										}
									}
									// At most three thumbnails are drawn. Example: 5 album URLs
									// give size 3; 2 URLs give size 2.
									if (imgUrls.size() > 0) {
										int size = 0;
										if (imgUrls.size() >= 3)
											size = 3;
										else
											size = imgUrls.size();
										for (int k = 0; k < size; k++) {

											// Square views of the computed width with 5 px margins
											// on every side, matching the 25 px allowance in the
											// width formula.
											LayoutParams params = new LayoutParams(
													width, width);
											params.setMargins(5, 5, 5, 5);
											MyImageView imageView = new MyImageView(
													mContext);
											imageView
													.setScaleType(ScaleType.CENTER_CROP);
											ll_img.addView(imageView, params);
											ImageLoader.getInstance()
													.displayImage(
															Utils.dealPicurl(imgUrls
																	.get(k)),
															imageView);
										}
									} else {
										// Talents exist but contain no album images: the
										// placeholder text replaces the thumbnails, and the
										// view-all link stays visible.
										tv_noTalent.setVisibility(View.VISIBLE);
										ll_img.setVisibility(View.GONE);
									}
								} else {
									// No talent list at all: the view-all link is hidden as well.
									tv_noTalent.setVisibility(View.VISIBLE);
									ll_img.setVisibility(View.GONE);
									tv_caiyi_chakan.setVisibility(View.GONE);
								}

								// The && short-circuits, so getJSONArray is reached only when the
								// value is not JSON null; a non-array value would throw and land
								// in onFailure.
								if (!"null".equals(jsonObject
										.getString("product_package_list"))
										&& jsonObject.getJSONArray(
												"product_package_list")
												.length() > 0) {
									tv_combo.setVisibility(View.VISIBLE);
									JSONArray array_taocan = jsonObject
											.getJSONArray("product_package_list");
									mList_taocan = new ArrayList<Taocan>();
									for (int i = 0; i < array_taocan.length(); i++) {
										JSONObject obj_taocan = array_taocan
												.getJSONObject(i);
										Taocan taocan = new Taocan();
										taocan.setId(obj_taocan
												.getString("id"));
										taocan.setPicurl(obj_taocan
												.getString("picurl"));
										taocan.setSubject(obj_taocan
												.getString("subject"));
										taocan.setUrl(obj_taocan
												.getString("url"));
										mList_taocan.add(taocan);
									}
									// Each package row shows its subject; tapping the name opens
									// its url in WebActivity tagged with share_type "taocan".
									adapter_taocan = new CommonAdapter<Taocan>(
											mContext, mList_taocan,
											R.layout.item_taocan) {
										@Override
										protected void showView(ViewHolder holder,
												final Taocan info) {
											holder.setText(R.id.tv_taocan_name,
													info.subject);
											holder.setOnClickListener(R.id.tv_taocan_name, new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(mContext, WebActivity.class);
													intent.putExtra("http_url", info.url);
													intent.putExtra("share_type", "taocan");
													mContext.startActivity(intent);
												}
											});
										}
									};
									lv_taocan.setAdapter(adapter_taocan);
								}
								// A JSON null mentor list is treated as empty, so the adapter
								// below is still set with whatever the list holds.
								JSONArray mentor_array = "null".equals(jsonObject.getString("mentor_list")) ? new JSONArray() : jsonObject.getJSONArray("mentor_list");
								for (int i = 0; i < mentor_array.length(); i++) {
									JSONObject obj = mentor_array.getJSONObject(i);
									MentorInfo info = new MentorInfo();
									info.setMentor_id(obj.getString("mentor_id"));
									info.setMentor_avatar(obj.getString("mentor_avatar"));
									info.setMentor_alias(obj.getString("mentor_alias"));
									info.setMentor_tag(obj.getString("mentor_tag"));
									info.setMentor_info(obj.getString("mentor_info"));
									// Rows are appended to the list created in initEvent; it is
									// not cleared here.
									mList_MentorInfo.add(info);
								}
								adapter_MentorInfo = new CommonAdapter<MentorInfo>(mContext, mList_MentorInfo, R.layout.item_mentor) {
									@Override
									protected void showView(
											ViewHolder holder,
											MentorInfo info) {
										holder.displayImage(R.id.iv_head, info.getMentor_avatar());
										holder.setText(R.id.tv_name, info.getMentor_alias());
										holder.setText(R.id.tv_type, info.getMentor_tag());
										holder.setText(R.id.tv_content, info.getMentor_info());
									}
								};
								lv_mentor.setAdapter(adapter_MentorInfo);
								albumUrls = new ArrayList<String>();
								// The video frame is shown only for a non-null, non-empty URL; the
								// player itself starts only from the play button.
								if (!"null".equals(jsonObject
										.getString("videoUrl"))
										&& !"".equals(jsonObject
												.getString("videoUrl"))) {
									// 视频的路径
									path = jsonObject.getString("videoUrl");
									fl_video.setVisibility(View.VISIBLE);
								} else {
									fl_video.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure();
						}
						dismissLoadingDialog();
					}

					@Override
					public void onFailure() {
						showCustomToast(R.string.network_exception);
						dismissLoadingDialog();
					}
				});
	}

	// Loads the investors for this aid and shows at most the first three. Both branches below add
	// the same fields, with the bound being min(length, 3): 7 rows add 3, 2 rows add 2. An empty
	// list hides both entry points to the full investor screen. No loading dialog is involved.
	private void getInvestList() {
		QHttpClient.PostConnection(mContext, QUrl.investList, "aid=" + aid,
				new ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							int status = jsonObject.getInt("status");
							if (status == 1) {
								JSONArray array = jsonObject
										.getJSONArray("data");
								if (array.length() > 0) {
									if (array.length() > 3) {
										for (int i = 0; i < 3; i++) {
											JSONObject obj = array
													.getJSONObject(i);
											InvestorInfo info = new InvestorInfo();
											// The server's "id" field is shown as the rank.
											info.setRank(obj.getInt("id"));
											info.setPhone(obj
													.getString("customer_name"));
											info.setMoney(obj
													.getDouble("sum_price"));
											info.setMonth(obj
													.getString("goods_attr"));
											mList.add(info);
										}
										// Re-setting the adapter makes the list redraw with the
										// new rows.
										lv.setAdapter(adapter);
									} else {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.getJSONObject(i);
											InvestorInfo info = new InvestorInfo();
											info.setRank(obj.getInt("id"));
											info.setPhone(obj
													.getString("customer_name"));
											info.setMoney(obj
													.getDouble("sum_price"));
											info.setMonth(obj
													.getString("goods_attr"));
											mList.add(info);
										}
										lv.setAdapter(adapter);
									}
								} else {
									linear_look_all_investors
											.setVisibility(View.GONE);
									ll_touziren_all.setVisibility(View.GONE);
								}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Dispatches taps by view id. The investor areas all open InvestorActivity for this aid; the
	// talent areas go through gotoAllcaiyi, which needs customer_id.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_dreamer_detail: {
			if (customer_id == null) break; // the detail is not in yet
			// Passes every value loaded so far, so the next screen can show the profile, video and
			// images without loading them again.
			Intent intent = new Intent(mContext, DreamerDetailActivity.class);
			intent.putExtra("nickname", nickname);
			intent.putExtra("customer_id", customer_id);
			intent.putExtra("aid", aid);
			intent.putExtra("back_picurl", back_picurl);
			intent.putExtra("age", age);
			intent.putExtra("city", city);
			intent.putExtra("yuanmengjin", yuanmengjin);
			intent.putExtra("vidoe_background", vidoe_background);
			intent.putExtra("path", path);
			intent.putStringArrayListExtra("imgUrls", imgUrls);
			intent.putStringArrayListExtra("albumUrls", albumUrls);
			startActivity(intent);
			break;
		}
		// Logged-out users are sent to login, and the invest dialog is not built.
		case R.id.btn_invest:
			if (mSession.isLogin()) {
				showInvestDialog();
			} else {
				gotoLogin();
			}
			break;
		case R.id.play_btn:
			play();
			break;
		case R.id.linear_look_all_investors: {
			Intent intent = new Intent(mContext, InvestorActivity.class);
			intent.putExtra("aid", aid);
			startActivity(intent);
		}
			break;
		// Three different investor areas share one action.
		case R.id.ll_touziren:
		case R.id.ll_touziren_all:
			gotoAllTouziren();
			break;
		case R.id.rl_lv:
			gotoAllTouziren();
			break;
		case R.id.ll_caiyi:
			gotoAllcaiyi();
			break;
		case R.id.ll_img:
			gotoAllcaiyi();
			break;
		case R.id.tv_right:
			umengShare();
			break;
		default:
			break;
		}
	}

	// Opens the full investor list for the current aid.
	public void gotoAllTouziren() {
		Intent intent = new Intent(mContext, InvestorActivity.class);
		intent.putExtra("aid", aid);
		startActivity(intent);
	}

	// Compares the project owner with the session user. The owner gets ShowTalentActivity in self
	// mode; anyone else gets that user's community page with talent display turned off.
	public void gotoAllcaiyi() {
		if (customer_id == null) return; // the detail is not in yet
		if (!customer_id.equals(mSession.getUid())) {
			Intent intent = new Intent(mContext, CommunityDetailActivity.class);
			intent.putExtra("is_show_talent", false);
			intent.putExtra("uid", customer_id);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, ShowTalentActivity.class);
			intent.putExtra("is_show_talent", true);
			startActivity(intent);
		}
	}

	// Asks the server for share content for this project. The four fields are passed to
	// provideParams by position; a missing key or an unexpected type is caught and reported as a
	// network error.
	private void umengShare() {
		QHttpClient.PostConnection(mContext, QUrl.aboutshare, "type=goods&aid="
				+ aid, new ConnectionHandler() {

			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject object = (JSONObject) obj;
					provideParams(object.getString("title"),
							object.getString("content"),
							object.getString("picurl"),
							object.getString("link"));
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

	// args must hold title, text, image URL and target URL in that order. The two branches differ
	// only in whether SHARE_MEDIA.SINA is offered, which depends on Utils.isWeiboInstall; both
	// report back through shareListener.
	private void provideParams(String... args) {
		if (Utils.isWeiboInstall(mContext)) {
			new ShareAction(this)
					.setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE).withTitle(args[0])
					.withText(args[1]).withMedia(new UMImage(mContext, args[2]))
					.withTargetUrl(args[3]).setCallback(shareListener).open();
		} else {
			new ShareAction(this)
					.setDisplayList(SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE).withTitle(args[0])
					.withText(args[1]).withMedia(new UMImage(mContext, args[2]))
					.withTargetUrl(args[3]).setCallback(shareListener).open();
		}
	}

	/**
	 * 横竖屏切换的回调方法
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resizes the player only once it exists. The current resource orientation picks between
		// full-screen landscape and the framed portrait layout.
		if (null != mSuperVideoPlayer) {
			//监听横竖屏
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
				
				// 下面的是去除状态栏,开启全屏模式
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Invalidated so the view is redrawn after the full-screen flag has been added.
				getWindow().getDecorView().invalidate();
				float width = DensityUtil.getWidthInPx(this);
				float height = DensityUtil.getHeightInPx(this);
				// In landscape the player takes the full screen size in pixels, and the four page
				// sections are hidden so only the video shows.
				mSuperVideoPlayer.getLayoutParams().height = (int) height;
				mSuperVideoPlayer.getLayoutParams().width = (int) width;
				findViewById(R.id.part_1).setVisibility(View.GONE);
				findViewById(R.id.part_2).setVisibility(View.GONE);
				findViewById(R.id.part_3).setVisibility(View.GONE);
				findViewById(R.id.part_4).setVisibility(View.GONE);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				// Removing the full-screen bit and FLAG_LAYOUT_NO_LIMITS brings the status bar
				// back before the player is shrunk.
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);// 恢复状态栏
				getWindow().setAttributes(attr);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				
				float width = DensityUtil.getWidthInPx(this);
				// The portrait player is screen-wide with a 4:3 height. Example: 1080 px wide
				// gives 1080 * 3 / 4 = 810 px.
				float height = DensityUtil.getWidthInPx(this) * (3.0f / 4.0f);
				mSuperVideoPlayer.getLayoutParams().height = (int) height;
				mSuperVideoPlayer.getLayoutParams().width = (int) width;
				findViewById(R.id.part_1).setVisibility(View.VISIBLE);
				findViewById(R.id.part_2).setVisibility(View.VISIBLE);
				findViewById(R.id.part_3).setVisibility(View.VISIBLE);
				findViewById(R.id.part_4).setVisibility(View.VISIBLE);
			}
		}
	}

	// 横屏时切回竖屏
	private void resetPageToPortrait() {
		// Does nothing unless landscape was requested, so closing a video already in portrait
		// keeps the page type unchanged.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//切换竖屏      
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
		}
	}
	// Swaps the cover for the player, loads a single video whose two quality entries both point at
	// path, then requests landscape so onConfigurationChanged enlarges the player.
	private void play() {
		mPlayBtnView.setVisibility(View.GONE);
		iv_video_background.setVisibility(View.GONE);
		mSuperVideoPlayer.setVisibility(View.VISIBLE);
		Video video = new Video();
		VideoUrl url720 = new VideoUrl();
		url720.setFormatName("720P");
		url720.setFormatUrl(path);
		VideoUrl url480 = new VideoUrl();
		url480.setFormatName("480P");
		url480.setFormatUrl(path);

		ArrayList<VideoUrl> formatUrls = new ArrayList<VideoUrl>();

		formatUrls.add(url720);
		formatUrls.add(url480);

		video.setVideoName("房源视频");
		video.setVideoUrl(formatUrls);
		ArrayList<Video> videoArrayList = new ArrayList<Video>();
		videoArrayList.add(video);

		mSuperVideoPlayer.loadMultipleVideo(videoArrayList);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
	}

	// Builds the bottom sheet once and reshows it on later taps. The first build copies the
	// project's step and bounds into the static Constants fields before addAndSubView.setBasic
	// runs, and the confirm check reads the same Constants fields. Choosing a month option
	// overwrites the bounds, and because the dialog is reused those values remain in effect for
	// later openings.
	private void showInvestDialog() {
		if (dialog == null) {
			dialog = new Dialog(mContext);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dialog_invest);
			dialog.findViewById(R.id.iv_close_dialog).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			addAndSubView = (AddAndSubView) dialog
					.findViewById(R.id.view_add_and_sub);
			Constants.step = add_num;
			Constants.lowPrice = lowPrice;
			Constants.highPrice = highPrice;
			addAndSubView.setBasic();
			addAndSubView
					.setOnNumChangeListener(new OnNumChangeListener() {
						@Override
						public void onNumChange(View view, int num) {
							invest_money_int = num;
							invest_money = Utils.getPrice4(String.valueOf(num));
						}
					});
			// Fills the month and rate groups from a fresh detail request; the dialog is built
			// once, so this runs only once per page.
			getMonthAndPercent(dialog);
			dialog.findViewById(R.id.btn_sure).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Checks run in order: an option must be chosen, then the amount must
							// lie in the inclusive range. Example with bounds 100 to 5000: 50 is
							// rejected, while 100 and 5000 pass.
							if (goods_attr_id == null
									|| "".equals(goods_attr_id)) {
								showCustomToast("请您先选择月份或利率");
							} else if (addAndSubView.getNum() > Constants.highPrice
									|| addAndSubView.getNum() < Constants.lowPrice) {
								showCustomToast("投资金额要介于" + Constants.lowPrice
										+ "-" + Constants.highPrice + "之间");
							} else {
								// Fetches the account balance for the session username before
								// investing.
								QHttpClient.PostConnection(mContext,
										QUrl.query_charge,
										"identity_id="
												+ mSession.getUsername(),
										new ConnectionHandler() {
											
											@Override
											public void onSuccess(Object object) {
												try {
													JSONObject jsonObject = (JSONObject) object;
													String available_balance = Utils.getPrice4(jsonObject.getString("available_balance"));
													// A formatted balance below the chosen amount opens
													// the top-up dialog. Example: balance 300.00 and
													// amount 500 take that branch; amount 300 goes
													// straight to the protocol.
													if (Double.parseDouble(available_balance) < addAndSubView.getNum()) {
														show_money_dialog(available_balance);
													} else {
														show_protocol_dialog();
													}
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
						}
					});
			// The sheet spans the full width and sits at the bottom of the screen.
			Window window = dialog.getWindow();
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setGravity(Gravity.BOTTOM);
			window.setAttributes(p);
		}
		// Looks up the platform's dialog title divider by resource name and makes it transparent
		// when that view exists.
		if (dialog.findViewById(getResources().getIdentifier(
				"android:id/titleDivider", null, null)) != null) {
			dialog.findViewById(
					getResources().getIdentifier("android:id/titleDivider",
							null, null)).setBackgroundColor(
					Color.TRANSPARENT);
		}
		dialog.show();
	}

	// Builds the paired rate and month radio buttons from data.guige, where entry 0 holds months
	// and entry 1 holds rates. The loop runs over the rate list and reads the month at the same
	// index, so the month list must be at least as long, or a JSONException ends in onFailure. A
	// rate's pow_price of 0 greys out both buttons of that pair and makes them unclickable. The
	// Boolean tag records enablement for the listeners.
	public void getMonthAndPercent(final Dialog dialog) {
		showLoadingDialog("请稍候...");
		QHttpClient.PostConnection(mContext, QUrl.productDetail, "aid=" + aid,
				new ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						dismissLoadingDialog();
						final FlowRadioGroup group_month = (FlowRadioGroup) dialog
								.findViewById(R.id.group_month);
						final FlowRadioGroup group_percent = (FlowRadioGroup) dialog
								.findViewById(R.id.group_percent);

						try {
							Utils.getAllJsonData(object + "", "productDetail");
							JSONObject jsonObject = (JSONObject) object;
							// charge_text is stored here for the insufficient-balance dialog shown
							// later.
							JSONObject data = jsonObject.getJSONObject("data");
							charge_text = data.getString("charge_text");
							JSONArray guige = data.getJSONArray("guige");

							JSONObject month_obj = guige.getJSONObject(0);
							JSONObject rate_obj = guige.getJSONObject(1);

							final JSONArray month_array = month_obj
									.getJSONArray("data");
							JSONArray rate_array = rate_obj
									.getJSONArray("data");
							for (int i = 0; i < rate_array.length(); i++) {
								JSONObject rate_type = rate_array
										.getJSONObject(i);
								final RadioButton radioBtn = (RadioButton) LayoutInflater
										.from(mContext).inflate(
												R.layout.item_radio_button,
												null);
								radioBtn.setText(rate_type.getString("name"));
								JSONObject month_tmp = month_array
										.getJSONObject(i);
								RadioButton radioBtn_month = (RadioButton) LayoutInflater
										.from(mContext).inflate(
												R.layout.item_radio_button,
												null);
								radioBtn_month
										.setText(month_tmp.getString("name"));

								// Enablement comes only from the rate entry; the paired month
								// button copies it.
								if (rate_type.getInt("pow_price") != 0) {
									radioBtn.setTextColor(0xff3f3f3f);
									radioBtn_month.setTextColor(0xff3f3f3f);
									radioBtn.setTag(true);
									radioBtn_month.setTag(true);

								} else {
									radioBtn.setTextColor(0xffa0a0a0);
									radioBtn_month.setTextColor(0xffa0a0a0);
									radioBtn.setTag(false);
									radioBtn_month.setTag(false);
									radioBtn.setClickable(false);
									radioBtn_month.setClickable(false);
								}
								RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
										RadioGroup.LayoutParams.MATCH_PARENT,
										RadioGroup.LayoutParams.WRAP_CONTENT);
								params.setMargins(10, 5, 10, 5);
								group_percent.addView(radioBtn, params);
								RadioGroup.LayoutParams params_month = new RadioGroup.LayoutParams(
										RadioGroup.LayoutParams.MATCH_PARENT,
										RadioGroup.LayoutParams.WRAP_CONTENT);
								params_month.setMargins(10, 5, 10, 5);
								group_month.addView(radioBtn_month,
										params_month);
							}
							// Recolors every rate button from its tag, highlights the checked one
							// in white and checks the month at the same index. Checking that month
							// fires the month listener, which is where goods_attr_id and the
							// bounds are set.
							group_percent
									.setOnCheckedChangeListener(new OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												RadioGroup group,
												int checkedId) {
											for (int i = 0; i < group
													.getChildCount(); i++) {
												if ((Boolean) group
														.getChildAt(i).getTag()) {
													((RadioButton) group
															.getChildAt(i))
															.setTextColor(0xff3f3f3f);
												} else {
													((RadioButton) group
															.getChildAt(i))
															.setTextColor(0xffa0a0a0);
												}
												if (((RadioButton) group
														.getChildAt(i))
														.isChecked()) {
													((RadioButton) group_month
															.getChildAt(i))
															.setChecked(true);
												}
											}
											((RadioButton) dialog
													.findViewById(checkedId))
													.setTextColor(Color.WHITE);
										}
									});
							// Mirrors the choice back to the rate group. When that rate is already
							// checked, the group does not fire again, so the two listeners do not
							// loop.
							group_month
									.setOnCheckedChangeListener(new OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												RadioGroup group, int checkedId) {
											for (int i = 0; i < group
													.getChildCount(); i++) {
												if ((Boolean) group
														.getChildAt(i).getTag()) {
													((RadioButton) group
															.getChildAt(i))
															.setTextColor(0xff3f3f3f);
												} else {
													((RadioButton) group
															.getChildAt(i))
															.setTextColor(0xffa0a0a0);
												}
												if (((RadioButton) group
														.getChildAt(i))
														.isChecked()) {
													((RadioButton) group_percent
															.getChildAt(i))
															.setChecked(true);
													// The chosen month's id and bounds become the active
													// values. Example: low_price 100 and pow_price 5000
													// make the confirm check accept 100 to 5000, and
													// setLowAndHigh applies the same bounds to the
													// counter.
													try {
														goods_attr_id = month_array
																.getJSONObject(
																		i)
																.getString("id");
														Constants.lowPrice = month_array
																.getJSONObject(
																		i)
																.getInt("low_price");
														Constants.highPrice = month_array
																.getJSONObject(
																		i)
																.getInt("pow_price");
														addAndSubView.setLowAndHigh();
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}
											((RadioButton) dialog
													.findViewById(checkedId))
													.setTextColor(Color.WHITE);
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						dismissLoadingDialog();
						showCustomToast(R.string.network_exception);
					}
				});
	}

	// Built anew on each call. It shows the server's charge text and offers three exits: close,
	// continue to the protocol despite the low balance, or recharge. Recharge first checks
	// real-name status; a verified user opens the recharge screen with the balance passed as
	// can_reflect, others are asked to verify.
	private void show_money_dialog(final String available_balance) {
		final Dialog moneyDialog = new Dialog(mContext);
		moneyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		moneyDialog.setCanceledOnTouchOutside(true);
		moneyDialog.setContentView(R.layout.dialog_no_sufficient_money);
		TextView tv_content = (TextView)moneyDialog.findViewById(R.id.tv_content);
		tv_content.setText(charge_text);
		moneyDialog.findViewById(R.id.iv_close_dialog).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						moneyDialog.dismiss();
					}
				});
		moneyDialog.findViewById(R.id.btn_continue_invest).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						moneyDialog.dismiss();
						show_protocol_dialog();
					}
				});
		moneyDialog.findViewById(R.id.btn_recharge).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						moneyDialog.dismiss();
						QHttpClient.PostConnection(mContext,
								QUrl.personverify, "type="+"check", new ConnectionHandler() {

							@Override
							public void onSuccess(Object object) {
								try {
									JSONObject jsonObject = (JSONObject) object;
									int status = jsonObject.getInt("status");
									if(status == 1){
										Intent intent = new Intent(mContext,RechargeOrWithdrawActivity.class);
										intent.putExtra("is_recharge", true);
										intent.putExtra("can_reflect", available_balance);
										startActivity(intent);
									}else{
										DialogUtil.showChooseDialog(mContext, "您还没有实名认证，请前往实名认证",
												"取消", "确定", new DialogUtil.OnAlertListener() {
													@Override
													public void onAlert() {
														Intent intent = new Intent(mContext,RealNameAuthActivity.class);
														intent.putExtra("auth", "未认证");
														startActivity(intent);
													}
												});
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
				});
		Window window = moneyDialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(p);
		if (moneyDialog.findViewById(getResources().getIdentifier(
				"android:id/titleDivider", null, null)) != null) {
			moneyDialog.findViewById(
					getResources().getIdentifier("android:id/titleDivider",
							null, null)).setBackgroundColor(
					Color.TRANSPARENT);
		}
		moneyDialog.show();
	}

	// Loads the investment agreement page into an embedded WebView on first use. Confirming
	// dismisses the dialog and continues to the real-name check only when the session's is_sina
	// flag is 1; otherwise the flow stops here.
	@SuppressLint("SetJavaScriptEnabled") private void show_protocol_dialog() {
		if (protocolDialog == null) {
			protocolDialog = new Dialog(mContext);
			protocolDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			protocolDialog.setCanceledOnTouchOutside(true);
			protocolDialog.setContentView(R.layout.dialog_protocol);
			WebView wv = (WebView)protocolDialog.findViewById(R.id.wv);
			wv.getSettings().setJavaScriptEnabled(true);
			// The agreement is addressed by appending a fixed document name to QUrl.tiaokuan.
			wv.loadUrl(QUrl.tiaokuan+"投资协议");
			wv.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
			protocolDialog.findViewById(R.id.iv_close_dialog)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							protocolDialog.dismiss();
						}

					});
			protocolDialog.findViewById(R.id.tv_sure).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							protocolDialog.dismiss();
							if (mSession.getIs_sina() == 1) {
								personverify();
							}
						}
					});

			Window window = protocolDialog.getWindow();
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setGravity(Gravity.CENTER);
			window.setAttributes(p);
			protocolDialog.show();
		}
		if (protocolDialog.findViewById(getResources().getIdentifier(
				"android:id/titleDivider", null, null)) != null) {
			protocolDialog.findViewById(
					getResources().getIdentifier("android:id/titleDivider",
							null, null)).setBackgroundColor(
					Color.TRANSPARENT);
		}
		protocolDialog.show();
	}
	/**
	 * 检查实名认证
	 */
	private void personverify() {
		// Status 1 means verified and continues to the pay-password query. Any other status offers
		// to open RealNameAuthActivity, and the investment flow stops until the user starts it
		// again.
		QHttpClient.PostConnection(mContext,
				QUrl.personverify, "type="+"check", new ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							int status = jsonObject.getInt("status");
							if(status == 1){
								query_is_set_pay_password();
							}else{
								DialogUtil.showChooseDialog(mContext, "您还没有实名认证，请前往实名认证",
										"取消", "确定", new DialogUtil.OnAlertListener() {
											@Override
											public void onAlert() {
												Intent intent = new Intent(mContext,RealNameAuthActivity.class);
												intent.putExtra("auth", "未认证");
												startActivity(intent);
											}
										});
								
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
	 * 查询是否设置支付密码
	 */
	private void query_is_set_pay_password() {
		// Signs the request with an MD5 of the service name, the identity id and a signing
		// constant, concatenated in that order. A msg of "Y" continues to the bank-card check; any
		// other msg calls set_pay_password.
		Utils.E("mSession.getbIdentity_id()------"+mSession.getbIdentity_id());
		String s = mSession.getbIdentity_id();
		final String service = "query_is_set_pay_password";
		StringBuilder params = new StringBuilder();
		params.append("service=" + service);
		params.append("&identity_id=" + mSession.getbIdentity_id());
		params.append("&key=" + Utils.getMD5(service+s+ "YOUR_SIGN_KEY"));
		CustomerPresenter.UserManage(mContext, QUrl.query_is_set_pay_password,
				params.toString(), new MemberRequest() {
			@Override
			public void onSuccess(int code, String msg, String ticket,
					String url) {
				if(msg.equals("Y")){
					query_bank_card();
				}else{
					set_pay_password();
				}
			}
			@Override
			public void onFailure(int info) {
				showCustomToast(R.string.network_exception);
			}
		});
	}
	/**
	 * 查询是否绑定银行卡
	 */
	private void query_bank_card() {
		// The extend_param value is both sent and included in the signed string, in the order
		// service, identity id, extend_param, constant. The trade is created only when card_list
		// is present and not JSON null; otherwise a toast tells the user no card is bound.
		String s = mSession.getbIdentity_id();
		final String service = "query_bank_card";
		StringBuilder params = new StringBuilder();
		params.append("service=" + service);
		params.append("&identity_id=" + mSession.getbIdentity_id());
		params.append("&extend_param=test^true|notify_type^sync");
		params.append("&key=" + Utils.getMD5(service+s+ "test^true|notify_type^sync"+"YOUR_SIGN_KEY"));
		QHttpClient.PostConnection(mContext, QUrl.query_bank_card,
				params.toString(), new ConnectionHandler() {

					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							if (jsonObject.has("card_list") && jsonObject.get("card_list") != JSONObject.NULL) {
								create_hosting_collect_trade();
							}else{
								showCustomToast("您尚未绑定银行卡");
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
	 * 创建托管代收交易
	 */
	private void create_hosting_collect_trade() {
		// Submits the investment order. When the counter was never touched, invest_money is null
		// and both all_price and pay_method use the formatted highPrice. Example: highPrice 5000
		// sends Utils.getPrice4("5000") in both places. Code 1 shows the server's message, code 2
		// opens the returned HTML and closes this page, and other codes do nothing.
		StringBuilder params = new StringBuilder();
		params.append("&payer_id=" + mSession.getbIdentity_id());
		params.append("&all_price=" + (invest_money == null?Utils.getPrice4(String.valueOf(highPrice)):invest_money));
		params.append("&goods_attr_id=" + goods_attr_id);
		params.append("&payer_identity_type=UID");
		params.append("&out_trade_code=1001");
		params.append("&goods_id=" + aid);
		if (invest_money == null) {
			params.append("&pay_method=online_bank^"
					+ Utils.getPrice4(String.valueOf(highPrice)) + "^SINAPAY,DEBIT,C");
		} else {
			params.append("&pay_method=online_bank^" + invest_money + "^SINAPAY,DEBIT,C");
		}
		params.append("&payer_ip=" + Utils.getDeviceIP(mContext));
		CustomerPresenter.OrderManage(mContext, QUrl.create_hosting_collect_trade,
				params.toString(), new OrderRequest() {
					@Override
					public void onSuccess(int code, Object object) {
						if (code == 1) {//订单异常
							showCustomToast((String) object);
						} else if (code == 2) {//下单成功
							Intent intent = new Intent(mContext, HtmlActivity.class);
							intent.putExtra("html", (String) object);
							startActivity(intent);
							finish();
						}
					}
					@Override
					public void onFailure(int info) {
						showCustomToast(info);
					}
				});
	}
	// Share results come back here. Errors show a failure toast and log the throwable's message
	// when there is one; successes tell a favorite, detected by the enum name WEIXIN_FAVORITE,
	// apart from an ordinary share.
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showCustomToast(platform + " 分享失败啦");
			if (t != null) {
				Utils.W("throw-->" + t.getMessage());
			}
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Utils.E("platform----" + platform);
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				showCustomToast(platform + " 收藏成功啦");
			} else {
				showCustomToast(platform + " 分享成功啦");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share library relies on these results to finish a share started from this activity
		// and to report it to shareListener.
		UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
	}
	
	// Same rule as the ad back arrow in initEvent: ad launches return to MainActivity, others
	// simply close.
	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("is_ad", false)) {
			startActivity(MainActivity.class);
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
