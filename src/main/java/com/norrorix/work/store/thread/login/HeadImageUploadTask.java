/*
 * Uploads an image file as multipart form data and reports the server's stored image name back
 * through IndexMessageCallback.onMessage, along with the caller's position value. The file's MD5
 * is computed once in the constructor and used both as the upload file name and as the "filename"
 * form parameter. On success the wait dialog is left open for the listener to carry on with. On a
 * network, server or JSON failure it is dismissed and a toast is shown.
 */
package com.norrorix.work.store.thread.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.store.R;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.file.Md5Util;
import com.norrorix.work.store.utils.callback.IndexMessageCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 */
public class HeadImageUploadTask implements DialogInterface.OnCancelListener {
    /**
     * onCancel uses this tag to cancel only this upload.
     */
    private final String tag = HeadImageUploadTask.class.getSimpleName() + System.currentTimeMillis();
    /**
     * 60 000 ms, applied to the connect, read and write timeouts alike.
     */
    private final int timeout = 60 * 1000;
    private Context context;
    private IndexMessageCallback listener;
    private int position;
    private File imageFile;
    private LoadingDialog waitDialog;
    private String fileName = "";
    private String userId = "";

    public HeadImageUploadTask(Context context, IndexMessageCallback listener, LoadingDialog waitDialog, File imageFile, String userId, int position) {
        this.context = context;
        this.listener = listener;
        this.imageFile = imageFile;
        this.userId = userId;
        this.position = position;
        // A null dialog is accepted; waitDialog then stays null and the later dismissDialog calls
        // receive null.
        if (waitDialog != null) {
            this.waitDialog = waitDialog;
            this.waitDialog.setMessageRes(R.string.jm_wait_for_upload_head_str);
        }
        // Hashing happens at construction, before upload(), so the file must already be written
        // when the task is created.
        this.fileName = Md5Util.md5OfFile(imageFile);
    }

    public void upload() {
        HashMap<String, String> paramsMap = CommonUtils.getBaseParams(context);
        paramsMap.put("filename", fileName);
        paramsMap.put("id", userId);
        // The file goes in the "file" part under its MD5 name, alongside the base parameters and
        // user id.
        HttpClient.post().url("https://edu.app.example:8081/indexapp.php?c=Upload&a=UploadFile").addFile("file", fileName, imageFile).params(paramsMap).tag(tag).build().connTimeOut(timeout).readTimeOut(timeout).writeTimeOut(timeout).execute(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                CommonUtils.dismissDialog(waitDialog);
                CommonUtils.showToast(context, e.toString());
            }

            @Override
            public void onResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both checks must pass; a missing "success" or "code" key throws and is
                    // handled in the catch.
                    if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                        // The dialog is deliberately not dismissed here, so the listener's next
                        // request can keep showing it.
                        listener.onMessage(position, jsonObject.getString("image"));
                    } else {
                        CommonUtils.dismissDialog(waitDialog);
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    Log.d("www.app.example", " UploadHeadImgThread.start  " + e.toString());
                    CommonUtils.dismissDialog(waitDialog);
                    CommonUtils.showToast(context, e.toString());
                }
            }
        });
    }
    
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Only cancels the request; the dialog is not dismissed here.
        HttpClient.getInstance().cancelTag(tag);
    }
}
