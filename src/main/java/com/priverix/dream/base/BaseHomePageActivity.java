/*
 * Builds a home page from a server JSON array of blocks, scaling every size and position from a
 * 640-unit-wide design to the screen width. initAppPager clears the container and sends each
 * block, by its type, to GetView22 for absolutely placed images or GetView24 for an auto-sliding
 * banner. Taps on either go through OnitemClick, which picks a screen by link type. Subclasses
 * supply getHomePage, which runs again after a result with request 200 and result 1.
 */
package com.priverix.dream.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.priverix.dream.common.Advert;
import com.priverix.dream.common.widget.FocusMap;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.achievedream.AchieveDreamDetailActivity;
import com.priverix.dream.ui.achievedream.combo.ComboActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 底层Activity
 */
public abstract class BaseHomePageActivity extends BaseFragmentActivity {
    /**
     * Screen width in pixels, set before super.onCreate so subclass setup can already pass it to
     * initAppPager.
     */
    public int mScreenWidth ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    public void initAppPager(int screen_width, final LinearLayout show_layout, final JSONArray appPagers) throws JSONException {
        // Clearing first makes repeated calls, such as after a reload, replace the page instead of
        // appending to it. Blocks of any type other than 22 or 24 are skipped.
        show_layout.removeAllViews();
        for (int i = 0 ; i < appPagers.length() ; i ++){
            JSONObject jsonObject = appPagers.getJSONObject(i);
            int type = jsonObject.getInt("type");
            switch (type){
                case 22:
                    // Image grids pass shareurl_type 1 and banners pass 0; OnitemClick turns these
                    // into share_type "taocan" or "index" for web pages.
                    GetView22(jsonObject,show_layout,screen_width,1);
                    break;
                case 24:
                    GetView24(jsonObject,show_layout,screen_width,0);
                    break;
            }
        }
    }

    public void GetView22(JSONObject jsonObject, final LinearLayout show_layout, int screen_width ,final int shareurl_type) throws JSONException {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // The size is scaled from the 640-unit design, multiplying before dividing so that only
        // the final result is truncated. For example, width 320 on a 1080-pixel screen gives
        // 320*1080/640 = 540.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                jsonObject.getInt("width")*screen_width/640, jsonObject.getInt("height")*screen_width/640);
        relativeLayout.setLayoutParams(linearParams);
        JSONArray contentJsonArray = jsonObject.getJSONArray("content");
        for(int j = 0 ; j < contentJsonArray.length() ; j ++){
            JSONObject childJsonObject = contentJsonArray.getJSONObject(j);
            ImageView imageview = new ImageView(mContext);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            int image_x = childJsonObject.getInt("x")*screen_width/640;
            int image_y = childJsonObject.getInt("y")*screen_width/640;
            final String title = childJsonObject.getString("title");
            final String value = childJsonObject.getString("link_value");
            final int type = childJsonObject.getInt("link_type") ;
            RelativeLayout.LayoutParams wmParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Top and left margins inside the RelativeLayout place each image at its scaled x,y
            // offset within the block.
            wmParams.setMargins(image_x, image_y, 0, 0);
            wmParams.width = childJsonObject.getInt("width")*screen_width/640;
            wmParams.height = childJsonObject.getInt("height")*screen_width/640;
            // An item whose link_value is empty gets no listener, so it is not clickable.
            OnClick(mContext, imageview, value,title,type,shareurl_type);
            relativeLayout.addView(imageview, wmParams);
            ImageLoader.getInstance().displayImage(childJsonObject.getString("picurl"), imageview);
        }
        show_layout.addView(relativeLayout);
    }

    public void GetView24(JSONObject jsonObject, final LinearLayout show_layout, int screen_width ,final int shareurl_type) throws JSONException {
        JSONArray contentJsonArray = jsonObject.getJSONArray("content");
        // An empty content array adds nothing, so a banner with no items takes no space.
        if(contentJsonArray.length()!=0){
            final FocusMap focusMap = new FocusMap(mContext, jsonObject.getInt("height") * screen_width / 640);
            ArrayList<Advert> infos = new ArrayList<Advert>();
            for (int i = 0 ; i < contentJsonArray.length() ; i ++) {
                Advert info = new Advert();
                JSONObject childJsonObject = contentJsonArray.getJSONObject(i);
                info.picurl = childJsonObject.getString("picurl");
                info.link_type = childJsonObject.getInt("link_type");
                info.link_value = childJsonObject.getString("link_value");
                infos.add(info);
            }
            focusMap.setAdapter(infos);
            focusMap.setAutomaticsliding(true);
            focusMap.setOnItemClickListener(new FocusMap.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object obj) {
                    // Banner taps pass an empty title and read the link from the focusMap item at
                    // the tapped position.
                    OnitemClick(focusMap.getItem(position).link_value, "", focusMap.getItem(position).link_type, shareurl_type);
                }
            });
            show_layout.addView(focusMap);
        }
    }

    public void OnClick(Context ctx , View view,final String value,final String title,final int type ,final int shareurl_type) {
        // value must be non-null; an empty value leaves the view without a click listener.
        if(!value.equals("")){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnitemClick(value,title,type,shareurl_type);
                }
            });
        }
    }

    /**
     * 根据跳转类型跳转
     *
     * @param value
     * @param title
     * @param type
     */
    private void OnitemClick(String value, String title, int type ,int shareurl_type) {
        // Type 1 opens value as a URL in WebActivity, 2 defers to gotoZhuli and ignores value, 13
        // opens ComboActivity with value as wenanid, and 3 opens the detail screen with value as
        // aid. Any other type does nothing, and title is never used.
        switch (type) {
            case 1:
                Intent intent = new Intent(mContext,WebActivity.class);
                intent.putExtra("http_url",value);
                intent.putExtra("share_type", shareurl_type==0?"index":"taocan");
                mContext.startActivity(intent);
                break;
            case 2:
                gotoZhuli();
                break;
            case 13:
                Intent comboIntent = new Intent(mContext,ComboActivity.class);
                comboIntent.putExtra("wenanid", value);
                mContext.startActivity(comboIntent);
                break;
            case 3:
                Intent detailIntent = new Intent(mContext,AchieveDreamDetailActivity.class);
                detailIntent.putExtra("aid",value);
                mContext.startActivity(detailIntent);
                break;
        }
    }

    protected abstract void getHomePage();
    protected abstract void gotoZhuli();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200 with result 1 reloads the page. The dialog is shown here and is not
        // dismissed anywhere in this class.
        if (requestCode == 200 && resultCode == 1) {
            showLoadingDialog("请稍候");
            getHomePage();
        }
    }
}
