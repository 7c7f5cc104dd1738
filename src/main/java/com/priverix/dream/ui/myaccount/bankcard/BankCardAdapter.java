/*
 * Shows bank cards, each with logo, bank name, card type and a masked number, from a list that the
 * base adapter shares with this class.
 */
package com.priverix.dream.ui.myaccount.bankcard;

import android.content.Context;

import com.solvidor.dream.R;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡列表
 */
public class BankCardAdapter extends CommonAdapter<BankCardInfo> {
	private List<BankCardInfo> list;

	public BankCardAdapter(Context context) {
		this(context, new ArrayList<BankCardInfo>());
	}

	private BankCardAdapter(Context context, List<BankCardInfo> list) {
		super(context, list, R.layout.item_bank_card);
		this.list = list;
	}

	/**
	 * 显示这些卡，替换原来的（每次刷新都会传入重新加载的整个列表）
	 */
	public void add(List<BankCardInfo> list) {
		this.list.clear();
		// A null list leaves the display empty.
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	protected void showView(ViewHolder holder, BankCardInfo info) {
		holder.displayImage(R.id.iv_bank_logo, info.picurl);
		holder.setText(R.id.tv_bank_name, info.bank_name);
		holder.setText(R.id.tv_card_type, info.card_type);
		// 只显示卡号后四位
		String card = info.card == null ? "" : info.card;
		// For example, card 6222021234567890 shows as **** **** **** 7890. A card of four or fewer
		// characters is shown whole after the mask, and a null card as the mask alone.
		holder.setText(R.id.tv_bank_card_num, "**** **** **** "
				+ (card.length() > 4 ? card.substring(card.length() - 4) : card));
	}
}
