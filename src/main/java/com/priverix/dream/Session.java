/*
 * Holds the app's one in-memory user session (login state, identity fields, device details and
 * location) and tells observers about each saved field change as a key/value Pair. get() builds
 * the instance once. Its constructor captures the OS version, app version and IMEI, then loads the
 * stored user fields from SessionManager and registers that manager as an observer, so later
 * setter calls for those fields are queued for saving. Logging in also registers the username as
 * the JPush alias through a Handler on the calling thread. close() flushes pending saves and drops
 * the instance so the next get() reloads it.
 */
package com.priverix.dream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.priverix.dream.common.Utils;
import com.priverix.dream.jpush.ExampleUtil;

import java.util.HashMap;
import java.util.Observable;
import java.util.Set;

/**
 * 用户数据实体
 * 
 */
public class Session extends Observable {
	/**
	 * Shared instance returned by get(); close() clears it so the next get() builds and reloads a
	 * fresh one.
	 */
	private static Session mInstance;
	/**
	 * Context from the first get() call; used for device lookups, for SessionManager and, through
	 * its application context, for JPush.
	 */
	private Context mContext;
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLocation_x() {
		return Location_x;
	}

	public void setLocation_x(double location_x) {
		Location_x = location_x;
	}

	public double getLocation_y() {
		return Location_y;
	}

	public void setLocation_y(double location_y) {
		Location_y = location_y;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	/**
	 * city, gps and the two location values have plain setters that send no notification, so
	 * SessionManager never saves them and they last only as long as this instance.
	 */
	private String city;
	private double Location_x;
	private double Location_y;
	private String gps;
	//用户的身份ID
	private String bIdentity_id;
	
	//用户是否认证：0-未认证；1-已认证
	private int is_verify;
	
	//是否绑定新浪：0-未绑定；1-已绑定
	private int is_sina;
	
	//操作系统 4.2.2 ...
	private String osVersion;
	
	//1.3.1 ...
	private String version;

	//手机唯一识别码
	private String uuid;
	
	private String imei;
	
	
	
	public String getbIdentity_id() {
		return bIdentity_id;
	}

	/**
	 * Observers receive the P_BIDENTITY_ID key with the new value; SessionManager queues the pair
	 * and writes it about 10 seconds later.
	 */
	public void setbIdentity_id(String bIdentity_id) {
		this.bIdentity_id = bIdentity_id;
		 super.setChanged();
		 super.notifyObservers(new Pair<String, String>(
				 SessionManager.P_BIDENTITY_ID, bIdentity_id));
	}


	public int getIs_verify() {
		return is_verify;
	}

	/**
	 * Unlike most setters here this one sends no notification, so the verification flag is not
	 * saved and readSettings never restores it.
	 */
	public void setIs_verify(int is_verify) {
		this.is_verify = is_verify;
	}

	public int getIs_sina() {
		return is_sina;
	}

	public void setIs_sina(int is_sina) {
		this.is_sina = is_sina;
		// is_sina is boxed to Integer in the Pair; SessionManager saves it with putInt, so the
		// value must stay an Integer.
		super.setChanged();
		super.notifyObservers(new Pair<String, Object>(
				 SessionManager.P_ISSINA, is_sina));
	}

	/**
	 * osVersion, version and imei are filled once in the constructor and have no setters.
	 */
	public String getOsVersion() {
		return osVersion;
	}


	public String getVersion() {
		return version;
	}



	public String getUuid() {
		return uuid;
	}



	public String getImei() {
		return imei;
	}
	
	
	private SessionManager mSessionManager;
	
	// 用户登录状态信息
	private boolean isLogin = false;
	// 别名
	private String alias;
	// 用户名
	private String username;
	// 头像
	private String imgurl;
	// 是否为经理级别权限用户
	private int ismanager;
	// 是否第一次开启软件
	private boolean isFirst = true;
	// 用户id
	private String uid;
	// token
	private String token;
	

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
		 super.setChanged();
		 super.notifyObservers(new Pair<String, String>(
				 SessionManager.P_ALIAS, alias));
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
		 super.setChanged();
		 super.notifyObservers(new Pair<String, String>(
				 SessionManager.P_USERNAME, username));
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
		super.setChanged();
		super.notifyObservers(new Pair<String, String>(
				SessionManager.P_IMGURL, imgurl));
	}

	public int getIsmanager() {
		return ismanager;
	}

	public void setIsmanager(int ismanager) {
		this.ismanager = ismanager;
		 super.setChanged();
		 super.notifyObservers(new Pair<String, Object>(
				 SessionManager.P_ISMANAGER, ismanager));
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		// Passing the current value again does nothing: no alias call and no notification.
		if (this.isLogin != isLogin) {
			if (isLogin==true){
				// Only a false-to-true change registers the push alias, and it uses the username
				// field, not alias; setting username after login does not update the alias.
				setPushAlias(username);
			}
			
			this.isLogin = isLogin;
			super.setChanged();
			super.notifyObservers(new Pair<String, Object>(
					SessionManager.P_ISLOGIN, isLogin));
		}
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		// As with setLogin, an unchanged value sends no notification and queues no write.
		if (this.isFirst != isFirst) {
			this.isFirst = isFirst;
			super.setChanged();
			super.notifyObservers(new Pair<String, Boolean>(
					SessionManager.P_ISFIRST, isFirst));
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
		super.setChanged();
		super.notifyObservers(new Pair<String, String>(
				SessionManager.P_UID, uid));
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		super.setChanged();
		super.notifyObservers(new Pair<String, String>(
				SessionManager.P_TOKEN, token));
	}

	/**
	 * Lazily creates the instance on the first call; the context from that call is the one kept,
	 * and later contexts are ignored.
	 */
	public static Session get(Context context) {
		if (mInstance == null) {
			mInstance = new Session(context);
		}
		return mInstance;
	}

	/**
	 * Device details and the stored user fields are read here at once.
	 */
	private Session(Context context) {
		
		synchronized (this) {
			mContext = context;
			//操作系统 4.2.2 ...
			osVersion=android.os.Build.VERSION.RELEASE;
			
			//1.3.1 ...
			version=Utils.getVersionName(mContext);
	
			//手机唯一识别码
			imei=Utils.getIMEI(mContext);
			
			// Runs after the device fields are set and fills the user fields before the
			// constructor returns.
			readSettings();
		}
	}

	/**
	 * Runs on the caller's thread, so get() returns with the stored user fields in place and later
	 * setters are persisted. The unboxing casts rely on readPreferences putting every key with a
	 * non-null value.
	 */
	private void readSettings() {
		new Thread() {
			public void run() {
				// Registering the manager before any setter runs is what makes later changes
				// persist; the fields below are assigned directly, so loading them sends no
				// notifications and queues no writes.
				mSessionManager = SessionManager.get(mContext);
				addObserver(mSessionManager);
				// 读取保存的用户信息
				HashMap<String, Object> map = mSessionManager.readPreferences();
				alias = (String) map.get(SessionManager.P_ALIAS);
				username = (String) map.get(SessionManager.P_USERNAME);
				imgurl = (String) map.get(SessionManager.P_IMGURL);
				ismanager = (Integer) map.get(SessionManager.P_ISMANAGER);
				isLogin = (Boolean) map.get(SessionManager.P_ISLOGIN);
				// true only on the first launch: readPreferences returns the stored value (default
				// true) and then stores false for later runs.
				isFirst = (Boolean) map.get(SessionManager.P_ISFIRST);
				uid = (String) map.get(SessionManager.P_UID);
				token = (String) map.get(SessionManager.P_TOKEN);
				bIdentity_id=(String)map.get(SessionManager.P_BIDENTITY_ID);
				is_sina=(Integer)map.get(SessionManager.P_ISSINA);
				
			}
		}.run();
	}

	public void close() {
		// Writes queued changes on a new thread at once instead of waiting out the 10-second
		// delay.
		mSessionManager.writePreferencesQuickly();
		// The next get() then rebuilds the session, re-reads the stored fields and registers the
		// same SessionManager with the new instance.
		mInstance = null;
	}
	
	/**
	 * Each call below queues its own change; uid, alias, imgurl and the other stored fields keep
	 * their values. setLogin(false) cannot trigger an alias call, since only a change to true
	 * does.
	 */
	public void logout() {
		setLogin(false);
		setToken("");
		setUsername("");
	}
	
	/** 设置jpush别名 */
    private static final int MSG_SET_ALIAS = 1001;
    
	/**
	 * The Handler is created on the calling thread, so that thread needs a Looper; a null alias
	 * does nothing. handleMessage calls JPushInterface.setAliasAndTags with no tags, and the
	 * callback decides from its result code what happens next.
	 */
	@SuppressLint("HandlerLeak")
	public void setPushAlias(String alias) {
		Utils.E("username-----"+username);
		if (alias!=null){
		   Handler handler=new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				 switch (msg.what) {
				case MSG_SET_ALIAS:
					
					TagAliasCallback mAliasCallback=new TagAliasCallback( ) {
					    
					    @Override
					    public void gotResult(int code, String alias, Set<String> tags) {
					        String logs;
					        switch (code) {
					        case 0:
					            logs = "Set tag and alias success";
					            Utils.E("TagAliasCallback  ----  " + logs);
					            break;
					            
					        // With network available, code 6002 reposts the alias the callback
					        // reports to the same Handler after 60 000 ms (1000 * 60), which
					        // repeats the whole call. Without network the retry is dropped, and
					        // any other nonzero code is only logged.
					        case 6002:
					            // 延迟 60 秒来调用 Handler 设置别名
					            if (ExampleUtil.isConnected(mContext.getApplicationContext())) {
					                Message   newmsg =obtainMessage(MSG_SET_ALIAS,alias);
					                
					                sendMessageDelayed(newmsg, 1000 * 60);
					            } else {
					                Utils.E("TagAliasCallback  ----  " + "No network");
					            }
					            break;
					            
					        default:
					            Utils.E("Failed with errorCode = " + code);
					        }
					    }
					};
				
					// msg.obj holds the alias both for the first post and for each retry.
					JPushInterface.setAliasAndTags(mContext.getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					break;
				default:
				}
			}
		};
		handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS,alias));
	   }
	 
	}

}
