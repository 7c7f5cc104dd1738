/*
 * Shows a start-up ad screen, then leaves it for the main screen or for the ad's target. onCreate
 * inflates the layout. initView starts a fade-in and wires the pager, and initEvent posts a
 * request for the start ad. mHandler fills the advert and picUrls lists, and the item click
 * listener reads from them. When the fade ends, a runnable is posted to open MainActivity three
 * seconds later. An ad tap, the skip button or the back key each remove that runnable before
 * leaving, so only one exit runs.
 */
package com.priverix.dream.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvidor.dream.R;
import com.priverix.dream.Session;
import com.priverix.dream.SessionManager;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.Advert;
import com.priverix.dream.common.QHttpClient;
import com.priverix.dream.common.QUrl;
import com.priverix.dream.common.widget.FirstAdvMap;
import com.priverix.dream.ui.achievedream.AchieveDreamDetailActivity;
import com.priverix.dream.ui.myaccount.achievedreammoney.AchieveDreamMoneyActivity;
import com.priverix.dream.ui.myaccount.fansandattention.FansAndAttentionActivity;
import com.priverix.dream.ui.myaccount.profit.ProfitActivity;
import com.priverix.dream.ui.myaccount.profit.TotalProfitActivity;
import com.priverix.dream.ui.myaccount.showtalent.ShowTalentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseActivity extends BaseActivity implements View.OnClickListener {
    
    private FirstAdvMap advMap;
    private List<Advert> advert;
    private View view;
    private Animation animation;
    private View button;
    /**
     * Maps an ad's link_value key to the activity it opens. It is filled once in initView and read
     * only by the type 11 branch of onItemClick.
     */
    private Map<String, Class<?>> map;
    /**
     * Created with the activity, so the auto-exit runnable is posted on this handler. Each manual
     * exit removes the runnable from this same handler.
     */
    private Handler handler = new Handler();
    private ArrayList<String> picUrls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because into() animates the whole inflated view.
		view = View.inflate(this, R.layout.advert, null);
		setContentView(view);
		// initView must run before initEvent: the reply handler writes to advert, picUrls and
		// advMap, and all three are created in initView.
		initView();
		initEvent();
	}
	

	@Override
	protected void initView() {
		// The fade starts before the map and the lists exist. The exit timer only starts when the
		// animation ends.
		into();
		map = new HashMap<String, Class<?>>();
	    map.put("homepage", MainActivity.class);
	    map.put("helpdream", MainActivity.class);
	    map.put("dreamcommunity", MainActivity.class);
	    map.put("myaccount", MainActivity.class);
	    map.put("productdetail", AchieveDreamDetailActivity.class);
	    map.put("mytalent", ShowTalentActivity.class);
	    map.put("mydreammoney", AchieveDreamMoneyActivity.class);

	    map.put("totalincome", ProfitActivity.class);
	    map.put("yestodayincome", ProfitActivity.class);
	    map.put("totalassets", TotalProfitActivity.class);
	    map.put("fenslist", FansAndAttentionActivity.class);
	    
	    picUrls = new ArrayList<String>();
		advert = new ArrayList<Advert>();
		advMap = (FirstAdvMap) findViewById(R.id.advmap);
		advMap.setOnClickListener(this);
		button = findViewById(R.id.button);
		button.setOnClickListener(this);
		advMap.setOnItemClickListener(new FirstAdvMap.OnItemClickListener() {

			@Override
			public void onItemClick(int position, Object object) {
				handler.removeCallbacks(runnable);
				// link_type 1 opens link_value as a web URL, 6 opens a detail page with link_value
				// as aid, and 11 opens an in-app page by key; any other type, and a type 11 key
				// that is not in the map, falls back to the home tab.
				int link_type = advert.get(position).link_type;
				// For example, a type 11 ad with link_value "abc", which is not a map key, becomes
				// type 0 and opens the home tab in the default branch.
				if (link_type == 11 && !map.containsKey(advert.get(position).link_value)) {
					link_type = 0;
				}
				switch (link_type) {
				case 1:
		            Intent intent =  new Intent(mContext, WebActivity.class);
		            intent.putExtra("http_url", advert.get(position).link_value);
		            intent.putExtra("is_ad", true);
		            startActivity(intent);
					break;
				case 6:
					Intent i = new Intent(mContext,
		                    AchieveDreamDetailActivity.class);
		            i.putExtra("is_ad", true);
		            i.putExtra("aid", advert.get(position).link_value);
		            startActivity(i);
					break;
				case 11:
				    // The target class is looked up by link_value, one of the keys registered in
				    // initView() (checked above).
				    Intent in = new Intent(mContext, map.get(advert.get(position).link_value));
				    in.putExtra("is_ad", true);
				    // The four keys that map to MainActivity pick the tab by writing pageIndex to
				    // SessionManager, not by putting an intent extra. For example,
				    // "dreamcommunity" writes "2".
				    if ("homepage".equals(advert.get(position).link_value)) {
                        SessionManager.get(mContext).writeStringKV("pageIndex", "0");
                    } else if ("helpdream".equals(advert.get(position).link_value)) {
                        SessionManager.get(mContext).writeStringKV("pageIndex", "1");
                    }else if ("dreamcommunity".equals(advert.get(position).link_value)) {
                        SessionManager.get(mContext).writeStringKV("pageIndex", "2");
                    }else if ("myaccount".equals(advert.get(position).link_value)) {
                        SessionManager.get(mContext).writeStringKV("pageIndex", "3");
                    }else if ("productdetail".equals(advert.get(position).link_value)) {
                        // the project is the ad's pid
                        in.putExtra("aid", advert.get(position).pid);
                    }else if ("totalincome".equals(advert.get(position).link_value)) {
                        // totalincome and yestodayincome both open ProfitActivity. This flag is
                        // the only thing that tells them apart.
                        in.putExtra("isTotal", true);
                    }else if ("yestodayincome".equals(advert.get(position).link_value)) {
                        in.putExtra("isTotal", false);
                    }else if ("fenslist".equals(advert.get(position).link_value)) {
                        // The fans list opens with flag 1 for the signed-in user's uid.
                        in.putExtra("flag", 1);
                        in.putExtra("p_uid", Session.get(mContext).getUid());
                    }
				    
				    startActivity(in);
					break;
				default:
				    SessionManager.get(mContext).writeStringKV("pageIndex", "0");
                    Intent mintent = new Intent(mContext, MainActivity.class);
                    startActivity(mintent);
					break;
				}
				// Every branch ends here, so the ad screen closes whichever target opened.
				finish();
			}
		});
		advMap.setOnPageChangeListener(new FirstAdvMap.OnPageChangeListener(){

			@Override
			public void onPageSelected(int selectItem) {
		        advMap.getCount();
			}
			
		});
	}

	@Override
	protected void initEvent() {
		// The reply is handled by mHandler. If there is no reply, the screen still leaves through
		// the timer, the button or back.
		QHttpClient.PostConnection(mContext, QUrl.mallad, "type=start_ad", mHandler);
	}
	
    QHttpClient.ConnectionHandler mHandler = new QHttpClient.ConnectionHandler() {
        @Override
        public void onSuccess(Object msg) {
            try {
                JSONObject json = (JSONObject)msg;
                // Each check must pass before an ad is shown. The "" comparison short-circuits
                // before getJSONArray, which would throw on an empty-string cont. Any
                // JSONException is only logged, and the screen keeps the timer exit.
                if (json.getInt("status") == 1 && !"".equals(json.getString("cont")) &&json.getJSONArray("cont").length()>0) {
                    JSONArray jsonArray = json.getJSONArray("cont"); 
                    // Only the first ad is used. advert and picUrls must stay index-aligned,
                    // because onItemClick indexes advert by the pager position.
                    advert.add(Advert.get(jsonArray.getJSONObject(0)));
                    picUrls.add(jsonArray.getJSONObject(0).getString("picurl"));
                    advMap.setLastItemClickListener(new FirstAdvMap.OnLastItemClickListener() {

                        @Override
                        public void click() {
                        }
                    });
                    // The adapter is set only after both lists hold the ad, so the pager position
                    // 0 matches advert index 0.
                    advMap.setAdapter(picUrls);
                    advMap.getCount();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        @Override
        public void onFailure() {
        }
    };
	
	/**
	 * The automatic exit: it opens MainActivity on tab "0" with a slide transition and closes this
	 * screen.
	 */
	Runnable runnable = new Runnable() {

        public void run() {
            SessionManager.get(mContext).writeStringKV("pageIndex", "0");
            startActivity(new Intent(mContext, MainActivity.class));
            // Must follow startActivity to apply to that transition.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    boolean isFirst = true;
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isdone = false;
		// Only the first down event of a back press is taken here. Repeats, up events and other
		// keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// leaving via back must not open the main screen afterwards
			handler.removeCallbacks(runnable);
			finish();
			isdone = true;
		} else {
			isdone = super.dispatchKeyEvent(event);
		}
		return isdone;
	}
	
    private void into() {
        // The fade animation's end is what starts the three-second countdown below.
        animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The 3000 ms count starts when the fade ends, not when the screen opens.
                handler.postDelayed(runnable, 3000);
            }
        });
    }

	@Override
	public void onClick(View v) {
		// advMap is also registered with this listener but has no case here. Ad taps reach
		// onItemClick instead.
		switch (v.getId()) {
		case R.id.button:
		    handler.removeCallbacks(runnable);
		    SessionManager.get(mContext).writeStringKV("pageIndex", "0");
		    startActivity(new Intent(mContext, MainActivity.class));
			finish();
			break;
		}
	}
}
