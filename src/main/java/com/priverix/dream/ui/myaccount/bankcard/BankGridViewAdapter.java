/*
 * Shows the banks to choose from as logo-and-name cells, always drawn from a list this adapter
 * owns.
 */
package com.priverix.dream.ui.myaccount.bankcard;

import android.content.Context;

import com.solvidor.dream.R;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行的网格
 */
public class BankGridViewAdapter extends CommonAdapter<BankGridViewInfo> {
	private List<BankGridViewInfo> list;

	public BankGridViewAdapter(Context context, List<BankGridViewInfo> list) {
		// A list cannot be created before the super call, so the private constructor receives a
		// fresh one, hands it to the base adapter and copies the caller's banks into it.
		this(context, new ArrayList<BankGridViewInfo>(), list);
	}

	private BankGridViewAdapter(Context context, List<BankGridViewInfo> own, List<BankGridViewInfo> list) {
		super(context, own, R.layout.item_bank_grid);
		this.list = own;
		if (list != null) {
			own.addAll(list);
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
	protected void showView(ViewHolder holder, BankGridViewInfo info) {
		holder.displayImage(R.id.iv_bank_logo, info.getBank_img_url());
		holder.setText(R.id.tv_bank_name, info.getBank_name());
	}
}
