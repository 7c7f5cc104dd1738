/*
 * Lists profit records, each with a date, the formatted income and a bar whose length shows where
 * the income falls between a minimum and maximum that the caller supplies with the records.
 */
package com.priverix.dream.ui.myaccount.profit;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solvidor.dream.R;
import com.priverix.dream.common.CommonAdapter;
import com.priverix.dream.common.Utils;
import com.priverix.dream.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益记录：每行一个日期、收益和一根按最小值到最大值比例画出的横条
 */
public class ProfitRecordAdapter extends CommonAdapter<Profit> {
	/** 最小的收益也画出的长度比例 */
	private static final float MIN_RATE = 0.1f;

	private List<Profit> list;
	private double max;
	private double min;

	public ProfitRecordAdapter(Context context) {
		this(context, new ArrayList<Profit>());
	}

	private ProfitRecordAdapter(Context context, List<Profit> list) {
		super(context, list, R.layout.item_profit_record);
		this.list = list;
	}

	/**
	 * 设置收益记录和横条的刻度范围
	 */
	public void setInfo(ArrayList<Profit> list, double max, double min) {
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
		this.max = max;
		this.min = min;
		notifyDataSetChanged();
	}

	@Override
	protected void showView(ViewHolder holder, Profit profit) {
		holder.setText(R.id.tv_date, profit.date);
		holder.setText(R.id.tv_income, Utils.getPrice2(profit.income));

		float rate = getRate(profit.income);
		View view_bar = holder.getView(R.id.view_bar);
		LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
		// The bar and the space after it share the row through layout weights that add up to 1, so
		// the bar takes a rate-sized share of the width.
		barParams.weight = rate;
		view_bar.setLayoutParams(barParams);
		View view_bar_rest = holder.getView(R.id.view_bar_rest);
		LinearLayout.LayoutParams restParams = (LinearLayout.LayoutParams) view_bar_rest.getLayoutParams();
		restParams.weight = 1 - rate;
		view_bar_rest.setLayoutParams(restParams);
	}

	/**
	 * 收益在最小值和最大值之间的位置，换算成横条长度（MIN_RATE 到 1）
	 */
	private float getRate(double income) {
		// A single record or all-equal values leave no range, so every bar is drawn full instead
		// of dividing by zero.
		if (max <= min) {
			return 1;
		}
		double r = (income - min) / (max - min);
		if (r < 0) {
			r = 0;
		} else if (r > 1) {
			r = 1;
		}
		// Values outside min..max are clamped. For example, with min 0, max 10 and income 5: r =
		// 0.5 and rate = 0.1 + 0.9 × 0.5 = 0.55, while the smallest income still gets 0.1.
		return (float) (MIN_RATE + (1 - MIN_RATE) * r);
	}
}
