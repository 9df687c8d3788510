/*
 * Asks the server to send an SMS to a mobile number and reports success by passing the caller's
 * smsType back through IndexCallback.onIndex. sendSms posts the number tagged with requestTag, and
 * onCancel cancels requests by that tag. Results and errors are handled only while the context is
 * an Activity that is not finishing.
 */
package com.norrorix.work.store.thread.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.IndexCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsTask implements DialogInterface.OnCancelListener
{
	//tag
	public static final String requestTag = SmsTask.class.getSimpleName() + System.currentTimeMillis();
	
	private IndexCallback callback;
	
	/**
	 * Never sent to the server and only echoed back unchanged in onIndex.
	 */
	private int smsType;
	
	private String mobile = "";
	
	private Context context;
	
	public SmsTask(Context context,IndexCallback callback,String mobile,int smsType)
	{
		this.context = context;
		this.callback = callback;
		
		this.mobile = mobile;
		this.smsType = smsType;
	}
	
	public void sendSms()
	{
		HashMap<String, String> map = CommonUtils.getBaseParams(context);
		map.put("c", "sendMessage");
		map.put("a", "sendSms");
		map.put("mobile", mobile);
		// id is always empty and type always "0", whatever smsType is.
		map.put("id", "");
		map.put("type", "0");

		HttpClient.post().url("https://edu.eduapp.example:8081/indexapp.php").params(map).tag(requestTag).build().execute(new HttpCallback() {

			@Override
			public void onAfter(){
			}

			@Override
			public void onError(Call call, Exception e){
				// The cast requires context to be an Activity.
				if (context != null
						&& !((Activity) context).isFinishing()){
					CommonUtils.showToast(context, e.toString());
				}
			}

			@Override
			public void onResponse(String response){
				if (context != null
						&& !((Activity) context).isFinishing()){
					try{
						JSONObject json = new JSONObject(response);
						// Code 0 is treated as failure and shows the server msg, and every other
						// code counts as success.
						if (json.getInt("code") == 0){
							CommonUtils.showToast(context, json.getString("msg"));
						}
						else{
							callback.onIndex(smsType);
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
		HttpClient.getInstance().cancelTag(requestTag);
	}
	
}
