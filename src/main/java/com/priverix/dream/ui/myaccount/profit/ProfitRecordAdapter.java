package com.priverix.dream.ui.myaccount.profit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益记录：每行一个日期、收益和一根按最小值到最大值比例画出的横条
 */
public class ProfitRecordAdapter extends BaseAdapter {
	/** 最小的收益也画出的长度比例 */
	private static final float MIN_RATE = 0.1f;

	private LayoutInflater inflater;
	private List<Profit> list = new ArrayList<Profit>();
	private double max;
	private double min;

	public ProfitRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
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
	public int getCount() {
		return list.size();
	}

	@Override
	public Profit getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Profit profit = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_profit_record, null);
		}
		TextView tv_date = Utils.getAdapterView(convertView, R.id.tv_date);
		TextView tv_income = Utils.getAdapterView(convertView, R.id.tv_income);
		View view_bar = Utils.getAdapterView(convertView, R.id.view_bar);
		View view_bar_rest = Utils.getAdapterView(convertView, R.id.view_bar_rest);

		tv_date.setText(profit.date);
		tv_income.setText(Utils.getPrice2(profit.income));

		float rate = getRate(profit.income);
		LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) view_bar.getLayoutParams();
		barParams.weight = rate;
		view_bar.setLayoutParams(barParams);
		LinearLayout.LayoutParams restParams = (LinearLayout.LayoutParams) view_bar_rest.getLayoutParams();
		restParams.weight = 1 - rate;
		view_bar_rest.setLayoutParams(restParams);
		return convertView;
	}

	/**
	 * 收益在最小值和最大值之间的位置，换算成横条长度（MIN_RATE 到 1）
	 */
	private float getRate(double income) {
		if (max <= min) {
			return 1;
		}
		double r = (income - min) / (max - min);
		if (r < 0) {
			r = 0;
		} else if (r > 1) {
			r = 1;
		}
		return (float) (MIN_RATE + (1 - MIN_RATE) * r);
	}
}
