/*
 * Sends the edited profile fields of a UserInfo to the server and, on success, updates that same
 * UserInfo and passes it to UserCallback.onUser. The optional LoadingDialog is made cancelable
 * with onCancel as its listener, and onCancel dismisses it and cancels the tagged request.
 * updateUser posts with 60-second timeouts and dismisses the dialog in onAfter.
 */
package com.norrorix.work.store.thread.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.file.Md5Util;
import com.norrorix.work.store.utils.callback.UserCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateTask implements DialogInterface.OnCancelListener
{
	//tag
	public static final String requestTag = UserUpdateTask.class.getSimpleName()+ System.currentTimeMillis();
	
	/**
	 * 60,000 ms, that is 60 seconds, used alike for the connect, read and write timeouts.
	 */
	private final int timeoutMillis = 60000;
		
	private UserCallback callback;
	
	private UserInfo userInfo;
	/**
	 * An empty password leaves the password unchanged: it is neither sent nor copied into
	 * userInfo.
	 */
	private String password = "";
	private String userId = "";
	
	private Context context;
	private LoadingDialog progressDialog;
	
	public UserUpdateTask(Context context,UserCallback callback,UserInfo userInfo,String password,String userId,LoadingDialog progressDialog)
	{
		this.context = context;
		this.callback = callback;
		
		this.userInfo = userInfo;
		this.password = password;
		this.userId = userId;
		
		// When null is passed, progressDialog stays null, no cancel listener is set and onError
		// shows no toast.
		if (progressDialog != null)
		{
			this.progressDialog = progressDialog;
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCancelListener(this);
			this.progressDialog.setMessageRes(R.string.jm_wait_for_updete_message_str);
		}
	}

	public void updateUser()
	{
		HashMap<String, String> map = CommonUtils.getBaseParams(context);
		map.put("c", "User");
		map.put("a", "updateuser");
		map.put("id", userId);
		map.put("uname", userInfo.mName);
		map.put("sex", userInfo.mSex);
		map.put("wx", userInfo.mWeChat);
		if(!password.isEmpty()){
			// Only the hash from Md5Util goes to the server, and the plain value is kept for the
			// success path.
			map.put("password", Md5Util.md5OfString(password));
		}
		map.put("headimg", userInfo.mAvatarImage);
		map.put("identity", String.valueOf(userInfo.mIdentity));

		HttpClient.post().url("https://edu.eduapp.example:8081/indexapp.php").params(map).tag(requestTag).build().readTimeOut(timeoutMillis).writeTimeOut(timeoutMillis).connTimeOut(timeoutMillis).execute(new HttpCallback() {

			@Override
			public void onAfter(){
				CommonUtils.dismissDialog(progressDialog);
			}

			@Override
			public void onError(Call call, Exception e){
				if (context != null
						&& !((Activity) context).isFinishing()){
					// The error toast depends on the dialog, so without a dialog a network error
					// shows nothing.
					if (progressDialog != null){
						CommonUtils.dismissDialog(progressDialog);
						CommonUtils.showToast(context, e.toString());
					}
				}
			}

			@Override
			public void onResponse(String response){
				Log.d("www.eduapp.example", "UpdateUserThread  " + response);

				if (context != null
						&& !((Activity) context).isFinishing()){
					try{
						JSONObject json = new JSONObject(response);

						int code = json.getInt("code");

						// Code 0 is failure: the server msg is shown and userInfo stays unchanged.
						if (code == 0){
							CommonUtils.showToast(context, json.getString("msg"));
							CommonUtils.dismissDialog(progressDialog);
						}
						else{
							// update password
							if (!password.isEmpty()){
								// Copied only after the server accepted the update, so a failed
								// request never changes the stored password.
								userInfo.mReallyPassword = password;
							}

							// The avatar path is rebuilt as prefix plus file name, for example
							// "img/" and "a.png" give "img/a.png".
							userInfo.mAvatarImagePath = userInfo.mAvatarImagePre+ userInfo.mAvatarImage;
							
							if(callback != null)
								callback.onUser(userInfo);
						}
					}
					catch (JSONException e){
						CommonUtils.showToast(context, e.toString());
					}
				}
			}

		});
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		CommonUtils.dismissDialog(progressDialog);
		
		HttpClient.getInstance().cancelTag(requestTag);
	}
	
}
