/*
 * Saves the user fields of Session in the default SharedPreferences and returns them at startup.
 * As an Observer of Session, it receives each changed field as a key/value Pair and queues it. A
 * background thread writes the whole queue after a 10-second pause, so a burst of changes becomes
 * one write; writePreferencesQuickly skips that pause. The queue is the state shared between the
 * notifying thread and the writer, guarded by its own lock. Separate read and write helpers commit
 * single keys at once, outside the queue.
 */
package com.priverix.dream;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class SessionManager implements Observer {
	private static SessionManager mInstance;
	// 储存开关一些数据的别名
	public static final String P_ALIAS = "pref.alias";
	//储存用户名
	public static final String P_USERNAME = "pref.username";
	//储存头像
	public static final String P_IMGURL = "pref.imgurl";
	//是否为经理级别权限用户
	public static final String P_ISMANAGER = "pref.ismanager";
	//是否第一次运行
	public static final String P_ISFIRST = "pref.isFirst";
	//是否已经登录
	public static final String P_ISLOGIN = "pref.isLogin";
	//保存用户id
	public static final String P_UID = "pref.uid";
	//保存登录凭证  Token是验证用户身份的数据
	public static final String P_TOKEN = "pref.token";
	//保存用户的身份ID
	public static final String P_BIDENTITY_ID="pref.bIdentity_id";
	
	public static final String P_ISSINA="pref.is_sina";
	
	
	/**
	 * Pending changes in arrival order; every access holds this list's lock, since Session setters
	 * and the writer thread reach it from different threads.
	 */
	private LinkedList<Pair<String, Object>> mUpdateQueue = new LinkedList<Pair<String, Object>>();
	/**
	 * Most recently started writer thread; checked so that only one delayed write waits at a time.
	 */
	private Thread mCurrentUpdateThread;
	private SharedPreferences sp;
	/**
	 * Lazily created on the first call; the context from that call is the one kept.
	 */
	public static SessionManager get(Context context) {
		if (mInstance == null) {
			mInstance = new SessionManager(context);
		}
		return mInstance;
	}

	private SessionManager(Context context) {
		synchronized (this) {
			if (sp == null) {
				sp = PreferenceManager.getDefaultSharedPreferences(context);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void update(Observable observable, Object data) {
		// Only Pair notifications are queued, and any other data is ignored; the write is
		// scheduled after the lock is released.
		if (data instanceof Pair<?, ?>) {
			
			synchronized (mUpdateQueue) {
				if (data!=null){
				  mUpdateQueue.add((Pair<String, Object>) data);
				}
			}
			writePreferencesSlowly();
		}
	}

	private void writePreferencesSlowly() {
		// A new delayed writer starts only when none is alive, and a change that arrives while one
		// sleeps just joins the queue it will drain. Example: setToken at 0 s and setUsername at 3
		// s are both written by the thread started at 0 s, at about 10 s.
		if (mCurrentUpdateThread == null
				|| (!mCurrentUpdateThread.isAlive())
				) {
			mCurrentUpdateThread = new Thread() {

				public void run() {
					try {
						sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					writePreferences();
				};

			};
			mCurrentUpdateThread.setPriority(Thread.MAX_PRIORITY);
			mCurrentUpdateThread.start();
		}
	}

	public void writePreferencesQuickly() {
		// Starts a writer with no delay and replaces the tracked thread; a delayed writer that is
		// still sleeping keeps running and later finds the queue empty or holding only newer
		// changes.
		mCurrentUpdateThread = new Thread() {
			public void run() {
				writePreferences();
			};

		};
		mCurrentUpdateThread.setPriority(Thread.MAX_PRIORITY);
		mCurrentUpdateThread.start();
	}

	/**
	 * Resolved once when the class loads; if Editor has no apply method it is null, and every
	 * write then uses commit.
	 */
	private final static Method sApplyMethod = findApplyMethod();

	private static Method findApplyMethod() {
		try {
			return Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void writePreferences() {
		Editor edit = sp.edit();
		synchronized (mUpdateQueue) {
			// Drains in FIFO order into one Editor, so when the same key was queued twice the
			// later value wins.
			while (!mUpdateQueue.isEmpty()) {
				Pair<String, Object> change = mUpdateQueue.remove();
				String key = change.first;
				if (P_ALIAS.equals(key)) {
					// String keys go through String.valueOf, so a null value is saved as the text
					// "null".
					edit.putString(key, String.valueOf(change.second));
				} else if (P_USERNAME.equals(key)) {
					edit.putString(key, String.valueOf(change.second));
				}else if (P_IMGURL.equals(key)) {
					edit.putString(key, String.valueOf(change.second));
				}else if (P_ISMANAGER.equals(key)) {
					// Integer and Boolean keys are unboxed, so the Pair's value must have that
					// boxed type; keys not listed in this chain are dropped without being saved.
					edit.putInt(key, (Integer)change.second);
				}else if (P_ISLOGIN.equals(key)) {
					edit.putBoolean(key, (Boolean)change.second);
				}else if (P_ISFIRST.equals(key)) {
					edit.putBoolean(key, (Boolean)change.second);
				}else if (P_UID.equals(key)) {
					edit.putString(key, String.valueOf(change.second));
				}else if (P_TOKEN.equals(key)) {
					edit.putString(key, String.valueOf(change.second));
				}else if (P_BIDENTITY_ID.equals(key)) {
					edit.putString(key, String.valueOf(change.second));
				}else if (P_ISSINA.equals(key)) {
					edit.putInt(key, (Integer)change.second);
				}
			}
		}
		
		// apply updates memory at once and writes to disk in the background; if invoking it
		// throws, control falls through to the synchronous commit.
		if (sApplyMethod != null) {
			try {
				sApplyMethod.invoke(edit);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		edit.commit();
	}

	public HashMap<String, Object> readPreferences() {
		if (sp == null) {
			return null;
		} else {
			HashMap<String, Object> m = new HashMap<String, Object>();
			// Every key gets a non-null default ("", 0, false, or true for P_ISFIRST), which
			// Session's unboxing casts depend on.
			m.put(P_UID, sp.getString(P_UID, ""));
			m.put(P_ALIAS, sp.getString(P_ALIAS, ""));
			m.put(P_USERNAME, sp.getString(P_USERNAME, ""));
			m.put(P_IMGURL, sp.getString(P_IMGURL, ""));
			m.put(P_ISMANAGER, sp.getInt(P_ISMANAGER, 0));
			m.put(P_ISLOGIN, sp.getBoolean(P_ISLOGIN, false));
			m.put(P_ISFIRST, sp.getBoolean(P_ISFIRST, true));
			// The first-run flag is set to false on disk at the first read, while the map above
			// still reports true; a second call in the same run would return false.
			if (sp.getBoolean(P_ISFIRST, true)) {
				Editor edit = sp.edit();
				edit.putBoolean(SessionManager.P_ISFIRST, false);
				edit.commit();
			}
			m.put(P_TOKEN, sp.getString(P_TOKEN, ""));
			m.put(P_BIDENTITY_ID, sp.getString(P_BIDENTITY_ID, ""));
			m.put(P_ISSINA, sp.getInt(P_ISSINA, 0));
			return m;
		}
	}
	
	/**
	 * 写入字符串类型的KV
	 * @param key
	 * @param value
	 */
	public void writeStringKV(String key, String value){
		// These helpers commit synchronously and bypass the queue, so a queued change to the same
		// key can overwrite the value later.
		Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	/**
	 * 读取字符串类型的KV值
	 * @param key 
	 * @param value 默认缺位值
	 */
	public String readStringKV(String key, String value){
		// The second argument is returned when the key is absent.
		return sp.getString(key, value);
	}
	
	
	/**
	 * 写入Boolean类型的KV
	 * @param key
	 * @param value
	 */
	public void writeBooleanKV(String key, boolean value){
		Editor edit = sp.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	/**
	 * 写入Integer类型的KV
	 * @param key
	 * @param value
	 */
	public void writeIntegerKV(String key, int value){
		Editor edit = sp.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	/**
	 * 删除某一字符串
	 * @param key
	 */
	public void removeStringKV(String key){
		// Removes the key whatever type its value has.
		Editor edit = sp.edit();
		edit.remove(key);
		edit.commit();
	}
}
