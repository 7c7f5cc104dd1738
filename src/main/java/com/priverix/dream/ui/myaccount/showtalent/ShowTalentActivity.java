/*
 * Profile page that lists the signed-in user's talent posts in a pull-to-refresh list, below a
 * header with background image, avatar, name and counts. xiala() resets to page one, and getData()
 * fetches the current page through DreamPresenter and appends it to mList. The page number
 * advances only when a page returns entries. Tapping the background lets the user take or pick a
 * photo; it passes through a system crop to a fixed file and is uploaded as the new background.
 * Other header taps open the full-size avatar, the follow and fan lists, or the publish screen.
 */
package com.priverix.dream.ui.myaccount.showtalent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.Session;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.util.DialogUtil;
import com.priverix.dream.common.util.PhotoUtil;
import com.priverix.dream.ui.DreamPresenter;
import com.priverix.dream.ui.LookupBigPicActivity;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.community.CommunityDetailInfo;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的才艺
 */
public class ShowTalentActivity extends BaseActivity implements View.OnClickListener { 
	
	private PullToRefreshListView lv;
	private ShowTalentAdapter adapter;	
	private TextView tv_no_data;
	/**
	 * Next page to request; starts at one and is advanced only after a page returns entries.
	 */
	private int page = 1;
	/**
	 * Accumulates every loaded page; only xiala() clears it.
	 */
	private List<CommunityDetailInfo> mList;
	private ImageView iv_background;
	private ImageView iv_head;
	/**
	 * Image list handed to the full-size viewer; holds just the avatar URL from the latest
	 * response.
	 */
	ArrayList<String> piclist;
	private View head;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    	// Not signed in: goes to login and closes without building any views.
    	if(!mSession.isLogin()){
    		gotoLogin();
    		finish();
    	}else{
	    	setContentView(R.layout.activity_community_detail);
    		initView();
    		initEvent();
    	}
	}
	
	@Override
	protected void initView() {
		piclist = new ArrayList<String>();
		head = View.inflate(mContext, R.layout.head_activity_community_detail, null);
		lv = (PullToRefreshListView)findViewById(R.id.lv);
		lv.getRefreshableView().addHeaderView(head);
		iv_background = (ImageView) head.findViewById(R.id.iv_background);
		iv_head = (ImageView) head.findViewById(R.id.iv_head);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		
		iv_head.setOnClickListener(this);
	}
	
	@Override
	protected void initEvent() {
		
		// The caller can ask for the title bar to be shown through this extra.
		if(getIntent().getBooleanExtra("is_show_talent", false)) {
			findViewById(R.id.common_title_view).setVisibility(View.VISIBLE);
		}
		
		setTitle("个人主页");		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Keeps the background at a 640:355 ratio to the screen width; integer math truncates,
		// e.g. 1080 px wide gives 1080*355/640 = 599.
		int height = dm.widthPixels * 355/640;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		iv_background.setLayoutParams(params);
		iv_background.setOnClickListener(this);
		
		head.findViewById(R.id.linear_attention).setOnClickListener(this);
		head.findViewById(R.id.linear_fans).setOnClickListener(this);
		
		findViewById(R.id.iv_add_talent).setOnClickListener(this);
		
		mList = new ArrayList<CommunityDetailInfo>();
		// The adapter's refresh callback reloads from page one.
		adapter = new ShowTalentAdapter(mContext,new ShowTalentAdapter.RefreshListener() {
			@Override
			public void refresh() {
				xiala();
			}
		});
		adapter.add(mList);
		lv.setAdapter(adapter);
		lv.setFocusable(false);
		// Pull down reloads from page one; pull up fetches the next page.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				xiala();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Reloads on every return to this screen, including after publishing, so the list is
	    // rebuilt from page one.
	    if(mSession.isLogin()) {
	    	xiala();
	    }
	}
	
	/**
	 * Drops the loaded posts and resets paging before fetching, so the next response replaces the
	 * list rather than extending it.
	 */
	private void xiala(){
		mList.clear();
    	page = 1;
		getData();
	}
	
	private void getData(){	
		// Cleared before each request so the avatar is not added twice.
		piclist.clear();
		setGone(tv_no_data);
		showLoadingDialog("请稍候...");
		DreamPresenter.showTalent(mContext, "type=list&p="+page, new DreamPresenter.TalentRequest() {			
			@Override
			public void onSuccess(int code, JSONObject info) {
				dismissLoadingDialog();
				lv.onRefreshComplete();
				try {
					ImageLoader.getInstance().displayImage(info.getString("back_picurl"), iv_background);
					ImageLoader.getInstance().displayImage(info.getString("customer_avatar"), iv_head);
					piclist.add(info.getString("customer_avatar"));
					((TextView)head.findViewById(R.id.tv_alias)).setText(info.getString("customer_alias"));
					((TextView)head.findViewById(R.id.tv_attention)).setText(info.getString("attentionNum"));
					((TextView)head.findViewById(R.id.tv_fans)).setText(info.getString("fansNum"));
					((TextView)head.findViewById(R.id.tv_dynamic)).setText(info.getString("talentNum"));
					JSONArray arr = info.getJSONArray("talentlist");
					// Each post is built with the page owner's avatar and alias taken from the
					// same response.
					for(int i=0;i<arr.length();i++){
						mList.add(CommunityDetailInfo.get(arr.getJSONObject(i),info.getString("customer_avatar"),info.getString("customer_alias")));
					}
					adapter.add(mList);
					// On the first page, entries enable both pull directions, and an empty first
					// page shows the no-data text instead. On later pages, an empty result leaves
					// only pull-down active, which ends paging until the next reload.
					if(page ==1){
						if(arr.length()>0){
							lv.setAdapter(adapter);
							lv.setMode(PullToRefreshBase.Mode.BOTH);
							page++;
						}else{
							setVisible(tv_no_data);
						}
					}else{
						if(arr.length()>0){
							adapter.notifyDataSetChanged();
							page++;
						}else{
							lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							showCustomToast("已经到底了");
						}
					}
				} catch (JSONException e) {
					// Fields are read in order, so a missing field skips every header and list
					// update after it for this response.
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(int info) {
				dismissLoadingDialog();
				lv.onRefreshComplete();
				showCustomToast(info);	
			}
		});	
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_add_talent:
			startActivity(PublishTalentActivity.class);
			break;
		case R.id.iv_head:
			intent = new Intent(mContext,LookupBigPicActivity.class);
			intent.putStringArrayListExtra("piclist", piclist);
			// The viewer opens on the single avatar image.
			intent.putExtra("current",0);
			startActivity(intent);
			break;
		case R.id.iv_background:
			DialogUtil.showHeadImgDialog(mContext,new DialogUtil.OnSelectPictureListener() {
				@Override
				public void onPhotoing() {
					if(PhotoUtil.isSdcardExisting()){
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the photo to the same fixed file that onActivityResult
						// later crops from.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
						// Request codes 1000, 2000 and 3000 must match the cases in
						// onActivityResult.
						startActivityForResult(intent, 2000);
					}else
						showCustomToast("请插入SD卡");
				}

				@Override
				public void onNative() {
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
					startActivityForResult(intent, 1000);
				}
			});
			break;
		case R.id.linear_attention:
			intent = new Intent(mContext,FansAndAttentionActivity.class);
			intent.putExtra("p_uid", Session.get(mContext).getUid());
			// Flag 2 opens the followed list and flag 1 the fans list, both for the signed-in
			// user's uid.
			intent.putExtra("flag", 2);
			startActivity(intent);
			break;
		case R.id.linear_fans:
			intent = new Intent(mContext,FansAndAttentionActivity.class);
			intent.putExtra("p_uid", Session.get(mContext).getUid());
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Flow is gallery pick (1000) or camera (2000), then crop (3000), then upload.
		switch (requestCode) {
		case 1000:
			if (resultCode == RESULT_OK) {
				resizeImage(data.getData());
			}
			break;
		case 2000:
			if (resultCode == RESULT_OK) {
				if(PhotoUtil.isSdcardExisting()){
					// The camera result carries no data, so the photo is read back from the fixed
					// file it was told to write.
					resizeImage(getImageUri());
				}else 
					showCustomToast("未找到存储卡，无法存储照片");
			}
			break;
		case 3000:
			if (resultCode == RESULT_OK) {
				// Guards against a crop result with no intent.
				if (data != null) {
					showResizeImage(data);
				}
			}
			break;
		}
	}
	private Uri getImageUri() {
		// Only one directory level is created. The file name is fixed, so each new photo replaces
		// the previous one.
		File dirs = new File(Environment.getExternalStorageDirectory() + "/梦舍");
		if (!dirs.exists())
			dirs.mkdir();
		File file = new File(dirs, "background.png");
		return Uri.fromFile(file);
	}
	private void resizeImage(Uri uri) {
		// Square crop to 150x150. return-data asks the crop activity to return the bitmap in the
		// "data" extra, which showResizeImage reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/png");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3000);
	}
	
	private void showResizeImage(Intent data) { 
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			photo = PhotoUtil.toSmall(photo, getImageUri().getPath());
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "upload_img_back");
			ArrayList<String> files = new ArrayList<String>();
			files.add(getImageUri().getPath());
			// Uploads the file at the fixed path as type upload_img_back; on success it shows the
			// server's message and reuses onResume to reload the page.
			QHttpClient.uploadHeaderFile(mContext, QUrl.talent, files, 
					params, "img", new QHttpClient.ConnectionHandler() {
				@Override
				public void onSuccess(Object object) {
					try {
						JSONObject jObject = (JSONObject)object;
						if(jObject.getInt("status") == 1) {
							showCustomToast(jObject.getString("info"));
							onResume();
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
			
			// The cropped bitmap is shown at once, before the upload finishes and whether or not
			// it succeeds.
			iv_background.setImageBitmap(photo);
		}
	}
	
	@Override
	public void onBackPressed() {
		// When opened with the is_ad extra, back stores page index "0" and opens MainActivity
		// instead of just closing.
		if(getIntent().getBooleanExtra("is_ad", false)) {
			SessionManager.get(mContext).writeStringKV("pageIndex", "0");
			startActivity(MainActivity.class);
			finish();
		}
		else {
			finish();
		}
	}
}
