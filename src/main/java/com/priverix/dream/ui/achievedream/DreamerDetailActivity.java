/*
 * Shows one dreamer's profile page, built from the Intent extras and a profile request to
 * QUrl.personDetail keyed by customer_id. The reply fills the header fields and the follow
 * buttons, and builds a list of invested projects, each with its own nested investor list. The
 * page also shows a row of talent thumbnails, a web page for the aid, and a video player that
 * switches the layout between portrait and fullscreen landscape. fans_num and the two follow
 * buttons are shared state: the first profile load writes them, attention() changes them after
 * each follow tap, and getAttention() reloads them whenever the activity restarts. initView must
 * run before initEvent, because initEvent reads the views and the thumbnail width that initView
 * sets up.
 */
package com.priverix.dream.ui.achievedream;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.base.BaseWebViewClient;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.ViewHolder;
import com.priverix.dream.common.widget.FocusMap;
import com.priverix.dream.common.widget.MyImageView;
import com.priverix.dream.common.widget.MyListView;
import com.priverix.dream.ui.achievedream.investor.InvestorActivity;
import com.priverix.dream.ui.achievedream.investor.InvestorInfo;
import com.priverix.dream.ui.community.CommunityDetailActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;
import com.priverix.dream.ui.playmedia.DensityUtil;
import com.priverix.dream.ui.playmedia.model.Video;
import com.priverix.dream.ui.playmedia.model.VideoUrl;
import com.priverix.dream.ui.playmedia.view.MediaController;
import com.priverix.dream.ui.playmedia.view.SuperVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 梦客详情
 */
public class DreamerDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These fields are filled from Intent extras in initEvent and are read later by the request
	 * callbacks and click handlers.
	 */
	String nickname;
	ArrayList<String> albumUrls;
	ArrayList<String> imgUrls;
	String back_picurl;
	String aid;
	String customer_id;
	String vidoe_background, yuanmengjin;
	String age, city;
	/**
	 * Fan count shown in tv_fans. The profile reply sets it from fansNum, and attention() then
	 * moves it by one per follow or unfollow so the label updates without another request.
	 */
	int fans_num=0;

	/**
	 * Video URL from the Intent. If it is not an empty string, the video frame is shown, and
	 * play() uses it for both quality entries.
	 */
	String path;
	private CommonAdapter<ProjectInfo> projectAdapter;
	private MyListView lv_project;

	FrameLayout fl_video;
	ImageView iv_video_background;
	WebView webView;
	private CommonAdapter<InvestorInfo> adapter;
	private View mPlayBtnView;
	SuperVideoPlayer mSuperVideoPlayer;

	private Button btn_attention, btn_unattention;
	TextView tv_fans,tv_noTalent,tv_caiyi_chakan;

	LinearLayout ll_caiyi;
	LinearLayout ll_img;
	FocusMap focusmap;
	/**
	 * Created in initEvent just before getXiangmuList runs; the profile reply appends one entry
	 * per invested project.
	 */
	private List<ProjectInfo> mProjectList;
	/**
	 * Side length in pixels of each square talent thumbnail, computed in initView and used in
	 * initEvent.
	 */
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView finds the views and computes width, and initEvent then uses
		// both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dreamer_detail);
		initView();
		initEvent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		setTitle("梦客详情");

		tv_fans = (TextView) findViewById(R.id.tv_fans);
		webView = (WebView) findViewById(R.id.webView);
		
		iv_video_background = (ImageView) findViewById(R.id.iv_video_background);
		fl_video = (FrameLayout) findViewById(R.id.fl_video);
		focusmap = (FocusMap) findViewById(R.id.focusmap);
		tv_caiyi_chakan = (TextView) findViewById(R.id.tv_caiyi_chakan);
		lv_project = (MyListView) findViewById(R.id.lv_project);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		ll_img.setOnClickListener(this);
		ll_caiyi = (LinearLayout) findViewById(R.id.ll_caiyi);
		tv_noTalent = (TextView) findViewById(R.id.tv_noTalent);
		mPlayBtnView = findViewById(R.id.play_btn);

		mPlayBtnView.setOnClickListener(this);
		mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
		mSuperVideoPlayer.setVideoPlayCallback(new SuperVideoPlayer.VideoPlayCallbackImpl() {
			@Override
			public void onCloseVideo() {
				// Closing the video puts back the play button and poster, hides the player and, if
				// landscape was requested, returns to portrait.
				mSuperVideoPlayer.stopPlay();
				mPlayBtnView.setVisibility(View.VISIBLE);
				iv_video_background.setVisibility(View.VISIBLE);
				mSuperVideoPlayer.setVisibility(View.GONE);
				resetPageToPortrait();
			}

			@Override
			public void onSwitchPageType() {
				// Toggles between the two orientations and tells the player to shrink or expand to
				// match; onConfigurationChanged then resizes the layout.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
				}
			}

			@Override
			public void onPlayFinish() {
			}
		});

		ll_caiyi.setOnClickListener(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Four slots minus padding. Example: 1080 px wide with dp2px(15) = 45 gives (1080 - 25 -
		// 90) / 4 = 965 / 4, which is 241 px after integer division.
		width=(dm.widthPixels - 25 - Utils.dp2px(mContext, 15) * 2) / 4;
		
		// JavaScript is on for the detail page. Of the BaseWebViewClient callbacks, only
		// showProgress and dismissProgress do anything; all the others are left empty.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BaseWebViewClient() {
			
			@Override
			public void showProgress() {
				// Page loads bring up the shared loading dialog, and dismissProgress below closes
				// it.
				showLoadingDialog("请稍候");
			}
			
			@Override
			public void onStarted(WebView view, String url) {
				
			}
			
			@Override
			public void dismissProgress() {
				dismissLoadingDialog();
			}
			
			@Override
			public void Registration(String url) {
				
			}
			
			@Override
			public void Recharge(String url) {
				
			}
			
			@Override
			public void OpenNew(String url) {
				
			}
			
			@Override
			public void NewOrder(String urlOrder) {
				
			}
			
			@Override
			public void LoadUrl(String Url) {
				
			}
			
			@Override
			public void GoShop(String url) {
				
			}
			
			@Override
			public void GoDetails(String goodsid) {
				
			}
			
			@Override
			public void GoCart() {
				
			}
			
			@Override
			public void GetAlert(String message) {
				
			}
			
			@Override
			public void Binding(String Url) {
				
			}
			
			@Override
			public void AddToCart(String goodsid) {
				
			}

			@Override
			public void AddInteractive(WebView webview) {
				
				
			}
		});
		
		// The follow buttons are looked up here, but their listeners are attached in initEvent.
		btn_unattention = (Button) findViewById(R.id.btn_unattention);
		btn_attention =  (Button) findViewById(R.id.btn_attention);
	}

	@Override
	protected void initEvent() {
		// Copies every piece of profile data that the previous screen passed in the Intent; the
		// server reply later adds to it.
		nickname = getIntent().getStringExtra("nickname");
		albumUrls = getIntent().getStringArrayListExtra("albumUrls");
		imgUrls = getIntent().getStringArrayListExtra("imgUrls");
		back_picurl = getIntent().getStringExtra("back_picurl");
		aid = getIntent().getStringExtra("aid");
		customer_id = getIntent().getStringExtra("customer_id");
		vidoe_background = getIntent().getStringExtra("vidoe_background");
		yuanmengjin = getIntent().getStringExtra("yuanmengjin");
		age = getIntent().getStringExtra("age");
		city = getIntent().getStringExtra("city");
		path = getIntent().getStringExtra("path");
		aid = getIntent().getStringExtra("aid");
		// The poster image stays over the video area until play() hides it.
		ImageLoader.getInstance().displayImage(vidoe_background, (ImageView) findViewById(R.id.iv_video_background));

		// Clears the container so that it only holds the thumbnails added below.
		ll_img.removeAllViews();
		if(imgUrls.size()>0){
			
			int len=0;
			// Shows at most three thumbnails. For example, 5 URLs give len = 3 and 2 URLs give len
			// = 2.
			if(imgUrls.size()>=3){
				len=3;
			}else {
				len=imgUrls.size();
			}
			for (int i = 0; i < len; i++) {

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				// The 5 px margins on each side leave room between the width-by-width squares.
				params.setMargins(5, 5, 5, 5);
				MyImageView imageView = new MyImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ll_img.addView(imageView, params);
				ImageLoader.getInstance().displayImage(Utils.dealPicurl(imgUrls.get(i)), imageView);
			}
		}else {
			// With no talent images, the gallery and its view-more link are hidden and the
			// no-talent notice is shown.
			tv_noTalent.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.GONE);
			tv_caiyi_chakan.setVisibility(View.GONE);
		}
		// Only an empty string keeps the video frame hidden; any other value, including a missing
		// extra, shows it.
		if(!"".equals(path)){
			fl_video.setVisibility(View.VISIBLE);
		}
		
		btn_attention.setOnClickListener(this);
		btn_unattention.setOnClickListener(this);
		findViewById(R.id.tv_attention).setOnClickListener(this);
		tv_fans.setOnClickListener(this);
		
		// Loads the project detail page for this aid, with extra headers built from the session.
		webView.loadUrl(QUrl.productInfoDetail + "?aid=" + aid, QHttpClient.getMap(mSession));
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应屏幕
		mProjectList = new ArrayList<ProjectInfo>();
		// Sends the profile request. The header, follow buttons and project list stay unfilled
		// until its reply arrives.
		getXiangmuList();
	}

	/**
	 * Requests the profile for customer_id. On status 1 it fills the header, seeds fans_num, sets
	 * the follow buttons and builds the project list adapter. Any other status leaves the page as
	 * it is.
	 */
	private void getXiangmuList() {
		QHttpClient.PostConnection(mContext, QUrl.personDetail, "customer_id=" + customer_id,
				new QHttpClient.ConnectionHandler() {
					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							Utils.getAllJsonData(jsonObject + "", "talent");
							int status = jsonObject.getInt("status");
							if (status == 1 ) {
								 jsonObject = jsonObject.getJSONObject("data");
								 JSONObject customer_info = jsonObject.getJSONObject("customer_info");
								 // The avatar comes from the server, while the nickname, age, city
								 // and amount come from the Intent extras.
								 ImageLoader.getInstance().displayImage(customer_info.getString("customer_avatar"), (ImageView)findViewById(R.id.iv_avatar));
								 ((TextView) findViewById(R.id.tv_nicheng)).setText("梦客昵称："+nickname);
								 ((TextView) findViewById(R.id.tv_age)).setText((!"".equals(age)) ? age+"岁" : "");
								 ((TextView) findViewById(R.id.tv_city)).setText(city);
								 ((TextView) findViewById(R.id.tv_jine)).setText(yuanmengjin+"元");
								 ((TextView) findViewById(R.id.tv_attention)).setText("关注："+customer_info.getString("attentionNum"));
								 // Stored as an int so attention() can add or subtract one. A
								 // fansNum that is not numeric throws NumberFormatException, which
								 // the JSONException catch does not handle.
								 fans_num = Integer.parseInt(customer_info.getString("fansNum"));
								 tv_fans.setText("粉丝："+customer_info.getString("fansNum"));
								 // Compares against the literal text "null" in the reply; in that
								 // case the introduction view is left unchanged.
								 if(!"null".equals(customer_info.getString("introduction"))){
									 ((TextView) findViewById(R.id.tv_jianjie)).setText(customer_info.getString("introduction"));
								 }
								 
								 // An is_attention of 0 means the viewer does not follow this
								 // user, so the follow button shows; any other value shows
								 // unfollow.
								 if(customer_info.getInt("is_attention")==0){
									 btn_attention.setVisibility(View.VISIBLE);
									 btn_unattention.setVisibility(View.GONE);
								 }else {
									 btn_attention.setVisibility(View.GONE);
									 btn_unattention.setVisibility(View.VISIBLE);
								}
								//投资项目
								 if("null".equals(jsonObject.getString("invest_info"))){
									 // With no investments, it returns before creating
									 // projectAdapter, so lv_project gets no adapter.
									 return;
								 }
								 JSONArray invest_info = jsonObject.getJSONArray("invest_info");
								 for (int i = 0; i < invest_info.length(); i++) {
										JSONObject obj = invest_info.getJSONObject(i);
										JSONObject articleInfo = obj.getJSONObject("articleInfo");
										// 项目信息填充
										ProjectInfo info = new ProjectInfo();
										info.setProject_name(articleInfo.getString("subject"));
										info.setProject_status(articleInfo.getString("status"));
										info.setProject_money(articleInfo.getString("sum"));
										info.setProject_time(articleInfo.getString("time"));
										info.setProject_purpose(articleInfo.getString("description"));
										info.setAid(articleInfo.getString("aid"));	
										// 投资者信息填充
										JSONArray invest_array = obj.getJSONArray("investlist");
										List<InvestorInfo> mList = new ArrayList<InvestorInfo>();
										// Keeps at most three investors per project. For example,
										// 5 entries keep the first three and 2 entries keep both;
										// the full list is on InvestorActivity.
										if (invest_array.length() > 3) {	//显示3个投资者
											for (int j = 0; j < 3; j++) {
												JSONObject investor_obj = invest_array.getJSONObject(j);
												InvestorInfo investorinfo = new InvestorInfo();
												investorinfo.setRank(investor_obj.getInt("id"));
												investorinfo.setPhone(investor_obj.getString("customer_name"));
												investorinfo.setMoney(investor_obj.getDouble("sum_price"));
												investorinfo.setMonth(investor_obj.getString("goods_attr"));
												mList.add(investorinfo);
											}
										} else {
											for (int j = 0; j < invest_array.length(); j++) {
												JSONObject investor_obj = invest_array.getJSONObject(j);
												InvestorInfo investorinfo = new InvestorInfo();
												investorinfo.setRank(investor_obj.getInt("id"));
												investorinfo.setPhone(investor_obj.getString("customer_name"));
												investorinfo.setMoney(investor_obj.getDouble("sum_price"));
												investorinfo.setMonth(investor_obj.getString("goods_attr"));
												mList.add(investorinfo);
												
											}
										}
										// Each ProjectInfo owns its own investor list, which the
										// nested adapter below displays.
										info.setInvestorList(mList);
										mProjectList.add(info);
									}
								// Builds one row per project with the project's fields, the status
								// colour, links to the full investor screen and a nested investor
								// list.
								projectAdapter = new CommonAdapter<ProjectInfo>(mContext, mProjectList,
										R.layout.item_project) {
									@Override
									protected void showView(ViewHolder holder, final ProjectInfo info) {
										holder.setText(R.id.tv_name, info.getProject_name());
										holder.setText(R.id.tv_status, info.getProject_status());
										// A status of "已圆梦" is drawn in grey; every other status
										// is drawn in the accent red.
										holder.setTextColor(R.id.tv_status,
												"已圆梦".equals(info.getProject_status()) ? Color
														.parseColor("#a8a8a8") : Color.parseColor("#ff5e45"));
										holder.setText(R.id.tv_money, "圆梦金额："
												+ Utils.getPrice4(info.getProject_money()) + "元");
										holder.setText(R.id.tv_time, info.getProject_time());
										holder.setText(R.id.tv_purpose, info.getProject_purpose());
										// The view-more area, the investor title and each investor
										// row all open InvestorActivity for the same project aid.
										holder.setOnClickListener(R.id.ll_chakan, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(mContext, InvestorActivity.class);
												intent.putExtra("aid", info.getAid());
												startActivity(intent);
											}
										});
										holder.setOnClickListener(R.id.ll_touzi_title, new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(mContext, InvestorActivity.class);
												intent.putExtra("aid", info.getAid());
												startActivity(intent);
											}
										});
								
										holder.setOnItemClickListener(R.id.lv_investor, new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position,
													long id) {
												Intent intent = new Intent(mContext, InvestorActivity.class);
												intent.putExtra("aid", info.getAid());
												startActivity(intent);
											}
										});
										MyListView investorList = (MyListView) holder.getView(R.id.lv_investor);
										// A project with no investors hides both its investor
										// block and its title.
										holder.setVisibility(R.id.linear_project,
												info.getInvestorList().size() == 0 ? View.GONE : View.VISIBLE);
										holder.setVisibility(R.id.ll_touzi_title,
										info.getInvestorList().size() == 0 ? View.GONE : View.VISIBLE);
										// Each bound row gets a new investor adapter. The adapter
										// field is overwritten every time, so it refers to the
										// most recently bound row.
										adapter = new CommonAdapter<InvestorInfo>(mContext,
												info.getInvestorList(), R.layout.item_investor) {
											@Override
											protected void showView(ViewHolder holder, InvestorInfo info) {
												holder.setText(R.id.tv_rank, info.getRank() + "");
												holder.setText(R.id.tv_phone, info.getPhone());
												holder.setText(R.id.tv_money, Utils.getPrice2(info.getMoney()) + "元");
												holder.setText(R.id.tv_month, info.getMonth());
											}
										};
										investorList.setAdapter(adapter);
									}
								};
								lv_project.setAdapter(projectAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed gives the same network error toast as
							// a failed request.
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
	 * Both the follow and unfollow buttons call this same request. The server's info text decides
	 * which way the screen flips: "关注成功" means a follow was added, and any other success text is
	 * treated as an unfollow.
	 */
	private void attention() {
		QHttpClient.PostConnection(DreamerDetailActivity.this, QUrl.talent, "type=addattention"+"&p_uid="+customer_id, new QHttpClient.ConnectionHandler() {
			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;
					int status = jsonObject.getInt("status");
					if (status == 1) {
						String info = jsonObject.getString("info");
						showCustomToast(info);
						if("关注成功".equals(info)){
							findViewById(R.id.btn_attention).setVisibility(View.GONE);
							findViewById(R.id.btn_unattention).setVisibility(View.VISIBLE);
							// For example, fansNum 10 becomes 11 after a follow, and unfollowing
							// afterwards brings it back to 10. No new profile request is made.
							fans_num++;
							tv_fans.setText("粉丝："+fans_num);
						}else {
							findViewById(R.id.btn_attention).setVisibility(View.VISIBLE);
							findViewById(R.id.btn_unattention).setVisibility(View.GONE);
							fans_num--;
							tv_fans.setText("粉丝："+fans_num);
						}
					} else {
						// On a status other than 1, the server's info message is shown and the
						// buttons and count stay unchanged.
						showCustomToast(jsonObject.getString("info"));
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

	@Override
	public void onClick(View v) {
		// Sends each registered view's click to its action.
		switch (v.getId()) {
		case R.id.play_btn:
			play();
			break;
		case R.id.ll_caiyi:
			// Viewing someone else's profile opens their community page by uid. Viewing your own
			// opens the talent editing screen.
			if(!customer_id.equals(mSession.getUid())){
				Intent intent = new Intent(mContext, CommunityDetailActivity.class);
				intent.putExtra("is_show_talent", false);
					intent.putExtra("uid", customer_id);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext, ShowTalentActivity.class);
				intent.putExtra("is_show_talent", true);
				startActivity(intent);
			}
			break;
		case R.id.ll_img:
			if(!customer_id.equals(mSession.getUid())){
				Intent intent1 = new Intent(mContext, CommunityDetailActivity.class);
				intent1.putExtra("is_show_talent", false);
					intent1.putExtra("uid", customer_id);
				// Started with request code 0 so that onActivityResult can pick up any change to
				// the follow state made there.
				startActivityForResult(intent1,0);
			}else{
				Intent intent2 = new Intent(mContext, ShowTalentActivity.class);
				intent2.putExtra("is_show_talent", true);
				startActivity(intent2);
			}
			
			break;
		case R.id.btn_attention:
			// Following requires a logged-in session; otherwise the login screen opens and nothing
			// is sent.
			if(!mSession.isLogin()){
				startActivity(LoginActivity.class);
				break;
			}
			attention();
			break;
		case R.id.btn_unattention:
			if(!mSession.isLogin()){
				startActivity(LoginActivity.class);
				break;
			}
			attention();
			break;
		case R.id.tv_attention:
			 
			// The follow list and the fans list share one screen. It is told apart by flag 2 here and
			// flag 1 below; p_uid names whose list it is.
			Intent intent2 = new Intent(mContext, FansAndAttentionActivity.class);
			intent2.putExtra("flag", 2);
			intent2.putExtra("isFans", false);
			intent2.putExtra("p_uid", customer_id);
			mContext.startActivity(intent2);
			break;
		case R.id.tv_fans:
			Intent intent3 = new Intent(mContext, FansAndAttentionActivity.class);
			intent3.putExtra("flag", 1);
			intent3.putExtra("isFans", true);
			// Marked as the fans list with flag 1 and isFans true, for the same user.
			intent3.putExtra("p_uid", customer_id);
			mContext.startActivity(intent3);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The community page sends back is_attention. A missing extra defaults to 0, which shows
		// the follow button.
		super.onActivityResult(requestCode, resultCode, data);
		// 更新关注状态
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: 
				if(data.getIntExtra("is_attention", 0)==0){
					btn_attention.setVisibility(View.VISIBLE);
					btn_unattention.setVisibility(View.GONE);
				}else{
					btn_attention.setVisibility(View.GONE);
					btn_unattention.setVisibility(View.VISIBLE);
				}
			default:
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mSuperVideoPlayer != null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().getDecorView().invalidate();
				// The player takes the screen's width and height, so in landscape it covers the
				// whole window.
				float width = DensityUtil.getWidthInPx(this);
				float height = DensityUtil.getHeightInPx(this);
				mSuperVideoPlayer.getLayoutParams().height = (int) height;
				mSuperVideoPlayer.getLayoutParams().width = (int) width;
				findViewById(R.id.part_1).setVisibility(View.GONE);
				findViewById(R.id.part_2).setVisibility(View.GONE);
				findViewById(R.id.part_3).setVisibility(View.GONE);
				findViewById(R.id.part_4).setVisibility(View.GONE);
				findViewById(R.id.part_5).setVisibility(View.GONE);
				
				
				
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				// Clears only the fullscreen bit and keeps the other window flags.
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attrs);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				float width = DensityUtil.getWidthInPx(this);
				// In portrait the player keeps the full width but is fixed at a height of 230 dp.
				float height = DensityUtil.dip2px(this, 230);
				mSuperVideoPlayer.getLayoutParams().height = (int) height;
				mSuperVideoPlayer.getLayoutParams().width = (int) width;
				findViewById(R.id.part_1).setVisibility(View.VISIBLE);
				findViewById(R.id.part_2).setVisibility(View.VISIBLE);
				findViewById(R.id.part_3).setVisibility(View.VISIBLE);
				findViewById(R.id.part_4).setVisibility(View.VISIBLE);
				findViewById(R.id.part_5).setVisibility(View.VISIBLE);
			}
		}
	}

	private void resetPageToPortrait() {
		// Only acts if landscape was requested, so closing the video while in portrait changes
		// nothing.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
		}
	}

	private void play() {
		// Swaps the play button and poster for the player and then starts the video.
		mPlayBtnView.setVisibility(View.GONE);
		iv_video_background.setVisibility(View.GONE);
		mSuperVideoPlayer.setVisibility(View.VISIBLE);
		// 播放多个视频源
		Video video = new Video();
		VideoUrl hdUrl = new VideoUrl();
		// Both quality entries point to the same path; only their labels differ.
		hdUrl.setFormatName("720P");
		hdUrl.setFormatUrl(path);
		VideoUrl sdUrl = new VideoUrl();
		sdUrl.setFormatName("480P");
		sdUrl.setFormatUrl(path);
		ArrayList<VideoUrl> videoUrls = new ArrayList<VideoUrl>();
		videoUrls.add(hdUrl);
		videoUrls.add(sdUrl);
		// The list holds one Video with two format choices, 720P first.
		video.setVideoName("房源视频");
		video.setVideoUrl(videoUrls);
		ArrayList<Video> videoList = new ArrayList<Video>();
		videoList.add(video);
		mSuperVideoPlayer.loadMultipleVideo(videoList);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart(); 
		// Coming back to this page reloads the follow state and fan count, which other screens may
		// have changed.
		getAttention();
	}
	
	private void getAttention(){
		// Calls the same profile endpoint as getXiangmuList, but only refreshes the follow buttons
		// and fans_num, so the project list is not rebuilt or duplicated.
		QHttpClient.PostConnection(mContext, QUrl.personDetail, "customer_id=" + customer_id,
				new QHttpClient.ConnectionHandler() {
					@Override
					public void onSuccess(Object object) {
						try {
							JSONObject jsonObject = (JSONObject) object;
							int status = jsonObject.getInt("status");
							if (status == 1 ) {
								 jsonObject = jsonObject.getJSONObject("data");
								 JSONObject customer_info = jsonObject.getJSONObject("customer_info");
								 if(customer_info.getInt("is_attention")==0){
									 btn_attention.setVisibility(View.VISIBLE);
									 btn_unattention.setVisibility(View.GONE);
								 }else {
									 btn_attention.setVisibility(View.GONE);
									 btn_unattention.setVisibility(View.VISIBLE);
								}
								 // Resets the locally adjusted count to the server's value,
								 // replacing any earlier one-step changes.
								 fans_num = Integer.parseInt(customer_info.getString("fansNum"));
								 tv_fans.setText("粉丝："+customer_info.getString("fansNum"));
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

}
