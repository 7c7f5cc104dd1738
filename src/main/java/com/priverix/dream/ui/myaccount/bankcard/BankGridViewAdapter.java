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
 * 选择银行的网格
 */
public class BankGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BankGridViewInfo> list = new ArrayList<BankGridViewInfo>();

	public BankGridViewAdapter(Context context, List<BankGridViewInfo> list) {
		inflater = LayoutInflater.from(context);
		if (list != null) {
			this.list.addAll(list);
		}
	}

	/**
	 * 换成新的银行列表（复制一份，调用者之后清空自己的列表也不影响）
	 */
	public void resetList(List<BankGridViewInfo> list) {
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
	public BankGridViewInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankGridViewInfo info = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bank_grid, null);
		}
		ImageView iv_bank_logo = Utils.getAdapterView(convertView, R.id.iv_bank_logo);
		TextView tv_bank_name = Utils.getAdapterView(convertView, R.id.tv_bank_name);
		ImageLoader.getInstance().displayImage(info.getBank_img_url(), iv_bank_logo);
		tv_bank_name.setText(info.getBank_name());
		return convertView;
	}
}
