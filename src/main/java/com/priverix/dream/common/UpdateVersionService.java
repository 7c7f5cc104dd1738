/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK on a
 * background thread and hands it to the system installer. checkUpdate posts to the update URL, and
 * the JSON reply fills newversion and downUrl. The download thread and installAPK later read these
 * fields, so a successful check must come before any download. The download thread reports to the
 * main thread through handler messages whose obj is DOWN or DOWN_FINISH, and installation starts
 * there only after the finish message. The cancel button and the thread share the cancelUpdate
 * flag, and compareVersion decides whether the server version is newer.
 */
package com.priverix.dream.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionService {

	private String newversion;
	private String updateVersionURL;
	private String downUrl;
	private ProgressBar progressBar;
	private int progress;
	private Dialog downLoadDialog;
	private TextView tv;
	/**
	 * Set by the cancel button on the UI thread and read by the download loop between chunks;
	 * showDownloadDialog clears it before each download.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Set by the download thread and read again by installAPK, so both build the same APK path.
	 */
	private String fileSavePath;
	/**
	 * DOWN and DOWN_FINISH travel in Message.obj rather than Message.what, which is why
	 * handleMessage unboxes obj.
	 */
	private static final int DOWN = 1;
	private static final int DOWN_FINISH = 0;
	onCheckUpdateListener mCheckUpdateListener;
	private Activity activity;

	public UpdateVersionService(String updateVersionURL, Activity activity) {
		super();
		this.updateVersionURL = updateVersionURL;
		this.activity = activity;
	}

	/**
	 * 判断是否有新版本，有则提示更新
	 */
	public void checkUpdate() {
		checkUpdate(null);
	}

	/**
	 * With a listener, only the comparison result and the server version are passed on and no
	 * dialog is shown; without one, a newer version opens either the forced or the optional
	 * dialog.
	 */
	public void checkUpdate(onCheckUpdateListener listener) {
		mCheckUpdateListener = listener;
		QHttpClient.PostConnection(activity, updateVersionURL, "", new QHttpClient.ConnectionHandler() {
			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = (JSONObject) object;
					// A missing "version", "url" or "is_qiangzhi_update" key throws JSONException, a
					// version part that is not a number NumberFormatException, and the check then
					// ends silently.
					newversion = jsonObject.getString("version");
					downUrl = jsonObject.getString("url");
					String updateMsg = "发现新版本";
					String newFeatureDescription = "是否更新？";
					String currentversion = Utils.getAppVersionName(activity);
					
					String ForceFlag = jsonObject.getString("is_qiangzhi_update");
					if (mCheckUpdateListener != null) {
						mCheckUpdateListener.hasNewVerion(compareVersion(newversion, currentversion), newversion);
					} else {
						if (UpdateVersionService.compareVersion(newversion, currentversion))
						{
							// Only the exact string "1" forces the update; any other value shows
							// the optional dialog.
							if (ForceFlag.equals("1"))
							{
								newFeatureDescription = "需要更新才能继续使用。";
								mustUpdateVersionDialog(updateMsg, newFeatureDescription, newversion);
							}
							else
							{
								showUpdateVersionDialog(updateMsg, newFeatureDescription, newversion);
							}
						}
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				// Only a network failure shows a toast here; bad JSON in onSuccess is just logged.
				Utils.showCustomToast(activity, R.string.network_exception);
			}
		});

	}

	public interface onCheckUpdateListener {
		void hasNewVerion(boolean isHasNewVerion, String version);
	}

	/**
	 * The dialog cannot be cancelled, so its two buttons are the only ways out: download the
	 * update or finish the activity.
	 */
	public void mustUpdateVersionDialog(String updateMsg, String newFeatureDescription, String version)
	{
		BaseDialog baseDialog = BaseDialog.getDialog(activity, "版本号:" + version,
				updateMsg + "\n" + newFeatureDescription, "更新", Y_btn, "退出", N_btn_finish);
		baseDialog.setCancelable(false);
		baseDialog.show();
	}
	
	/**
	 * 是否更新 对话框
	 */
	public void showUpdateVersionDialog(String updateMsg, String newFeatureDescription, String version) {
		BaseDialog baseDialog = BaseDialog.getDialog(activity, "版本号:" + version,
				updateMsg + "\n" + newFeatureDescription, "更新", Y_btn, "稍后更新", N_btn);
		baseDialog.show();
	}

	DialogInterface.OnClickListener N_btn_finish = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.finish();
		}
	};
	/**
	 * Used by both dialogs, so both the forced and the optional path reach the same download.
	 */
	DialogInterface.OnClickListener Y_btn = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			showDownloadDialog();
		}
	};
	DialogInterface.OnClickListener N_btn = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message must carry a boxed Integer in obj; any other obj would throw
			// ClassCastException on this cast.
			switch ((Integer) msg.obj) {
			case DOWN:
				// progress is written by the download thread just before each DOWN message is
				// sent.
				progressBar.setProgress(progress);
				tv.setText(progress + "%");
				break;
			case DOWN_FINISH:
				// 安装文件
				Utils.showCustomToast(activity, "文件下载完成，正在安装更新");
				installAPK();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载对话框
	 */
	protected void showDownloadDialog() {
		// 对话框
		downLoadDialog = new Dialog(activity);
		downLoadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		downLoadDialog.setContentView(R.layout.downloaddialog);
		// Touching outside only dismisses the dialog without setting cancelUpdate, so the download
		// keeps running and still installs when it ends.
		downLoadDialog.setCanceledOnTouchOutside(true);

		progressBar = (ProgressBar) downLoadDialog.findViewById(R.id.updateProgress);
		tv = (TextView) downLoadDialog.findViewById(R.id.tv);
		TextView btn1 = (TextView) downLoadDialog.findViewById(R.id.btn1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadDialog.dismiss();
				cancelUpdate = true;
			}
		});
		downLoadDialog.show();
		// Reset before the thread starts so that a cancel from an earlier download does not stop
		// this one.
		cancelUpdate = false;
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}
 
	public class downloadApkThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				URL url = null;
				String sdpath = "";
				sdpath = new String();
				// Uses the external storage root when it is mounted, otherwise the data directory,
				// and puts the APK in its "download" folder.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					sdpath = Environment.getExternalStorageDirectory() + "/";
				} else {
					sdpath = Environment.getDataDirectory() + "/";
				}
				fileSavePath = sdpath + "download";
				url = new URL(downUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(fileSavePath);
				if (!file.exists()) {
					// mkdir creates only the last folder, so the parent directory chosen above
					// must already exist.
					file.mkdir();
				}
				File apkFile = new File(fileSavePath, "Newady-" + newversion + ".apk");
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					// For example, with length 2048 and count 1024, progress is (1024 / 2048) *
					// 100 = 50.
					progress = (int) (((float) count / length) * 100);
					Message msgMessage = new Message();
					msgMessage.obj = DOWN;
					handler.sendMessage(msgMessage);

					// read returns -1 at end of stream, so the loop ends here and the main thread
					// is told to install.
					if (numread <= 0) {
						downLoadDialog.dismiss();
						Message message = new Message();
						message.obj = DOWN_FINISH;
						handler.sendMessage(message);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!cancelUpdate);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				downLoadDialog.dismiss();
				// This thread is not the UI thread, so the toast is posted to it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Utils.showCustomToast(activity, R.string.network_exception);
					}
				});
			}
		}
	};

	/**
	 * 安装
	 */
	private void installAPK() {
		// Rebuilds the path the download thread used from fileSavePath and newversion, so neither
		// may change between download and install.
		File apkfile = new File(fileSavePath, "Newady-" + newversion + ".apk");
		if (!apkfile.exists()) {
			return;
		}
		// An archive whose signing certificates differ from those of the running app is deleted
		// instead of installed.
		if (!hasSameSignature(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		activity.startActivity(i);
        // The app's own process is killed right after the installer is launched, so nothing after
        // this call runs.
        android.os.Process.killProcess(android.os.Process.myPid()); 
	}

	/**
	 * True only when the archive has at least one signature and the installed app's signature
	 * array equals it element by element in order; an unreadable archive or a missing own package
	 * gives false.
	 */
	private boolean hasSameSignature(File apkFile) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
    public void uninstallAPK() {
         Uri packageURI = Uri.parse("package:com.priverix.Newday");
         Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
         activity.startActivity(uninstallIntent); 
    }

	/**
	 * Returns the STAT_ID meta-data value as text, whether the manifest stores it as a string or a
	 * number, or null when the key is absent. The catch block repeats the same lookup, reading the
	 * value as an int.
	 */
	public String getSTAT_ID(){
		String STAT_ID = null;
	     try {
	         ApplicationInfo appInfo = activity.getPackageManager()
	                 .getApplicationInfo(activity.getPackageName(),
	                         PackageManager.GET_META_DATA);
	         // a number in the manifest's meta-data is not a String
	         Object value = appInfo.metaData.get("STAT_ID");
	         STAT_ID = value == null ? null : value.toString();
	     } catch (PackageManager.NameNotFoundException e) {
	         try {
	        	 ApplicationInfo appInfo = activity.getPackageManager()
	                     .getApplicationInfo(activity.getPackageName(),
	                             PackageManager.GET_META_DATA);
	        	 STAT_ID = appInfo.metaData.getInt("STAT_ID")+"";
	         } catch (PackageManager.NameNotFoundException e1) {
	         }
	     }
	     
	     return STAT_ID;
	}
	
	/**
	 * 比较版本号的大小,新版本较大时返回true,否则返回false
	 * 前面是新版本，后面是老版本
	 * @param newversion
	 * @param oldversion
	 */
    public static boolean compareVersion(String newversion ,String oldversion)
    {
		// The comparison is numeric, part by part, so "1.10" beats "1.9". A part that is not a
		// number throws NumberFormatException, which checkUpdate catches.
		String[] versionArray1 = newversion.split("\\.");
		String[] versionArray2 = oldversion.split("\\.");
    	
		Utils.E("===versionArray1.length="+versionArray1.length);
		Utils.E("=== versionArray2.length="+versionArray2.length);
		// Shared parts decide first: "2.1" against "2.0.5" compares 1 with 0 at the second part
		// and returns true.
		int minLen = Math.min(versionArray1.length, versionArray2.length);
		for (int i = 0; i < minLen; i++)
		{
			String new_part = versionArray1[i];
			String old_part = versionArray2[i];
			Utils.E("===new_part="+new_part);
			Utils.E("===old_part="+old_part);
			// An empty part, as in "1..2", is skipped rather than parsed.
			if (!new_part.equals("") && !old_part.equals(""))
			{
				if (Integer.parseInt(new_part) > Integer.parseInt(old_part))
				{
					return true;
				}
				else if (Integer.parseInt(new_part) < Integer.parseInt(old_part))
				{
					
					return false;
				}
			}
		}
		// With equal shared parts, extra parts count only when one is non-zero: "1.2.1" against
		// "1.2" is true, but "1.2.0" against "1.2" is false. A longer old version gives false, so
		// "1.2" against "1.2.1" is false.
		if (versionArray1.length > versionArray2.length)
		{
			for (int i = versionArray2.length; i< versionArray1.length; i++)
			{
				if (Integer.parseInt(versionArray1[i])!=0)
				{
					return true;
				}
			}
		}
    	
    	return false;
    }
    
    /**
     * Returns the manifest versionCode, or 0 if the lookup throws.
     */
    public int getversionCode(Context context)
    {
         int versionCode = 0;
         try {
              //获取软件版本号，对应AndroidManifest.xml下android:versionCode
              PackageManager pm = context.getPackageManager();   
              PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
              versionCode = pi.versionCode;
         } catch (Exception e) {
         }
         return versionCode;
   }
}
