/*
 * Shows a dialog anchored to the bottom of the screen, with buttons that share to WeChat through
 * WX.shareWx or WX.shareWxFriends, plus an optional button that saves a picture. The first
 * constructor stores an endpoint and a request body. Sharing then POSTs them with QHttpClient,
 * reads link, content and picurl from the JSON reply, loads that picture with ImageLoader and
 * shares it. The second constructor stores a title, body, icon URL and link, and sharing loads the
 * icon and passes those values on directly. onClick picks the path by whether picurl is set.
 */
package com.priverix.dream.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.priverix.dream.common.util.ImageloaderUtil;
import com.priverix.dream.wxapi.WX;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**分享或保存窗*/
@SuppressLint("InflateParams")
public class ShareDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Only the first constructor assigns this, so only that form can ever show or use the save
	 * button.
	 */
	private Bitmap bmp;
	/**
	 * Under the first constructor, url is the endpoint that is POSTed to and body is the request
	 * body. Under the second, url is the link that is shared and body is the description.
	 */
	private String body, url,title,picurl;
	private IWXAPI api;
	private Context context;
	public ShareDialog(Context context, IWXAPI wxapi, String url, String body, Bitmap bmp) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.api = wxapi;
		this.url = url;
		this.body = body;
		this.bmp = bmp;
		//布局
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_or_save, null);
		view.setMinimumWidth(5000);//最小显示宽度为5000
		setContentView(view);
		//设置属性
		Window window = getWindow();
		window.setWindowAnimations(R.style.mDialogAnimation);//设置窗口弹出动画
		setCanceledOnTouchOutside(true);//触摸外部取消		
		WindowManager.LayoutParams p = window.getAttributes();//获对话框当前的参数值
		// onWindowAttributesChanged applies the edited parameters, with bottom gravity, to the
		// window.
		p.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(p);
		findViewById(R.id.tv_wx).setOnClickListener(this);
		findViewById(R.id.tv_friend).setOnClickListener(this);
		// tv_save gets a listener only here. Without a bitmap it keeps whatever visibility the
		// layout gives it and does nothing when tapped.
		if (bmp != null) {
			findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_save).setOnClickListener(this);
		}
	}

	/**
	 * bmp is never set here, so the check below is always false and save stays unwired. picurl is
	 * set, which steers the share buttons to the direct paths.
	 */
	public ShareDialog(Context context, IWXAPI wxapi, String title, String body, String iconUrl,
			String linkUrl) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.api = wxapi;
		this.url = linkUrl;
		this.title = title;
		this.body = body;
		this.picurl = iconUrl;
		this.url = linkUrl;
		// 布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_share_or_save, null);
		view.setMinimumWidth(5000);// 最小显示宽度为5000
		setContentView(view);
		// 设置属性
		Window window = getWindow();
		window.setWindowAnimations(R.style.mDialogAnimation);// 设置窗口弹出动画
		setCanceledOnTouchOutside(true);// 触摸外部取消
		WindowManager.LayoutParams p = window.getAttributes();// 获对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(p);
		findViewById(R.id.tv_wx).setOnClickListener(this);
		findViewById(R.id.tv_friend).setOnClickListener(this);
		if (bmp != null) {
			findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_save).setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wx:
			// Both checks treat null and "" alike. The first constructor leaves picurl null, so it
			// always takes the POST path.
			if (!"".equals(picurl)&&picurl!=null) {
				toWX2();
			} else {
				toWX();
			}
			// The dialog closes right away, while the share runs on asynchronously. The callbacks
			// keep working because they use the stored context and api, not the dialog's views.
			dismiss();
			break;
		case R.id.tv_friend:
			if (!"".equals(picurl)&&picurl!=null) {
				toFriend2();
			} else {
				toFriend();
			}
			dismiss();
			break;
		case R.id.tv_save:
			save(bmp);
			dismiss();
			break;
		// The three ids above are the only ones wired to this listener, so this toast shows only
		// for some other view registered with it.
		default:
			Utils.showCustomToast(context, "尚未开通");
			break;
		}
	}
	
	/**
	 * Only after the POST succeeds does the picture URL become known, so the flow has two
	 * asynchronous steps: the server reply first, then the image load, then the share.
	 */
	private void toWX(){
		QHttpClient.PostConnection(context, url, body, new QHttpClient.ConnectionHandler() {
			@Override
			public void onSuccess(Object obj) {
				dismiss();
				try {
					JSONObject jsonObject = (JSONObject) obj;
					final String link=jsonObject.getString("link");
					final String content=jsonObject.getString("content");
					ImageLoader.getInstance().loadImage(jsonObject.getString("picurl"), ImageloaderUtil.getDisplayImageOptions(), new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							Utils.showCustomToast(context, "请稍候...");
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							Utils.showCustomToast(context, R.string.network_exception);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// content is passed as both the title and the description, because the
							// reply carries no separate title.
							WX.shareWx(api, context, link, content, content, loadedImage);	
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							Utils.showCustomToast(context, "取消分享");
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply missing link, content or picurl shows the same network error toast
					// as a failed request.
					onFailure();
				}
				
			}

			@Override
			public void onFailure() {
				dismiss();
				Utils.showCustomToast(context, R.string.network_exception);
			}
		});
	}
	/**
	 * Makes no server call and shares the stored url, title and body with the icon loaded from
	 * picurl.
	 */
	private void toWX2(){
		ImageLoader.getInstance().loadImage(picurl, ImageloaderUtil.getDisplayImageOptions(), new ImageLoadingListener() {
			
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							Utils.showCustomToast(context, "请稍候...");
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							Utils.showCustomToast(context, R.string.network_exception);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							WX.shareWx(api, context, url, title, body, loadedImage);	
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							Utils.showCustomToast(context, "取消分享");
						}
					});
	}
	
	/**
	 * Same two-step flow as toWX, but the share goes through shareWxFriends.
	 */
	private void toFriend() {
		QHttpClient.PostConnection(context, url, body, new QHttpClient.ConnectionHandler() {
			@Override
			public void onSuccess(Object obj) {
				dismiss();
				try {
					JSONObject jsonObject = (JSONObject) obj;
					final String link=jsonObject.getString("link");
					final String content=jsonObject.getString("content");
					ImageLoader.getInstance().loadImage(jsonObject.getString("picurl"), ImageloaderUtil.getDisplayImageOptions(), new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							Utils.showCustomToast(context, "请稍候...");
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							Utils.showCustomToast(context, R.string.network_exception);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Here, unlike the other three share paths, a completed load with no
							// bitmap skips the share silently.
							if(loadedImage!=null){
							WX.shareWxFriends(api, context, link, content, content, loadedImage);}
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							Utils.showCustomToast(context, "取消分享");
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure();
				}
				
			}

			@Override
			public void onFailure() {
				dismiss();
				Utils.showCustomToast(context, R.string.network_exception);
			}
		});
	}
	/**
	 * Mirrors toWX2 but shares through shareWxFriends.
	 */
	private void toFriend2() {
		ImageLoader.getInstance().loadImage(picurl, ImageloaderUtil.getDisplayImageOptions(), new ImageLoadingListener() {
			
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							Utils.showCustomToast(context, "请稍候...");
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							Utils.showCustomToast(context, R.string.network_exception);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							WX.shareWxFriends(api, context, url, title, body, loadedImage);	
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							Utils.showCustomToast(context, "取消分享");
						}
					});
	}
	/**
	 * Saves into a folder at the external storage root, creating the folder if it is absent. The
	 * file name is the current time in milliseconds plus .jpg, so repeated saves do not overwrite.
	 * A toast tells whether the picture was saved.
	 */
	private void save(Bitmap bmp) {
		// Nothing is written unless the external storage state is exactly MEDIA_MOUNTED.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = new File(Environment.getExternalStorageDirectory(), "晨光");
			if (!file.exists()) {
				// The result of mkdir is ignored. If the folder cannot be created, opening the
				// file below throws, and the catch shows the failure toast.
				file.mkdir();
			}
			try {
				FileOutputStream fos = new FileOutputStream(new File(file,System.currentTimeMillis()+".jpg"));
				// 100 is the highest JPEG quality, trading file size for no extra compression
				// loss.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				Utils.showCustomToast(context, "保存成功");
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showCustomToast(context, "保存失败");
			}
		}else {
			Utils.showCustomToast(context, "无法获取SDCard目录");
		}
		
	}
}
