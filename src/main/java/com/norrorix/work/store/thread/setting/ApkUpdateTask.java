/*
 * Asks the server whether an APK newer than the installed one exists and hands its details to an
 * UpdateCallback. The constructor reads the installed version code and name. In mode 2 it also
 * builds a cancelable loading dialog whose cancel calls onCancel. checkUpdate posts those version
 * values tagged with requestTag. The response handler records an "updatestate" of 1 or 2 and, for
 * an update, the APK URL and size through EventTracker. Only mode 2 shows toasts for the
 * up-to-date, server-error and network-failure cases.
 */
package com.norrorix.work.store.thread.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import okhttp3.Call;

import com.norrorix.work.store.R;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.thread.download.DownloadManager;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.EventTracker;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateTask implements DialogInterface.OnCancelListener
{
	//tag
	public static final String requestTag = ApkUpdateTask.class.getSimpleName()+ System.currentTimeMillis();
			
	private UpdateCallback callback;
	
	private int versionCode;
	private String versionName = "";
	
	private Context context;
	private LoadingDialog progressDialog;
	
	/**
	 * Only the value 2 changes behaviour: it creates the dialog and enables toasts, and any other
	 * value checks silently.
	 */
	private int checkMode;
	
	public ApkUpdateTask(Context context,UpdateCallback callback, int mode)
	{
		this.context = context;
		this.callback = callback;
		
		this.checkMode = mode;
		if (checkMode == 2)
		{
			// dialog
			progressDialog = new LoadingDialog(context);
			progressDialog.setMessageRes(R.string.jm_check_update_dialog_str);
			progressDialog.setCancelable(true);
			progressDialog.setCancelListener(this);
		}
		
		// 获取版本号
		try
		{
			// If the package lookup fails, versionCode stays 0 and versionName stays "", so any
			// server version_code above 0 is then reported as newer.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public void checkUpdate()
	{
		HashMap<String, String> map = CommonUtils.getBaseParams(context);
		map.put("c", "CourseWork");
		map.put("a", "GetApkInfo");
		map.put("version_code", String.valueOf(versionCode));
		map.put("version_name", versionName);

		HttpClient.post().url("https://edu.eduapp.example:8081/indexapp.php").params(map).tag(requestTag).build().execute(new HttpCallback() {

			@Override
			public void onAfter(){
				// progressDialog exists only in mode 2, so other modes skip the dismiss.
				if(progressDialog != null){
					CommonUtils.dismissDialog(progressDialog);
				}
			}

			@Override
			public void onError(Call call, Exception e){
				if (checkMode == 2 && progressDialog != null && context != null){
					CommonUtils.showToast(context, R.string.jm_net_is_not_connect_str);
				}
			}

			@Override
			public void onResponse(String response){
				try{
					if (context != null){
						JSONObject json = new JSONObject(response);
						int code = json.getInt("code");
						if (code == 200){

							// Compared as integers: installed 12 against server 13 reports an
							// update, while 13 against 13 falls to the up-to-date branch.
							int serverCode = Integer.valueOf(json
									.optString("version_code"));
							
							// An update is also treated as up to date, with "updatestate" set to
							// 2, while DownloadManager is already downloading the same apk_url. A
							// missing apk_url throws JSONException here and ends in the catch
							// below.
							if (serverCode > versionCode && !DownloadManager.getInstance().isDownloading(json.getString("apk_url"))){
								
								EventTracker.getInstance().putInt(context, "updatestate", 1);
								
								String apkUrl = json.getString("apk_url");
								String apkMsg = json.optString("apk_msg");
								String serverVersionName = json.optString("version_name");
								long apkLength = json.optLong("apk_size");
								
								EventTracker.getInstance().putString(context, "apkPath", apkUrl);
								EventTracker.getInstance().putLong(context, "apkSize", apkLength);

								callback.onUpdateFound(apkUrl, apkMsg, apkLength,serverVersionName);
							}
							else{
								// 已经是最新版本
								EventTracker.getInstance().putInt(context, "updatestate", 2);
								
								if (checkMode == 2){
									// 手动检测
									CommonUtils.showToast(context, "已是最新");
								}
							}
						}
						else{
							// A code other than 200 shows the server's msg in mode 2 and is
							// otherwise ignored, leaving "updatestate" unchanged.
							if (checkMode == 2){
								// 手动检测
								CommonUtils.showToast(context, json.getString("msg"));
							}
						}
					}
				}
				catch (JSONException e){
					e.printStackTrace();
				}
			}

		});
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (progressDialog != null)
		{
			CommonUtils.dismissDialog(progressDialog);
		}
		
		HttpClient.getInstance().cancelTag(requestTag);
	}
	
	public interface UpdateCallback
	{
		void onUpdateFound(String apkPath,String msg,long size,String serverVersionName);
	}
	
}
