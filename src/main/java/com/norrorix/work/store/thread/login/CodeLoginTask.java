/*
 * Logs a user in with a mobile number and a verification code, then makes sure the account has an
 * avatar. login() posts the credentials. On code 200 the response is parsed into the caller's
 * UserInfo and the real user id is saved. If the avatar image is blank, a bundled default picture
 * is saved to storage and uploaded through HeadImageUploadTask. That task's onMessage here stores
 * the returned image name and runs UserUpdateTask, whose onUser here dismisses the loading dialog
 * and hands the user to the listener. The one LoadingDialog is passed down this chain and
 * dismissed by whichever step finishes or fails.
 */
package com.norrorix.work.store.thread.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.store.R;
import com.norrorix.work.store.app.MyApplication;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.thread.setting.UserUpdateTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.storage.ImageStorage;
import com.norrorix.work.store.utils.callback.IndexMessageCallback;
import com.norrorix.work.store.utils.callback.UserCallback;
import com.norrorix.work.store.utils.callback.UserInfoCallback;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录
 */
public class CodeLoginTask implements DialogInterface.OnCancelListener,IndexMessageCallback,UserCallback{
    /**
     * Class name plus creation time in milliseconds labels this task's login request.
     */
    private String tag = CodeLoginTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private UserInfo userInfo = new UserInfo();
    private UserInfoCallback listener;
    private String mobile = "";
    private String code = "";

    private LoadingDialog loadingDialog;
    private File avatarFile;

    /**
     * The dialog must be non-null because it is configured at once; cancelling it routes to
     * onCancel below.
     */
    public CodeLoginTask(Context context, UserInfoCallback listener, String mobile, String code, UserInfo userInfo,LoadingDialog loadingDialog){
        this.context = context;
        this.listener = listener;
        this.mobile = mobile;
        this.code = code;
        this.userInfo = userInfo;
        this.loadingDialog = loadingDialog;
        this.loadingDialog.setMessageRes(R.string.jm_login_loading_dialog_str);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setCancelListener(this);
    }
    public void login(){
        HashMap<String, String> paramsMap = CommonUtils.getBaseParams(context);
        paramsMap.put("c", "User");
        paramsMap.put("a", "loginByMobile");
        paramsMap.put("id", "");
        paramsMap.put("mobile", mobile);
        paramsMap.put("code", code);
        HttpClient.post().url("https://edu.app.example:8081/indexapp.php").params(paramsMap).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                // Drops the response once the screen is closing; the cast requires context to be
                // an Activity, or it throws ClassCastException.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "code" makes getInt throw and lands in the catch below; for any
                    // non-200 code the server's "msg" (optString gives "" if absent) goes to
                    // listener.onError.
                    if (jsonObject.getInt("code") != 200) {
                        CommonUtils.dismissDialog(loadingDialog);
                        listener.onError(jsonObject.optString("msg"));
                        return;
                    }
                    // parseUser is handed the caller's UserInfo instance, and the steps below read
                    // mRealUserId and mAvatarImage from that same object.
                    JsonParser.getInstance().parseUser(context,jsonObject,userInfo);
                    // 将用户ID设置成登录账号ID
                    CommonUtils.saveUserId(context, userInfo.mRealUserId);
                } catch (JSONException e) {
                    CommonUtils.dismissDialog(loadingDialog);
                    CommonUtils.showToast(context, e.toString());
                    return;
                }
                // 如果头像image为空
                if (userInfo.mAvatarImage.isEmpty() || userInfo.mAvatarImage.endsWith(File.separator)) {
                    saveAvatarAndUpload();
                } else {
                    CommonUtils.dismissDialog(loadingDialog);
                    listener.onUserInfo(userInfo);
                }
            }
            @Override
            public void onError(Call call, Exception e) {
                Log.d("www.app.example", "AuthLoginThread.start " + e.toString());
                if (context == null || ((Activity) context).isFinishing() || loadingDialog == null) {
                    return;
                }
                CommonUtils.dismissDialog(loadingDialog);
                CommonUtils.showToast(context, e.toString());
            }
        });
    }
    private void saveAvatarAndUpload() {
        // If decoding the bundled picture gives null, no file is written and avatarFile keeps its
        // current value, which is null on first use, yet the upload below still runs.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_normal_headimg);
        if (bitmap != null) {
            String avatarPath = ImageStorage.getInstance().getImageDir(context);
            ImageStorage.getInstance().saveBitmap(bitmap, avatarPath, "headimage.png", 0);
            // Built by plain concatenation, so a directory "/x/img/" gives "/x/img/headimage.png";
            // without a trailing separator it would join as "/x/imgheadimage.png".
            avatarFile = new File(avatarPath + "headimage.png");
        }
        // Passes this as the IndexMessageCallback so the upload result returns to onMessage;
        // position 1 comes back as the id there, which onMessage ignores.
        new HeadImageUploadTask(context, this, loadingDialog, avatarFile, userInfo.mUserId, 1).upload();
    }
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancels through the application's shared httpManager rather than by this task's tag.
        CommonUtils.dismissDialog(loadingDialog);
        MyApplication.getInstance().httpManager.cancelRequests();
    }
    @Override
    public void onMessage(int id, String message) {
        userInfo.mAvatarImage = message;
        userInfo.mAvatarImagePath = userInfo.mAvatarImagePre + message;
        // Passes this as the UserCallback, so onUser below completes the login once the profile
        // update returns.
        new UserUpdateTask(context, this, userInfo, "",userInfo.mUserId, loadingDialog).updateUser();
    }
    @Override
    public void onUser(UserInfo newInfo) {
        // Last step of the avatar branch; the dialog has stayed open through upload and update
        // until here.
        CommonUtils.dismissDialog(loadingDialog);
        listener.onUserInfo(newInfo);
    }
}
