/*
 * Shows a static teacher-introduction screen: onCreate inflates the layout, initEvent only sets
 * the title, and initView binds nothing.
 */
package com.priverix.dream.ui.achievedream;

import android.os.Bundle;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;

public class IntroduceTeacherActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce_teacher);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initEvent() {
		setTitle("导师介绍");
	}



}
