/*
 * Walks the user through three setup checks in order: pay password, bank card, then authorised
 * deduction. Each check with its flag false asks in a choose dialog, and confirming moves on to
 * the next check. The flags start false, so opening the screen shows the first prompt. RESULT_OK
 * from request 0 resumes the chain at the bank card check and from request 1 at the deduction
 * check. When the deduction flag is true, a success toast ends the chain.
 */
package com.priverix.dream.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.util.DialogUtil;

@SuppressLint("SetJavaScriptEnabled")
public class TestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		initView();
		initEvent();
		query_is_set_pay_password();
	}
	/**
	 * The three flags gate each step; with all true, query_is_set_pay_password goes straight to
	 * the success toast.
	 */
	boolean is_set_pay_password=false,is_set_bank=false,is_mengke=false;
	@Override
	protected void initView() {

	}

	@Override
	protected void initEvent() {

	}
	
	private void query_is_set_pay_password(){
		if(is_set_pay_password){
			query_bank_card();
		}else {
			// Declining leaves the chain stopped at this step; only the confirm button continues
			// to query_bank_card.
			DialogUtil.showChooseDialog(mContext, "您还没有设置支付密码，是否前往设置", "等等再说", "好的", new DialogUtil.OnAlertListener() {
				
				@Override
				public void onAlert() {
					query_bank_card();
				}
			});
		}
	}
	
	private void query_bank_card(){
		if(is_set_bank){
			query_daikou();
		}else {
			DialogUtil.showChooseDialog(mContext, "您还没有设置银行卡，是否前往设置", "等等再说", "好的", new DialogUtil.OnAlertListener() {
				
				@Override
				public void onAlert() {
					query_daikou();
				}
			});
		}
	}
	
	private void query_daikou(){
		if(is_mengke){
			showCustomToast("设置成功");
		}else {
			// This is the last step, and its confirm handler does nothing, so the chain ends here.
			showChooseDialog();
		}
	}
	
	private void showChooseDialog(){
		DialogUtil.showChooseDialog(mContext, "您还没有设置授权代扣，是否前往设置", "等等再说", "好的", new DialogUtil.OnAlertListener() {
			
			@Override
			public void onAlert() {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, and request codes other than 0 and 1, leave the chain
		// where it stopped.
		if(resultCode==RESULT_OK){
		switch (requestCode) {
		case 0:
			query_bank_card();
			break;
		case 1:
			query_daikou();
			break;
		}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
