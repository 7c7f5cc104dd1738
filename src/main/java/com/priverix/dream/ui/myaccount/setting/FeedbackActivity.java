/*
 * Collects free-text feedback and posts it to the suggestion endpoint, closing the screen once the
 * server accepts it. onCreate inflates the layout, initView binds the text field and initEvent
 * sets the title, in that order. submit takes a View so it can serve as a click handler: it trims
 * the input, rejects empty text locally and otherwise sends a URL-encoded type=add body.
 */
package com.priverix.dream.ui.myaccount.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText et_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		et_feedback = (EditText) findViewById(R.id.et_feedback);
	}

	@Override
	protected void initEvent() {
		setTitle("意见反馈");
	}

	public void submit(View v) {
		// Trimming means input made only of spaces counts as empty and is never sent.
		String feedback = et_feedback.getText().toString().trim();
		if (feedback.equals("")) {
			showCustomToast("提交的内容不能为空哦~~");
		} else {
			// The text is URL-encoded so that characters such as & or = in the feedback cannot
			// split the form body into extra fields.
			String content="type=add&content=" + Utils.encode(feedback);
			QHttpClient.PostConnection(mContext, QUrl.suggestion,
					content, new QHttpClient.ConnectionHandler() {
						@Override
						public void onSuccess(Object object) {
							try {
								JSONObject jsonObject = (JSONObject) object;
								// Only status 1 clears the field and finishes; any other status
								// leaves the screen and the typed text as they were.
								if (jsonObject.getInt("status") == 1) {
									showCustomToast(jsonObject
											.getString("info"));
									et_feedback.setText("");
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed reply is routed to onFailure, so the user sees the
								// same network-error toast as for a failed request.
								onFailure();
							}
						}

						@Override
						public void onFailure() {
							showCustomToast(R.string.network_exception);
						}
					});

		}

	}
}
