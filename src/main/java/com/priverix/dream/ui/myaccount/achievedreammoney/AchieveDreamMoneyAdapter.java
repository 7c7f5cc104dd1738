/*
 * Renders repayment rows for a list it shares with the activity and handles select-all. `getView`
 * binds each `AchieveDreamMoneyInfo`'s number, amount, date, status text and late fee, with
 * colours chosen by status. `setAllCheck` sets every item's `isChecked`, reports totals through
 * `RefreshListener`, and redraws.
 */
package com.priverix.dream.ui.myaccount.achievedreammoney;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class AchieveDreamMoneyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AchieveDreamMoneyInfo> list;
	
	List<Double> moneyList ;
	
	int daiyuanNum = 0 ;
	double daiyuanMoney = 0 ;
	
	/**
	 * Payable totals computed by the caller, reported as-is when everything is selected.
	 */
	double allDaiyuanMoney ;
	int allDaiyuanNum ;
	RefreshListener listener ;

	public AchieveDreamMoneyAdapter(Context mContext,
			List<AchieveDreamMoneyInfo> list, double allDaiyuanMoney, int allDaiyuanNum, RefreshListener listener) {
		inflater = LayoutInflater.from(mContext);
		moneyList = new ArrayList<Double>() ;
		// The caller's list is stored by reference, so changes made either here or in the activity
		// are seen by both.
		this.list = list;
		this.allDaiyuanMoney = allDaiyuanMoney ;
		this.allDaiyuanNum = allDaiyuanNum ;
		this.listener = listener ;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AchieveDreamMoneyInfo info = list.get(position);
		// Recycled rows keep the previous binding, so every text, colour and visibility below is
		// set on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_achieve_dream_money,
					null);
		}
		final TextView tv_num = Utils.getAdapterView(convertView, R.id.tv_num) ;
		final TextView tv_num_unchecked = Utils.getAdapterView(convertView, R.id.tv_num_unchecked) ;
		TextView tv_money = Utils.getAdapterView(convertView, R.id.tv_money) ;
		TextView tv_date = Utils.getAdapterView(convertView, R.id.tv_date) ;
		TextView tv_status = Utils.getAdapterView(convertView, R.id.tv_status) ;
		TextView tv_zhinajin = Utils.getAdapterView(convertView, R.id.tv_zhinajin) ;
		
		tv_num.setText(info.list_no+"") ;
		tv_num.setVisibility(View.GONE) ;
		
		tv_num_unchecked.setText(info.list_no+"") ;
		tv_num_unchecked.setVisibility(View.VISIBLE) ;
		
		tv_money.setText(Utils.getPrice2(info.sum) + "元") ;
		tv_date.setText(info.date) ;
		tv_status.setText(info.text) ;
		// The status colour is reset to grey before branching, because the overdue branch turns it
		// red on recycled rows.
		tv_status.setTextColor(0xFFa8a8a8) ;
		tv_zhinajin.setVisibility(View.GONE) ;
		// Status 0 shows a dark amount and status 1 a yellow amount. Any other status shows a red
		// status and the late-fee line.
		if (info.status == 0) {
			tv_money.setTextColor(0xFF3F3F3F) ;
		}else if (info.status == 1) {
			tv_money.setTextColor(0xFFEEBE24) ;
		}else {
			tv_status.setTextColor(Color.parseColor("#ff5e45")) ;
			tv_zhinajin.setText("(滞纳金" + info.zhinajin + "元)") ;
			tv_zhinajin.setVisibility(View.VISIBLE) ;
		}
		
		
		return convertView;

	}

	/**
	 * This also empties the activity's list, and it does not call `notifyDataSetChanged`.
	 */
	public void clear() {
		list.clear();
	}
	
	public interface RefreshListener{
		/**
		 * Receives the checked amount and the checked count.
		 */
		public void check(double daiyuanMoney, int num) ;
	}
	
	public void setAllCheck(boolean is_check) {
		if (is_check) {
			for (int i = 0; i < list.size(); i ++) {
				list.get(i).isChecked = true ;
			}
			// Reports the precomputed status-0 totals rather than summing items, although every
			// item, whatever its status, is flagged as checked.
			listener.check(allDaiyuanMoney, allDaiyuanNum) ;
		}else {
			for (int i = 0; i < list.size(); i ++) {
				list.get(i).isChecked = false ;
			}
			listener.check(0, 0) ;
		}
		notifyDataSetChanged() ;
	}
	
}
