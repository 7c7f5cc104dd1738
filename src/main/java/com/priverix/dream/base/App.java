/*
 * Runs once per process before any activity starts. It creates the shared Session, sets up the
 * image loader, starts JPush with debug logging off, and initializes the Baidu map SDK and the
 * Umeng share platforms. It then registers a push notification style under builder id 1.
 */
package com.priverix.dream.base;

import android.app.Application;
import android.app.Notification;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.solvidor.dream.R;
import com.priverix.dream.Session;
import com.priverix.dream.common.util.ImageloaderUtil;
import com.umeng.socialize.PlatformConfig;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Session.get(this);
        ImageloaderUtil.initImageLoader(this);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        SDKInitializer.initialize(this);
        initUmeng();
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.logo_push;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为默认铃声
        // Only pushes that ask for builder id 1 get this logo, the tap-to-dismiss flag and the
        // default sound.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    private void initUmeng(){
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
    }
}
