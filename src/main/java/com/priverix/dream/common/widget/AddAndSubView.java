/*
 * Compound view with minus and plus buttons around an editable amount, kept between
 * Constants.lowPrice and Constants.highPrice in steps of Constants.step. The buttons change num
 * and notify the listener at once. Typed text is clamped right away when it is above the maximum;
 * when it is in range, a runnable checks the step 1.5 seconds after typing stops. isAddAndSub is
 * raised while the code sets the text itself, so the text watcher does not schedule a check for
 * those changes. The watcher is attached only by setBasic; without that call, typed text never
 * updates num.
 */
package com.priverix.dream.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvidor.dream.R;
import com.priverix.dream.base.Constants;
import com.priverix.dream.common.Utils;

public class AddAndSubView extends LinearLayout {
	LinearLayout ll_root;
	private ImageView iv_add, iv_sub;
	private EditText tv_num;
	private Context context;
	/**
	 * Last accepted amount. The buttons step from this value rather than from the text, so typed
	 * text that has not been checked yet is ignored by them.
	 */
	private int num;
	private OnNumChangeListener listener;
	private View view_add_and_sub;
	
	
	
	public AddAndSubView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AddAndSubView(Context context, int num) {
		super(context);
		this.context = context;
		this.num = num;
		init();
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	// 初始化基本投资金额
	public  void setBasic(){
		num = Constants.lowPrice;
		tv_num.setText(num + "");
		tv_num.setSelection(tv_num.getText().toString().length());
		
		
		tv_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field resets num to the lowest amount but reports 0 to the listener; a
				// typed amount below lowPrice matches neither branch, so nothing happens.
				if(s.length()>0){
				int tmp = Integer.parseInt(tv_num.getText().toString().trim());
				
				if (tmp > Constants.highPrice) {
					isAddAndSub = true;
					num = Constants.highPrice;
					tv_num.setText(num + "");
					isAddAndSub = false;
					Utils.showCustomToast(context, "投资金额要介于"
							+ Constants.lowPrice + "-" + Constants.highPrice
							+ "之间");
					if (listener != null) {
					listener.onNumChange(AddAndSubView.this, num);
				   }
				} else  if (tmp<=Constants.highPrice &&tmp>=Constants.lowPrice) {
						if(!isAddAndSub){
							// 输入停止1.5秒后再校验
							handler.removeCallbacks(runnable);
							handler.postDelayed(runnable, 1500);
						}
					tv_num.setSelection(tv_num.getText().toString().length());
		
				}
			 }else {
				num = Constants.lowPrice;
				 if (listener != null) {
						listener.onNumChange(AddAndSubView.this, 0);
				 }
			  }
				
			}
		});
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Empty text reports 0 and leaves num unchanged.
			if(!"".equals(tv_num.getText().toString().trim())&& tv_num.getText().toString().trim()!=null){
				int tmp = Integer.parseInt(tv_num.getText().toString().trim());
				 // For example, with a step of 100, an amount of 250 fails this check and becomes 200.
				 if(tmp%Constants.step!=0){
					 isAddAndSub =true;
					 num =  tmp - tmp % Constants.step;
					 tv_num.setText(num + "");
					 isAddAndSub =false;
					 Utils.showCustomToast(context, "投资金额为"+Constants.step+"的倍数");
				 }else {
					 num = tmp;
					}
				if (listener != null) {
						listener.onNumChange(AddAndSubView.this, num);
				 }
				
			}else {
				 if (listener != null) {
					listener.onNumChange(AddAndSubView.this, 0);
				   }
			   }
			
		}
	};
	/**
	 * Bound to the looper of the constructing thread; the runnable touches the EditText, so that
	 * must be the UI thread.
	 */
	Handler handler = new Handler();
	
	
	
	// 初始化最低或最高投资金额
	public void setLowAndHigh() {
		// Sets the maximum without notifying the listener.
		num =Constants.highPrice;
		tv_num.setText(num + "");
		tv_num.setSelection(tv_num.getText().toString().length());
	}

	@SuppressLint("InflateParams")
	private void init() {
		
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		view_add_and_sub = LayoutInflater.from(context).inflate(
				R.layout.view_add_and_sub, null);

		view_add_and_sub.setLayoutParams(params);
		addView(view_add_and_sub);

		ll_root = (LinearLayout) findViewById(R.id.ll_root);

		iv_sub = (ImageView) findViewById(R.id.iv_sub);
		// The tags let the one click listener class tell the two buttons apart.
		iv_sub.setTag("-");
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setTag("+");
		tv_num = (EditText) findViewById(R.id.tv_num);
		// num is 0 here unless the int constructor set it.
		tv_num.setText(num+"");
		iv_sub.setOnClickListener(new MyOnClickListener());
		iv_add.setOnClickListener(new MyOnClickListener());
	}

	boolean isAddAndSub = false;
	// 加减事件
	private class MyOnClickListener implements OnClickListener {

		

		@Override
		public void onClick(View v) {
			String tempNum = tv_num.getText().toString().trim();
			if (tempNum != null && !tempNum.equals("")) {
				isAddAndSub = true;
				if (v.getTag().equals("+")) {
					// With highPrice 1000 and step 100, num 950 is refused because 1050 is above
					// 1000.
					if (num + Constants.step > Constants.highPrice) {
						Utils.showCustomToast(context, "当前已是最高投资金额");
						isAddAndSub = false;
					} else {
						num = num + Constants.step;
						tv_num.setText(String.valueOf(num));
						isAddAndSub = false;
						if (listener != null) {
							listener.onNumChange(AddAndSubView.this, num);
						}
					}
				} else if (v.getTag().equals("-")) {
					if (num - Constants.step < Constants.lowPrice) {
						Utils.showCustomToast(context, "当前已是最低投资金额");
						isAddAndSub = false;
					} else {
						num = num - Constants.step;
						tv_num.setText(String.valueOf(num));
						isAddAndSub = false;
						if (listener != null) {
							listener.onNumChange(AddAndSubView.this, num);
						}
					}
				}
		  } else{
			    // Clicking either button with an empty field resets the amount to the lowest value
			    // and reports it.
			    num = Constants.lowPrice;
			    tv_num.setText(Constants.lowPrice+"");
			  if (listener != null) {
			    	listener.onNumChange(AddAndSubView.this, Constants.lowPrice);
			    }
			  }
			}
		 }

	/**
	 * Changes only the text; num follows only through the watcher that setBasic attaches.
	 */
	public void setNum(int num) {
		tv_num.setText(String.valueOf(num));
	}

	/**
	 * Reads the text rather than num, so it can return a value not yet checked against the range
	 * or step; an empty field gives 0.
	 */
	public int getNum() {
		if (tv_num.getText().toString().trim() != null && !"".equals(tv_num.getText().toString().trim())) {
			return Integer.parseInt(tv_num.getText().toString().trim());
		} else {
			return 0;
		}
	}

	public void setOnNumChangeListener(OnNumChangeListener l) {
		this.listener = l;
	}

	public interface OnNumChangeListener {
		public void onNumChange(View v, int num);
	}
}
