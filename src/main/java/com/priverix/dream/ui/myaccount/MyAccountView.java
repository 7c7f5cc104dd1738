/*
 * Runs the account tab: a header with avatar and nickname, three money figures, a
 * withholding-authorization row and a set of entries that open other screens. The figures are
 * cached in three strings; getMyAccountData fills them from the user-center response, showFigures
 * copies them into the text views, and startProfit forwards them. While logged out, neither
 * request method reaches the network, and every click becomes a login prompt. The avatar flow
 * casts the context to MainActivity, so the view must be hosted there.
 */
package com.priverix.dream.ui.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.base.BaseLinearLayout;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.util.DialogUtil;
import com.priverix.dream.common.util.PhotoUtil;
import com.priverix.dream.common.widget.XCRoundImageView;
import com.priverix.dream.ui.CustomerPresenter;
import com.priverix.dream.ui.MainActivity;
import com.priverix.dream.ui.login.LoginActivity;
import com.priverix.dream.ui.myaccount.achievedreammoney.AchieveDreamMoneyActivity;
import com.priverix.dream.ui.myaccount.bankcard.BankCardActivity;
import com.priverix.dream.ui.myaccount.dealrecord.DealRecordActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.priverix.dream.ui.myaccount.msgcenter.MsgCenterActivity;
import com.priverix.dream.ui.myaccount.profit.ProfitActivity;
import com.priverix.dream.ui.myaccount.profit.TotalProfitActivity;
import com.priverix.dream.ui.myaccount.setting.SettingActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户页
 */
public class MyAccountView extends BaseLinearLayout implements View.OnClickListener {
	/** 头像，MainActivity上传成功后直接设置图片 */
	public XCRoundImageView iv_head;
	private TextView tv_nickname, tv_yesterday_shouyi, tv_leiji_shouyi, tv_total_zichan, tv_empower;
	private View linear_empower;

	/**
	 * The figures stay as the server's strings and default to 0.00, so neither the views nor
	 * ProfitActivity ever receive null.
	 */
	private String yesterday_shouyi = "0.00";// 昨日收益
	private String leiji_shouyi = "0.00";// 累计收益
	private String total_zichan = "0.00";// 总资产

	public MyAccountView(Context context, int layoutId) {
		super(context, layoutId);
		// initView must run first, because initEvent calls showFigures, which writes to the text
		// views that initView looked up.
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		iv_head = (XCRoundImageView) findViewById(R.id.iv_head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_yesterday_shouyi = (TextView) findViewById(R.id.tv_yesterday_shouyi);
		tv_leiji_shouyi = (TextView) findViewById(R.id.tv_leiji_shouyi);
		tv_total_zichan = (TextView) findViewById(R.id.tv_total_zichan);
		tv_empower = (TextView) findViewById(R.id.tv_empower);
		linear_empower = findViewById(R.id.linear_empower);
	}

	@Override
	protected void initEvent() {
		setTitle("我的账户");
		findViewById(R.id.iv_back).setVisibility(View.GONE);
		int[] ids = { R.id.iv_head, R.id.linear_info, R.id.tv_setting, R.id.linear_yesterday,
				R.id.linear_leiji, R.id.linear_total_zichan, R.id.linear_dream_money,
				R.id.linear_deal_record, R.id.linear_bank_card, R.id.linear_talent,
				R.id.linear_fans, R.id.linear_attention, R.id.linear_remind };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Shows the 0.00 defaults before any data arrives.
		showFigures();
	}

	/**
	 * 获取我的账户信息：头像、昵称、收益和资产
	 */
	public void getMyAccountData() {
		if (!mSession.isLogin()) {
			iv_head.setImageResource(R.drawable.account_icon_head);
			tv_nickname.setText("点击登录");
			// The cached figures are reset along with the views, so no amounts from an earlier
			// session stay on screen.
			yesterday_shouyi = leiji_shouyi = total_zichan = "0.00";
			showFigures();
			// Only this path hides the authorization row; getEmpowerStatus shows it again once it
			// learns the status.
			setGone(linear_empower);
			return;
		}
		QHttpClient.PostConnection(mContext, QUrl.userCenter, "", new QHttpClient.ConnectionHandler() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject json = (JSONObject) object;
					// Any status other than 1 leaves the page as it was, with no toast.
					if (json.getInt("status") == 1) {
						JSONObject data = json.getJSONObject("data");
						ImageLoader.getInstance().displayImage(data.getString("customer_avatar"), iv_head);
						tv_nickname.setText(data.getString("customer_name"));
						yesterday_shouyi = getFigure(data, "yesterday_shouyi");
						leiji_shouyi = getFigure(data, "leiji_shouyi");
						total_zichan = getFigure(data, "total_zichan");
						showFigures();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body is reported the same way as a network failure.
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
	 * 查询代扣授权状态（新浪托管账户）
	 */
	public void getEmpowerStatus() {
		if (!mSession.isLogin()) {
			return;
		}
		String identity_id = mSession.getbIdentity_id();
		StringBuilder param = new StringBuilder();
		param.append("service=query_withhold_authority");
		param.append("&identity_id=" + identity_id);
		param.append("&auth_type=ALL");
		param.append("&is_detail_disp=Y");
		param.append("&extend_param=test^true|notify_type^sync");
		// The key is an MD5 over the service name and each parameter value, in the same order as
		// the query, followed by a fixed signing string.
		param.append("&key=" + Utils.getMD5("query_withhold_authority" + identity_id
				+ "ALLYtest^true|notify_type^syncYOUR_SIGN_KEY"));
		CustomerPresenter.UserManage(mContext, QUrl.query_withhold_authority, param.toString(),
				new CustomerPresenter.MemberRequest() {

					@Override
					public void onSuccess(int code, String msg, String card, String url) {
						// Only Y or N changes the row; any other reply leaves its text and
						// visibility as they were.
						if ("Y".equals(msg)) {
							tv_empower.setText("已授权");
							tv_empower.setTextColor(0xFFff5e45);
							setVisible(linear_empower);
						} else if ("N".equals(msg)) {
							tv_empower.setText("未授权");
							tv_empower.setTextColor(0xFFa8a8a8);
							setVisible(linear_empower);
						}
					}

					@Override
					public void onFailure(int info) {
						// 账户信息请求已经提示过网络异常
					}
				});
	}

	private void showFigures() {
		tv_yesterday_shouyi.setText(yesterday_shouyi);
		tv_leiji_shouyi.setText(leiji_shouyi);
		tv_total_zichan.setText(total_zichan);
	}

	/**
	 * 读取一个金额，没有或为null时是0.00
	 */
	private String getFigure(JSONObject data, String key) throws JSONException {
		// JSONObject.getString turns a JSON null into the text "null", so that is checked as well
		// as a missing or empty key. For example, {"leiji_shouyi": null} gives 0.00, while "12.5"
		// is returned unchanged, not reformatted.
		if (!data.has(key) || "null".equals(data.getString(key)) || "".equals(data.getString(key))) {
			return "0.00";
		}
		return data.getString(key);
	}

	@Override
	public void onClick(View v) {
		// Until the user logs in, every entry, the avatar included, opens LoginActivity with
		// is_return set instead of its own screen.
		if (!mSession.isLogin()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("is_return", true);
			mContext.startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case R.id.iv_head:// 更换头像，拍照和相册的结果由MainActivity裁剪上传
			DialogUtil.showHeadImgDialog(mContext, new DialogUtil.OnSelectPictureListener() {
				@Override
				public void onPhotoing() {
					if (PhotoUtil.isSdcardExisting()) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full photo to the Uri that MainActivity provides;
						// this cast fails if the view sits in any other activity.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, ((MainActivity) mContext).getImageUri());
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
						((Activity) mContext).startActivityForResult(intent, 2000);
					} else {
						showCustomToast("请插入SD卡");
					}
				}

				@Override
				public void onNative() {
					// Picks from the shared image store; the result returns to the hosting
					// activity under request code 1000, and the camera's under 2000.
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					((Activity) mContext).startActivityForResult(intent, 1000);
				}
			});
			break;
		case R.id.linear_info:// 个人信息
			startActivity(StandardInfoActivity.class);
			break;
		case R.id.tv_setting:// 设置
			startActivity(SettingActivity.class);
			break;
		case R.id.linear_yesterday:// 昨日收益
			startProfit(false);
			break;
		case R.id.linear_leiji:// 累计收益
			startProfit(true);
			break;
		case R.id.linear_total_zichan:// 总资产
			startActivity(TotalProfitActivity.class);
			break;
		case R.id.linear_dream_money:// 我的圆梦金
			startActivity(AchieveDreamMoneyActivity.class);
			break;
		case R.id.linear_deal_record:// 交易记录
			startActivity(DealRecordActivity.class);
			break;
		case R.id.linear_bank_card:// 我的银行卡
			startActivity(BankCardActivity.class);
			break;
		case R.id.linear_talent:// 我的才艺
			Intent talent = new Intent(mContext, ShowTalentActivity.class);
			talent.putExtra("is_show_talent", true);
			mContext.startActivity(talent);
			break;
		case R.id.linear_fans:// 我的粉丝
			startFansAndAttention(1);
			break;
		case R.id.linear_attention:// 我的关注
			startFansAndAttention(2);
			break;
		case R.id.linear_remind:// 消息提醒
			startActivity(MsgCenterActivity.class);
			break;
		default:
			break;
		}
	}

	private void startProfit(boolean isTotal) {
		Intent intent = new Intent(mContext, ProfitActivity.class);
		// isTotal selects the cumulative view when true and yesterday's when false; all three
		// cached figures go along, so the next screen starts from what this one showed.
		intent.putExtra("isTotal", isTotal);
		intent.putExtra("yesterday_shouyi", yesterday_shouyi);
		intent.putExtra("leiji_shouyi", leiji_shouyi);
		intent.putExtra("total_zichan", total_zichan);
		mContext.startActivity(intent);
	}

	private void startFansAndAttention(int flag) {
		Intent intent = new Intent(mContext, FansAndAttentionActivity.class);
		intent.putExtra("flag", flag);
		// p_uid is the logged-in user's own uid, so the list opened is this user's fans or
		// follows.
		intent.putExtra("p_uid", mSession.getUid());
		mContext.startActivity(intent);
	}
}
