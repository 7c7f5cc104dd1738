/*
 * Shows a start-up advert carousel before the home screen. It posts "type=start" to QUrl.mallad,
 * collects each "picurl" of the "cont" array in order and hands the list to FirstAdvMap. A tap on
 * the last item opens MainActivity in a fresh task and closes this screen. A failed request, a
 * parse error or the back key just finishes the activity.
 */
package com.priverix.dream.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.widget.FirstAdvMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstAdvert extends BaseActivity implements View.OnClickListener{

	View button;
	int is_show_button = 1;
	FirstAdvMap advMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert);
		advMap = (FirstAdvMap)findViewById(R.id.advmap);
		advMap.setOnItemClickListener(new FirstAdvMap.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, Object t) {
				// Only the last item moves on; if getCount() returns 3, only position 2 opens
				// MainActivity and taps on 0 or 1 do nothing.
				if(position == advMap.getCount()-1){
		            Intent intent = new Intent(FirstAdvert.this, MainActivity.class);
		            // NEW_TASK with CLEAR_TASK empties the back stack, so back from MainActivity
		            // cannot return to this advert.
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		            startActivity(intent);
		            finish();
				}
			}
		});
		button = findViewById(R.id.button);
		button.setOnClickListener(this);
		button.setVisibility(View.GONE);
		QHttpClient.PostConnection(mContext, QUrl.mallad, "type=start", new QHttpClient.ConnectionHandler() {
			
			@Override
			public void onSuccess(Object object) {
				JSONObject json = (JSONObject) object;
		       	 try {
		       		 ArrayList<String> pics = new ArrayList<String>();
						JSONArray jsonArray = json.getJSONArray("cont");
						// A missing "cont" or "picurl" throws JSONException, so no pictures are
						// shown and the catch below closes the screen.
						for(int i=0;i<jsonArray.length();i++){
							String pic = jsonArray.getJSONObject(i).getString("picurl");
							pics.add(pic);
						}
						advMap.setAdapter(pics);
					} catch (JSONException e) {
						e.printStackTrace();
						// Parse errors are handled the same way as a network failure, by
						// finishing.
						onFailure();
					}
			}
			
			@Override
			public void onFailure() {
				finish();
			}
		});
	}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}

	@Override
	protected void initView() {
	}

	@Override
	protected void initEvent() {
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on the first ACTION_DOWN means one press finishes once; key repeats and the
		// key-up fall through to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	boolean isFirst = true;
}
