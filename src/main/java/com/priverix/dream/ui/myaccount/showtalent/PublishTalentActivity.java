/*
 * Publish screen for a talent post: the user types text and picks up to nine images, which are
 * shown in a grid through PublishTalentAdapter. The adapter works on the same imglist object as
 * this activity. Tapping the right title button runs right(). With no images it posts the text
 * alone. With images, upload() sends them one at a time, collects the names the server returns,
 * and then posts those names with the text. A null entry at the end of imglist stands for the
 * add-picture cell and is never uploaded, and a successful post closes the activity.
 */
package com.priverix.dream.ui.myaccount.showtalent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布才艺
 */
public class PublishTalentActivity extends BaseActivity { 
	
	PublishTalentAdapter adapter;
	
	private EditText et_content;
	
	/**
	 * Cap on grid entries; the add-picture null is appended only while the list has fewer entries
	 * than this.
	 */
	int limit_imgsize = 9;
	
	/**
	 * Names returned by the server for uploaded images, each followed by a comma, e.g. "a,b,".
	 */
	String names = "";
	String content = "";
	
	/** 图片个数 */
	int valuableSize;
	/**
	 * Position in imglist of the next image to upload; upload() advances it only after a
	 * successful upload.
	 */
	int index = 0;
	
	/** 图片列表 */
	public ArrayList<String> imglist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_publish_talent);
	    
	    initView();
	    initEvent();
	}
	
	@Override
	protected void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		gridview = (MyGridView) findViewById(R.id.gridview);
	}	
	
	@Override
	protected void initEvent() {		
		
		setTitle("添加标题");
		
		findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tv_right)).setText("发布");		
		
		// Starts with just the add-picture slot, so the grid shows one add cell.
		imglist = new ArrayList<String>();
		imglist.add(null);
		adapter = new PublishTalentAdapter(this, imglist);
		gridview.setAdapter(adapter);
	}
	
	public MyGridView gridview;
	
	/**
	 * Uploads imglist[index]; on success it appends the returned name and calls itself for the
	 * next index, and once index equals valuableSize it posts type=add with the names and text. A
	 * failed or rejected upload stops the chain without posting. Example: with two images, uploads
	 * run for index 0 and 1, then the final post sends img_url "a,b".
	 */
	private void upload() {
		if(index < valuableSize) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "upload_img_talent");
			ArrayList<String> files = new ArrayList<String>();
			files.add(imglist.get(index));
			showLoadingDialog("请稍候...");
			QHttpClient.uploadHeaderFile(mContext, QUrl.talent, files, params, "img", new QHttpClient.ConnectionHandler() {
				@Override
				public void onSuccess(Object object) {
					try {
						JSONObject jObject = (JSONObject)object;
						if(jObject.getInt("status") == 1) {
							names += jObject.getString("content")+",";
							index++;
							upload();
						}
						else {
							showCustomToast(jObject.getString("info"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure();
					}
					dismissLoadingDialog();
				}
				
				@Override
				public void onFailure() {
					dismissLoadingDialog();
					showCustomToast("网络异常，请稍候再试");
				}
				});
		}
		else if(index == valuableSize) {
			showLoadingDialog("请稍候...");
			QHttpClient.PostConnection(mContext,
					QUrl.talent,
					"type=add&img_url=" + names.substring(0, names.length()-1) + "&content=" + Utils.encode(et_content.getText().toString().trim()),
					new QHttpClient.ConnectionHandler() {
						@Override
						public void onSuccess(Object object) {
							try {
								JSONObject jObject = (JSONObject) object;
								if (jObject.getInt("status") == 1) {
									showCustomToast("发布成功");
									dismissLoadingDialog();
									PublishTalentActivity.this.finish();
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
	}
	
	public void right(View view) {
		// Reset so that pressing publish again after a failure restarts from the first image
		// instead of appending to old names.
		names = "";
		index = 0;
		content = et_content.getText().toString().trim();
		// A size of one means only the add slot is present, i.e. no images were picked.
		if(content.equals("") && imglist.size() == 1)
			showCustomToast("发布才艺不能为空哦");
		else {
			if(imglist.size() > 1) {
				// the trailing null entry is the "add picture" slot, not an image
				valuableSize = imglist.get(imglist.size() - 1) != null ? imglist.size() : imglist.size() - 1;
				showLoadingDialog("请稍候...");
				upload();
			}
			else {
				showLoadingDialog("请稍候...");
				// No images were picked, so the post carries only the text and no img_url field.
				QHttpClient.PostConnection(mContext,
						QUrl.talent,
						"type=add" + "&content=" + Utils.encode(et_content.getText().toString().trim()),
						new QHttpClient.ConnectionHandler() {
							@Override
							public void onSuccess(Object object) {
								try {
									JSONObject jObject = (JSONObject) object;
									if (jObject.getInt("status") == 1) {
										showCustomToast("发布成功");
										dismissLoadingDialog();
										PublishTalentActivity.this.finish();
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
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(resultCode == RESULT_OK) {
	    	switch (requestCode) {
			// Request code 4 comes from the adapter's add cell. The trailing null slot is removed
			// first so picked paths follow the existing images, then re-added only while the list
			// is below the cap; e.g. two images plus the slot, with seven picked, gives nine
			// entries and no slot. A new adapter is then set over the same list.
			case 4:
				imglist.remove(imglist.size()-1);
				for (String uri : data.getStringArrayListExtra("list")) {
					imglist.add(uri);
				}
				if(imglist.size() < limit_imgsize) {
					imglist.add(null);
				}
				adapter = new PublishTalentAdapter(PublishTalentActivity.this, imglist);
				gridview.setAdapter(adapter);
				break;
			}
	    }
	}	
}
