/*
 * Hosts the home screen's four tab pages, stacked in one FrameLayout with only one visible at a
 * time. select switches visibility and tab icons, and stores the index under "pageIndex" so
 * onCreate and onRestart restore it. The home tab fills linear_home_page from DreamPresenter and
 * refreshes on pull-down, while the account tab requires login. Avatar images come back through
 * request codes 1000, 2000 and 3000, then are cropped and uploaded. Each resume also refreshes the
 * unread dots, and start-up stores the device location in the session and runs a version check.
 */
package com.priverix.dream.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solvidor.dream.R;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseHomePageActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.UpdateVersionService;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.util.BaiduUtil;
import com.priverix.dream.common.util.DialogUtil;
import com.priverix.dream.common.util.PhotoUtil;
import com.priverix.dream.ui.achievedream.AchieveDreamView;
import com.priverix.dream.ui.community.CommunityView;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.MyAccountView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseHomePageActivity implements View.OnClickListener {
	
	/**
	 * Static handle to the most recently created instance, set in onCreate so other code can reach
	 * the running screen.
	 */
	public static MainActivity mInstance;
	private FrameLayout frame_dynamic_view;
	/**
	 * iv_point1 and iv_point2 are badge dots whose visibility getMsg sets from the server's unread
	 * counts.
	 */
	private ImageView iv_home_page, iv_achieve_dream, iv_community, iv_my_account, iv_point1, iv_point2;

	private LinearLayout linear_home_page;
	private PullToRefreshScrollView scroll_home_page;
	/**
	 * mView's index equals the tab position: 0 home, 1 AchieveDreamView, 2 CommunityView, 3
	 * MyAccountView. onResume, onClick and the avatar upload cast by these indexes, so reordering
	 * breaks them.
	 */
	private View view_home_page, mView[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mInstance = this;
		initView();
		initEvent();
	}
	
	@Override
	protected void initView() {
		// The home page is inflated without a parent and has its own title bar; initEvent adds it
		// to the frame as tab 0.
		view_home_page = View.inflate(mContext, R.layout.view_home_page, null);
		scroll_home_page = (PullToRefreshScrollView) view_home_page.findViewById(R.id.scroll_home_page);
		linear_home_page = (LinearLayout) view_home_page.findViewById(R.id.linear_home_page);
		frame_dynamic_view = (FrameLayout) findViewById(R.id.frame_dynamic_view);
		iv_home_page = (ImageView) findViewById(R.id.iv_home_page);
		iv_achieve_dream = (ImageView) findViewById(R.id.iv_achieve_dream);
		iv_community = (ImageView) findViewById(R.id.iv_community);
		iv_my_account = (ImageView) findViewById(R.id.iv_my_account);
		iv_point1 = (ImageView) findViewById(R.id.iv_point1);
		iv_point2 = (ImageView) findViewById(R.id.iv_point2);
	}
	
	@Override
	protected void initEvent() {
		((TextView) view_home_page.findViewById(R.id.tv_title)).setText("梦舍");
		view_home_page.findViewById(R.id.iv_back).setVisibility(View.GONE);
		// All four pages are created and added up front, and select only toggles which one is
		// visible.
		mView = new View[4];
		mView[0] = view_home_page;
		mView[1] = new AchieveDreamView(mContext, R.layout.view_achieve_dream);
		mView[2] = new CommunityView(mContext, R.layout.view_community);
		mView[3] = new MyAccountView(mContext, R.layout.view_my_account);
		frame_dynamic_view.addView(mView[0]);
		frame_dynamic_view.addView(mView[1]);
		frame_dynamic_view.addView(mView[2]);
		frame_dynamic_view.addView(mView[3]);
		iv_home_page.setOnClickListener(this);
		iv_achieve_dream.setOnClickListener(this);
		iv_community.setOnClickListener(this);
		iv_my_account.setOnClickListener(this);
		// Pulling down from the top calls getHomePage, whose two callbacks both call
		// onRefreshComplete to end the spinner.
		scroll_home_page.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scroll_home_page.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getHomePage();
			}
		});
		// select is called only after mView is filled, because it loops over mView. The stored
		// value is the String.valueOf that select wrote, with "0" when nothing is stored.
		select(Integer.parseInt(SessionManager.get(mContext).readStringKV("pageIndex", "0")));
		getHomePage();
		UpdateVersionService updateManager = new UpdateVersionService(QUrl.version_update, this);
		updateManager.checkUpdate();
		initBaidu();
	}
	
	private void initBaidu() {
		BaiduUtil baidu = new  BaiduUtil(mContext);
		if(baidu != null) {
			baidu.start(new BaiduUtil.onLocationCompleteListener() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLocationSuccess(double latitude, double longitude, String city) {
					// location_x receives latitude and location_y longitude; for 30.5 and 114.3
					// the gps string becomes "30.5,114.3".
					mSession.setLocation_x(latitude);
					mSession.setLocation_y(longitude);
					mSession.setGps(latitude+","+longitude);
					mSession.setCity(city);
				}
				
				@Override
				public void onError(String error) {
				}
			});
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen re-applies the stored tab index.
		select(Integer.parseInt(SessionManager.get(mContext).readStringKV("pageIndex", "0")));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Badge dots and community messages refresh on every resume, but only the visible tab 1 or
		// 3 reloads its data. Authorisation status is fetched only when getIs_sina() is 1.
		getMsg();
		((CommunityView)mView[2]).getMsg();
		switch (current) {
		case 1:
			((AchieveDreamView)mView[1]).refresh();
			break;
		case 3:
			((MyAccountView)mView[3]).getMyAccountData();
			if(mSession.getIs_sina()==1){
				((MyAccountView)mView[3]).getEmpowerStatus();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Mirrors current; select sets both to the same value.
	 */
	int pageIndex=0;
	@Override
	public void onClick(View v) {
		// Taps that isFastDoubleClick reports as too close together are ignored, so a quick double
		// tap does not load twice.
		if (!Utils.isFastDoubleClick()) {
		switch (v.getId()) {
		case R.id.iv_home_page:
			select(0);
			getHomePage();
			break;
		case R.id.iv_achieve_dream:
			select(1);
			((AchieveDreamView)mView[1]).refresh();
			break;
		case R.id.iv_community:
			select(2);
			break;
		// The account tab is shown only when logged in. Otherwise LoginActivity opens with
		// is_return true and the current tab stays as it was.
		case R.id.iv_my_account:
			Utils.E("isLogin-----"+mSession.isLogin());
			if (mSession.isLogin()) {
				select(3);
				((MyAccountView)mView[3]).getMyAccountData();
				if(mSession.getIs_sina()==1){
					((MyAccountView)mView[3]).getEmpowerStatus();
				}
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("is_return", true);
				startActivity(intent);
			}
			break;
		}
		}
	}

	/**
	 * The tab last passed to select; onResume uses it to decide which page to refresh.
	 */
	private int current;

	public void select(int position) {
		// The index is stored before the pages switch. A position outside 0 to 3 hides all four
		// pages and leaves the icons unchanged.
		SessionManager.get(mContext).writeStringKV("pageIndex", String.valueOf(position));
		pageIndex = position;
		current = position;
		for (int i = 0; i < mView.length; i++)
			mView[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
		// Each case sets exactly one icon to its _1 drawable, the selected tab, and the other
		// three to _0.
		switch (position) {
		case 0:
			iv_home_page.setImageResource(R.drawable.tab_1_1);
			iv_achieve_dream.setImageResource(R.drawable.tab_2_0);
			iv_community.setImageResource(R.drawable.tab_3_0);
			iv_my_account.setImageResource(R.drawable.tab_4_0);
			break;
		case 1:
			iv_home_page.setImageResource(R.drawable.tab_1_0);
			iv_achieve_dream.setImageResource(R.drawable.tab_2_1);
			iv_community.setImageResource(R.drawable.tab_3_0);
			iv_my_account.setImageResource(R.drawable.tab_4_0);
			break;
		case 2:
			iv_home_page.setImageResource(R.drawable.tab_1_0);
			iv_achieve_dream.setImageResource(R.drawable.tab_2_0);
			iv_community.setImageResource(R.drawable.tab_3_1);
			iv_my_account.setImageResource(R.drawable.tab_4_0);
			break;
		case 3:
			iv_home_page.setImageResource(R.drawable.tab_1_0);
			iv_achieve_dream.setImageResource(R.drawable.tab_2_0);
			iv_community.setImageResource(R.drawable.tab_3_0);
			iv_my_account.setImageResource(R.drawable.tab_4_1);
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// One back press opens an exit prompt instead of leaving. Confirming logs out, finishes
		// and ends the process. The event is consumed even if the prompt is dismissed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			DialogUtil.showExitToast(mContext, new DialogUtil.OnAlertListener() {
				@Override
				public void onAlert() {
					mSession.logout();
					// logout() only queues a delayed write, which System.exit would cut off
					SessionManager.get(mContext).writeBooleanKV(SessionManager.P_ISLOGIN, false);
					finish();
					System.exit(0);
				}
			});
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void getHomePage() {
		// Both callbacks dismiss this dialog, so success and failure each close it.
		showLoadingDialog("请稍候...");
		DreamPresenter.getHomePage(mContext, new DreamPresenter.HomePageRequest() {
			@Override
			public void onSuccess(String title, String background, JSONArray array) {
				dismissLoadingDialog();
				scroll_home_page.onRefreshComplete();
				try {
					// An empty background keeps the current colour; otherwise it is parsed as a
					// colour string such as "#FFEEDD".
					if(!background.equals("")) scroll_home_page.setBackgroundColor(Color.parseColor(background));
					initAppPager(mScreenWidth, linear_home_page, array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int result) {
				dismissLoadingDialog();
				scroll_home_page.onRefreshComplete();
				showCustomToast(result);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Results for 1000 and 2000 both feed resizeImage, whose crop activity returns under 3000.
		// 1000 carries a content URI in data; 2000 reads the fixed file from getImageUri.
		case 1000:
			if (resultCode == RESULT_OK)
				resizeImage(data.getData());
			break;

		case 2000:
			if (resultCode == RESULT_OK) {
				// The photo is read from external storage, so without a card the user gets a toast
				// and no crop.
				if (PhotoUtil.isSdcardExisting()) {
					resizeImage(getImageUri());
				} else {
					showCustomToast("未找到存储卡，无法存储照片");
				}
			}
			break;

		case 3000:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					showResizeImage(data);
				}
			}
			break;
			
		}
	}
	
	public Uri getImageUri() {
		// mkdir creates only the last directory level, under the external storage root.
		File destDir = new File(Environment.getExternalStorageDirectory() + "/梦舍");
		if (!destDir.exists()) {
			destDir.mkdir();
		}
		// The path is fixed, so the camera output, the shrunk avatar and the uploaded file all
		// share head.png and each use overwrites the last.
		return Uri.fromFile(new File(destDir, "head.png"));
	}
	
	private void resizeImage(Uri uri) {
		// Asks the system crop activity for a square 150 by 150 image. return-data true makes it
		// return the bitmap in the "data" extra that showResizeImage reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/png");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3000);
	}
	
	Bitmap bitmap;
	
	private void showResizeImage(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			bitmap = extras.getParcelable("data");
			// The upload below sends the file at head.png's path, not the in-memory bitmap; the
			// bitmap is kept only to show in the account view.
			bitmap = PhotoUtil.toSmall(bitmap, getImageUri().getPath());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "avatar");
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add(getImageUri().getPath());
			QHttpClient.uploadHeaderFile(mContext, QUrl.edituserinfo_res, arrayList, map, "avatar", new QHttpClient.ConnectionHandler() {

				@Override
				public void onSuccess(Object object) {
					try {
						JSONObject json = (JSONObject) object;
						// Status 1 means success: the server's info text is shown and the account
						// page avatar is updated. Any other status is ignored without a message.
						if (json.getInt("status") == 1) {
							showCustomToast(json.getString("info"));
							((MyAccountView)mView[3]).iv_head.setImageBitmap(bitmap);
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
	
	/**
	 * Posts to QUrl.tips with an empty body. For example, content.xiaoxi 3 and xitong 0 show dot 1
	 * and hide dot 2. A status other than 1 leaves both dots as they were.
	 */
	private void getMsg() {
		QHttpClient.PostConnection(mContext, QUrl.tips, "", new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject json = (JSONObject) object;
					if (json.getInt("status") == 1) {
						if(json.getJSONObject("content").getInt("xiaoxi")>0){
							iv_point1.setVisibility(View.VISIBLE);
						}else {
							iv_point1.setVisibility(View.GONE);
						}
						if(json.getJSONObject("content").getInt("xitong")>0){
							iv_point2.setVisibility(View.VISIBLE);
						}else {
							iv_point2.setVisibility(View.GONE);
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
		// Closes a loading dialog that a pending getHomePage request may still have open.
		dismissLoadingDialog();
	}

	/**
	 * Switches to tab 1 without calling refresh, unlike a tap on that tab.
	 */
	@Override
	protected void gotoZhuli() {
		select(1);
	}
	
}
