package com.priverix.dream.ui.myaccount.bankcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡列表
 */
public class BankCardAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BankCardInfo> list = new ArrayList<BankCardInfo>();

	public BankCardAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 显示这些卡，替换原来的（每次刷新都会传入重新加载的整个列表）
	 */
	public void add(List<BankCardInfo> list) {
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BankCardInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankCardInfo info = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bank_card, null);
		}
		ImageView iv_bank_logo = Utils.getAdapterView(convertView, R.id.iv_bank_logo);
		TextView tv_bank_name = Utils.getAdapterView(convertView, R.id.tv_bank_name);
		TextView tv_card_type = Utils.getAdapterView(convertView, R.id.tv_card_type);
		TextView tv_bank_card_num = Utils.getAdapterView(convertView, R.id.tv_bank_card_num);

		ImageLoader.getInstance().displayImage(info.picurl, iv_bank_logo);
		tv_bank_name.setText(info.bank_name);
		tv_card_type.setText(info.card_type);
		// 只显示卡号后四位
		String card = info.card == null ? "" : info.card;
		tv_bank_card_num.setText("**** **** **** "
				+ (card.length() > 4 ? card.substring(card.length() - 4) : card));
		return convertView;
	}
}
