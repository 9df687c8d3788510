/*
 * Submits a daily task, identified by a task id and a share id, and reports the outcome as a
 * boolean through EnabledCallback. submitDailyTask posts the ids under requestTag, and onCancel
 * cancels by that tag. The response is cut to begin at its first "{" before parsing. Results are
 * handled only while the context is an Activity that is not finishing.
 */
package com.norrorix.work.store.thread.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.EnabledCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskTask implements DialogInterface.OnCancelListener
{
	//tag
	public static final String requestTag = DailyTaskTask.class.getSimpleName() + System.currentTimeMillis();
	
	private EnabledCallback callback;
	
	private String taskId = "";
	private String shareId = "";
	
	private Context context;
	
	public DailyTaskTask(Context context,EnabledCallback callback,String taskId,String shareId)
	{
		this.context = context;
		this.callback = callback;
		
		this.taskId = taskId;
		this.shareId = shareId;
	}
	
	public void submitDailyTask()
	{
		HashMap<String, String> map = CommonUtils.getBaseParams(context);
		map.put("c", "CourseWork");
		map.put("a", "HandleUserTaskDaily");
		map.put("task_id", taskId);
		map.put("share_id", shareId);

		HttpClient.post().url("https://edu.eduapp.example:8081/indexapp.php").params(map).tag(requestTag).build().execute(new HttpCallback() {

			@Override
			public void onError(Call call, Exception e){
				if (context != null
						&& !((Activity) context).isFinishing()){
					CommonUtils.showToast(context, e.toString());
				}
			}

			// Text before the first "{" is dropped: for "ok{\"success\":true}" parsing starts at
			// index 2. With no "{", indexOf gives -1, Math.max turns it into 0, and the whole
			// trimmed response is parsed.
			@Override
			public void onResponse(String response){
				// skip anything in front of the JSON object
				String json = response.substring(Math.max(response.indexOf("{"), 0), response.length()).trim();

				if (context != null
						&& !((Activity) context).isFinishing()){
					try{
						JSONObject object = new JSONObject(json);
						// A true flag reports true, and a false one shows msg ("" if absent) and
						// reports false. A missing success field throws JSONException, and then
						// the callback is not called.
						if (object.getBoolean("success")){
							// 提交完成
							callback.onEnabledChanged(true);
						}
						else{
							CommonUtils.showToast(context, object.optString("msg"));
							callback.onEnabledChanged(false);
						}
					}
					catch (JSONException e){
						// Parse errors only show the exception text, and the callback is not
						// called.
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
