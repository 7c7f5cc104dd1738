/*
 * Shows the signed-in user's profile (avatar, nickname, gender, phone, introduction and real-name
 * status) and lets each row start an edit. Every onResume posts to the user-center endpoint, fills
 * the views, then chains a second post that checks verification. Nickname, phone, introduction and
 * verification edits run in child screens under request code 100, and result code 100 or 200
 * reloads the profile. Gender is posted directly from a dialog. The avatar goes from camera (2000)
 * or gallery (1000) to the system crop (3000), then is shrunk into the shared file from
 * getImageUri and uploaded.
 */
package com.priverix.dream.ui.myaccount;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.util.DialogUtil;
import com.priverix.dream.common.util.PhotoUtil;
import com.priverix.dream.common.widget.XCRoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息
 */
public class StandardInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private XCRoundImageView iv_head;
	private TextView tv_nickname, tv_sex, tv_phone, tv_self_introduce, tv_auth;
	private String customer_name;// 用户昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standard_info);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		iv_head = (XCRoundImageView) findViewById(R.id.iv_head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_self_introduce = (TextView) findViewById(R.id.tv_self_introduce);
		tv_auth = (TextView) findViewById(R.id.tv_auth);
	}

	@Override
	protected void initEvent() {
		setTitle("个人信息");
		findViewById(R.id.linear_head).setOnClickListener(this);
		findViewById(R.id.linear_nickname).setOnClickListener(this);
		findViewById(R.id.linear_sex).setOnClickListener(this);
		findViewById(R.id.linear_phone).setOnClickListener(this);
		findViewById(R.id.linear_self_introduce).setOnClickListener(this);
		findViewById(R.id.linear_auth).setOnClickListener(this);
	}

	/**
	 * Both outer callbacks dismiss the loading dialog, and a JSONException is routed to onFailure
	 * so the dialog still closes. A status other than 1 leaves the views unchanged and shows no
	 * message.
	 */
	private void getData() {
		showLoadingDialog("请稍候...");
		QHttpClient.PostConnection(mContext, QUrl.userCenter, "", new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				dismissLoadingDialog();
				try {
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.getInt("status") == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						ImageLoader.getInstance().displayImage(
								data.getString("customer_avatar"), iv_head);// 头像
						customer_name = data.getString("customer_name");
						tv_nickname.setText(customer_name);//昵称
						tv_sex.setText(data.getString("customer_gender"));//性别
						// A stored, non-empty phone number locks the row, greys the text and hides
						// the arrow. Otherwise the row stays clickable and shows "未设置" in red, so
						// a number can only be set once from here.
						if (data.has("tel") && !data.getString("tel").equals("")) {
							findViewById(R.id.linear_phone).setClickable(false);
							tv_phone.setText(data.getString("tel"));
							tv_phone.setTextColor(0xFFa8a8a8);
							findViewById(R.id.iv_right).setVisibility(View.GONE);// 有手机号
							// ,不显示右箭头
						} else {
							findViewById(R.id.linear_phone).setClickable(true);
							tv_phone.setText("未设置");
							tv_phone.setTextColor(0xFFff5e45);
							findViewById(R.id.iv_right).setVisibility(View.VISIBLE);// 无手机号
						}
						tv_self_introduce.setText(data.getString("introduction"));//个人简介
						
						//验证是否实名认证
						QHttpClient.PostConnection(mContext, QUrl.personverify, "type=check", new QHttpClient.ConnectionHandler() {
							
							@Override
							public void onSuccess(Object object) {
								try {
									JSONObject jsonObject = (JSONObject)object;
									if (jsonObject.getInt("status") == 1) {//已实名认证
										tv_auth.setText("已认证");
										tv_auth.setTextColor(0xFFff5e45);
									}else {
										tv_auth.setText("未认证");
										tv_auth.setTextColor(0xFFa8a8a8);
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

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the foreground, so edits made in child
		// activities show up even without a result code.
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_head:// 设置头像
			DialogUtil.showHeadImgDialog(mContext,
					new DialogUtil.OnSelectPictureListener() {
						@Override
						public void onPhotoing() {
							// 检查sd卡是否存在
							if (PhotoUtil.isSdcardExisting()) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										getImageUri());
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 0);
								startActivityForResult(intent, 2000);
							} else {
								showCustomToast("请插入SD卡");
							}
						}

						@Override
						public void onNative() {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, 1000);
						}
					});
			break;
		case R.id.linear_nickname:// 设置昵称
			// The "flag" extra selects which field the shared editor edits: 1 nickname, 2 phone, 3
			// introduction. All three use request code 100.
			Intent editNickname = new Intent(mContext,EditNicknameOrSelfIntroduceActivity.class);
			editNickname.putExtra("nickname",tv_nickname.getText().toString().trim());
			editNickname.putExtra("flag", 1);
			startActivityForResult(editNickname, 100);
			break;
		case R.id.linear_sex:// 设置性别
			DialogUtil.showSexDialog(mContext, new DialogUtil.OnSexListener() {

				@Override
				public void onSex(final String sex) {
					// The chosen value is concatenated into the form body as is. On status 1 the
					// label takes the "gender" value echoed by the server, not the local choice.
					QHttpClient.PostConnection(mContext,QUrl.edituserinfo_res,"type=gender&value=" + sex, 
							new QHttpClient.ConnectionHandler() {
								@Override
								public void onSuccess(Object object) {
									try {
										JSONObject jsonObject = (JSONObject) object;
										if (jsonObject.getInt("status") == 1) {
											showCustomToast(jsonObject.getString("info"));
											tv_sex.setText(jsonObject.getString("gender"));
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
			break;
		case R.id.linear_phone:// 设置手机号
			Intent editPhone = new Intent(mContext,EditNicknameOrSelfIntroduceActivity.class);
			editPhone.putExtra("flag", 2);
			startActivityForResult(editPhone, 100);
			break;
		case R.id.linear_self_introduce:// 设置个人简介
			Intent editIntroduce = new Intent(mContext,EditNicknameOrSelfIntroduceActivity.class);
			editIntroduce.putExtra("self_introduce",tv_self_introduce.getText().toString().trim());
			editIntroduce.putExtra("flag", 3);
			startActivityForResult(editIntroduce, 100);
			break;
		case R.id.linear_auth:// 认证
			Intent auth = new Intent(mContext,RealNameAuthActivity.class);
			// The choice depends on the label text set by getData. A verified user opens the
			// screen without expecting a result, so only the unverified path can trigger the
			// result-code reload.
			if (tv_auth.getText().toString().trim().equals("已认证")) {
				startActivity(auth);
			}else {
				startActivityForResult(auth, 100);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			switch (resultCode) {
			case 100:// 绑定成功
				// The framework also calls onResume when this screen returns, so this explicit
				// call makes getData run a second time.
				onResume();
				break;
			case 200:// 实名认证
				onResume();
				break;
			default:
				break;
			}
			break;
		case 1000:// 相册选择图片
			if (resultCode == RESULT_OK) {
				// The gallery result carries the picked image's URI, and that URI goes straight to
				// the cropper.
				resizeImage(data.getData());
			}
			break;
		case 2000:
			if (resultCode == RESULT_OK) {
				if (PhotoUtil.isSdcardExisting()) {
					// The camera result is not read for a URI. The crop input is the fixed file
					// the capture was told to write.
					resizeImage(getImageUri());
				} else {
					showCustomToast("未找到存储卡，无法存储照片");
				}
			}
			break;
		case 3000: // 截图
			if (resultCode == RESULT_OK) {
				// Without data there are no crop extras to read, so nothing is uploaded.
				if (data == null) {
					return;
				} else {
					showResizeImage(data);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only one folder level is created under the external storage root. The same head.png path
	 * serves as capture output, crop input and upload file, so each new avatar overwrites the
	 * previous one.
	 */
	private Uri getImageUri() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/梦舍");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return Uri.fromFile(new File(dir, "head.png"));
	}

	/**
	 * 调用系统的裁剪
	 * 
	 * @param uri
	 */
	private void resizeImage(Uri uri) {
		// Requests a square 1:1 crop scaled to 150×150. Because "return-data" is true, the cropped
		// bitmap comes back in the result extras under "data", which is why showResizeImage reads
		// the extras instead of a file.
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

	private void showResizeImage(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The upload below sends the file at the same path passed to toSmall, so this call has
			// to finish before the path is read.
			photo = PhotoUtil.toSmall(photo, getImageUri().getPath());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "avatar");
			ArrayList<String> files = new ArrayList<String>();
			files.add(getImageUri().getPath());
			// Multipart upload with form field type=avatar and the file under part name "avatar".
			// On status 1 the avatar URL returned by the server replaces the local preview.
			QHttpClient.uploadHeaderFile(mContext,QUrl.edituserinfo_res, files, params, "avatar", new QHttpClient.ConnectionHandler() {
						@Override
						public void onSuccess(Object object) {
							try {
								JSONObject jsonObject = (JSONObject) object;
								if (jsonObject.getInt("status") == 1) {
									showCustomToast(jsonObject.getString("info"));
									ImageLoader.getInstance().displayImage(
											jsonObject.getString("customer_avatar"),
											iv_head);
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
			// Shows the cropped bitmap right away, before the upload replies, so the avatar stays
			// changed locally even when the upload fails.
			iv_head.setImageBitmap(photo);
		}
	}
}
