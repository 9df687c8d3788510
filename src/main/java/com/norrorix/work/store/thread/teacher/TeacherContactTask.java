/*
 * Loads a teacher's contact details for a lesson record. The parsed response and a caller-supplied
 * TeacherInfo go to JsonParser.parseTeacher, and completion is then signalled through
 * PositionCallback.onPosition. The page index and count from the constructor are never sent. They
 * are only handed back unchanged to onPosition.
 */
package com.norrorix.work.store.thread.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.bean.TeacherInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.callback.PositionCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherContactTask implements DialogInterface.OnCancelListener
{
	//tag
	private final String requestTag = TeacherContactTask.class.getSimpleName() + System.currentTimeMillis();
	
	private Context context;
	private PositionCallback callback;
	
	private int pageIndex;
	private int pageCount;
	
	private int recordId;
	private int lessonId;
	
	/**
	 * Takes lessonId before recordId, the reverse of the order in which they are put into the
	 * request.
	 */
	public TeacherContactTask(Context context,PositionCallback callback,int lessonId,int recordId,int pageIndex,int pageCount)
	{
		this.context = context;
		this.callback = callback;
		
		this.pageIndex = pageIndex;
		this.pageCount = pageCount;
		
		this.recordId = recordId;
		this.lessonId = lessonId;
	}
	
	public void loadContactInfo(final TeacherInfo teacherInfo)
	{
		HashMap<String, String> map = CommonUtils.getBaseParams(context);
		map.put("c", "User");
		map.put("a", "QueryTeacherContactInfo");
		map.put("rid", String.valueOf(recordId));
		map.put("lessonid", String.valueOf(lessonId));

		HttpClient.post().url("https://edu.eduapp.example:8081/indexapp.php").params(map).tag(requestTag).build().execute(new HttpCallback() {

			@Override
			public void onError(Call call, Exception e){
				if (context != null
						&& !((Activity) context).isFinishing()){
					// Network errors show only the exception text, and onPosition is not called.
					CommonUtils.showToast(context, e.toString());
				}
			}

			@Override
			public void onResponse(String response){
				if (context != null
						&& !((Activity) context).isFinishing()){
					try{
						JSONObject json = new JSONObject(response);
						// onPosition runs only if parsing returns normally. A JSONException here
						// or from the JSONObject constructor shows a toast and skips the callback.
						JsonParser.getInstance().parseTeacher(context, json, teacherInfo);
						
						callback.onPosition(pageIndex, pageCount);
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
