/*
 * Lets the user pick a report reason and submit it. initEvent sets up the list and calls getData,
 * which posts step=1 and fills the adapter with the reasons the server returns. Tapping a row
 * toggles it in the adapter and stores that reason's value, or an empty string when the row is
 * deselected. right posts step=2 with that value and the talent_id intent extra, then shows a
 * thank-you dialog that closes the screen.
 */
package com.priverix.dream.ui.community.accuse;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.Utils;
import com.priverix.dream.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccuseActivity extends BaseActivity {

	private TextView tv_right;
	private ListView lv;

	private AccuseAdapter adapter;
	private List<AccuseInfo> mList;

	/**
	 * An empty value means no reason is chosen, and right refuses to submit while it stays empty.
	 */
	private String value = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accuse);
		initView();
		initEvent();
	}

	@Override
	protected void initView() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		lv = (ListView) findViewById(R.id.lv);
	}

	@Override
	protected void initEvent() {
		setTitle("举报");
		setVisible(tv_right);
		tv_right.setText("提交");
		// mList must exist before getData runs, because its callback appends to it.
		mList = new ArrayList<AccuseInfo>();
		adapter = new AccuseAdapter(mContext);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				AccuseInfo info = (AccuseInfo) parent.getAdapter().getItem(
						position);
				// select runs first so that is_select reports the state after the tap. Tapping the
				// same row again deselects it and resets value to an empty string.
				adapter.select(position);
				value = adapter.is_select(position) ? info.value
						: "";
			}
		});
		getData();
	}

	private void getData() {
		QHttpClient.PostConnection(mContext, QUrl.accuse, "step=1",
				new QHttpClient.ConnectionHandler() {
					@Override
					public void onSuccess(Object obj) {
						try {
							JSONObject result = (JSONObject) obj;
							if (result.getInt("status") == 1) {
								JSONArray content = result
										.getJSONArray("content");
								for (int i = 0; i < content.length(); i++) {
									JSONObject object = content
											.getJSONObject(i);
									AccuseInfo info = AccuseInfo.get(object);
									mList.add(info);
								}
								// The adapter gets the list only after every row has parsed. A
								// JSON error partway through skips this call and shows the network
								// toast.
								adapter.add(mList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						showCustomToast(R.string.network_exception);
					}
				});
	}

	public void accuse(View view) {
		Intent intent = new Intent(mContext, WebActivity.class);
		// The notice title is appended directly to the terms URL.
		intent.putExtra("http_url", QUrl.tiaokuan + "举报须知");
		startActivity(intent);
	}

	public void right(View view) {
		Utils.E("value-----" + value);
		// value is never null here: it starts empty and is only ever set to a reason's value or to
		// an empty string.
		if (value.equals("")) {
			showCustomToast("请选择举报原因");
		} else {
			showLoadingDialog("请稍候...");
			QHttpClient.PostConnection(mContext, QUrl.accuse, "step=2&type_id="
					+ value + "&talent_id=" + getIntent().getStringExtra("talent_id"), new QHttpClient.ConnectionHandler() {
				@Override
				public void onSuccess(Object obj) {
					dismissLoadingDialog();
					try {
						JSONObject result = (JSONObject) obj;
						// Any status other than 1 just dismisses the loading dialog and shows
						// nothing.
						if (result.getInt("status") == 1) {
							show_thanks_for_accuse_dialog(result
									.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure();
					}
				}

				@Override
				public void onFailure() {
					dismissLoadingDialog();
					showCustomToast(R.string.network_exception);
				}
			});
		}
	}

	private void show_thanks_for_accuse_dialog(final String msg) {
		final Dialog dialog = new Dialog(mContext);
		// A transparent window background lets the dialog layout's own shape show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_thanks_for_accuse);
		dialog.findViewById(R.id.btn_sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showCustomToast(msg);
						// Confirming shows the server message as a toast and closes the activity.
						// Tapping outside only dismisses the dialog and leaves the screen open.
						finish();
					}
				});
		Window window = dialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();

		// The width is widened to full screen after the content is set and before show.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}
}
