/*
 * Fetches the share text, link and image for a lesson record and passes them to
 * FourStringCallback.onResult. requestShareUrl posts the record and lesson ids under requestTag,
 * and onCancel cancels by that tag. Responses are handled only while the context is an Activity
 * that is not finishing.
 */
package com.norrorix.work.store.thread.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.ShareTextUtils;
import com.norrorix.work.store.utils.callback.FourStringCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonShareTask implements DialogInterface.OnCancelListener
{
	//tag
	public static final String requestTag = LessonShareTask.class.getSimpleName() + System.currentTimeMillis();
	
	private FourStringCallback callback;
	
	private String recordId = "";
	private String lessonId = "";
	
	private Context context;
	
	public LessonShareTask(Context context,FourStringCallback callback,String recordId,String lessonId)
	{
		this.context = context;
		this.callback = callback;
		
		this.recordId = recordId;
		this.lessonId = lessonId;
	}
	
	public void requestShareUrl()
	{
		HashMap<String, String> map = CommonUtils.getBaseParams(context);
		map.put("c", "Lesson");
		map.put("a", "GetLessonShareUrl");
		map.put("rid", recordId);
		map.put("lessonid", lessonId);

		HttpClient.post().url("https://edu.eduapp.example:8081/indexapp.php").params(map).tag(requestTag).build().execute(new HttpCallback() {

			@Override
			public void onError(Call call, Exception e){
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
						// getBoolean throws when success is missing, so such a response ends in
						// the catch with a toast and no callback.
						if (json.getBoolean("success")){

							// Both text fields pass through ShareTextUtils.formatText, while url
							// and imagePath are passed on as received. optString gives "" for any
							// missing field.
							String tips = ShareTextUtils.formatText(json.optString("msg"));
							String title = ShareTextUtils
									.formatText(json.optString("sharecontent"));
							String url = json.optString("shareurl");
							String imagePath = json.optString("shareimage");

							callback.onResult(tips,title,url,imagePath);
						}
						else{
							// On failure only a toast appears and onResult is not called.
							CommonUtils.showToast(context, json.optString("msg"));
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
