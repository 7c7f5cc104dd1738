/*
 * Shows one card from the extras that BankCardActivity sets: the logo through ImageLoader, the
 * bank name, a masked card number and the holder's name. initEvent reveals the right title button.
 * right handles that button by asking for confirmation before closing the screen.
 */
package com.priverix.dream.ui.myaccount.bankcard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.util.DialogUtil;

public class BankCardDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_detail);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("picurl"),
				(ImageView) findViewById(R.id.iv_bank_logo));
		((TextView) findViewById(R.id.tv_bank_name)).setText(getIntent()
				.getStringExtra("bank_name"));
		((TextView) findViewById(R.id.tv_bank_card_num)).setText("**** **** **** "
				+ getIntent()
						.getStringExtra("card")
						.substring(getIntent().getStringExtra("card").length() - 4,
								getIntent().getStringExtra("card").length()));
		((TextView) findViewById(R.id.tv_people)).setText("持卡人："
				+ getIntent().getStringExtra("bank_username"));
	}

	@Override
	protected void initEvent() {
		setTitle("银行卡详情");
		findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
	}

	/**
	 * Takes a View so it fits the click-handler signature for the title button made visible in
	 * initEvent.
	 */
	public void right(View v) {
		DialogUtil.showChooseDialog(mContext, "确定删除？", "取消", "确定",
				new DialogUtil.OnAlertListener() {
					@Override
					public void onAlert() {
						showCustomToast("删除成功");
						finish();
					}
				});
	}
}
