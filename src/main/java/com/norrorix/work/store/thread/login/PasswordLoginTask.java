/*
 * Logs a user in with a mobile number and password. The password is MD5-hashed and lowercased in
 * the constructor, so only the hash is kept and sent. The task creates and configures its own
 * LoadingDialog, with cancel routed to onCancel. On code 200 the response is parsed into the
 * caller's UserInfo, the real user id is saved and the listener gets onUserInfo. Otherwise it gets
 * onError with the server message, or a toast on network or JSON failure.
 */
package com.norrorix.work.store.thread.login;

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
import com.norrorix.work.store.utils.callback.UserInfoCallback;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登录
 */
public class PasswordLoginTask implements DialogInterface.OnCancelListener{
    /**
     * onCancel uses this tag to cancel only this login request.
     */
    private String tag = PasswordLoginTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private UserInfoCallback listener;
    private UserInfo userInfo = new UserInfo();
    private String mobile = "";
    private String password = "";

    private LoadingDialog loadingDialog;

    public PasswordLoginTask(Context context,UserInfoCallback listener,String mobile,String password,UserInfo userInfo){
        this.context = context;
        this.listener = listener;
        this.mobile = mobile;
        // Lowercasing makes the hex digest the same whatever letter case md5OfString returns, e.g.
        // "AB12" becomes "ab12".
        this.password = Md5Util.md5OfString(password).toLowerCase();
        this.userInfo = userInfo;
        // Built from the same context, so context must be usable to create a dialog.
        loadingDialog = new LoadingDialog(this.context);
        loadingDialog.setMessageRes(R.string.jm_login_loading_dialog_str);
        loadingDialog.setCancelable(true);
        loadingDialog.setCancelListener(this);
    }
    public void login(){
        HashMap<String, String> paramsMap = CommonUtils.getBaseParams(context);
        paramsMap.put("c", "User");
        paramsMap.put("a", "loginmobile");
        paramsMap.put("id", "");
        paramsMap.put("mobile", mobile);
        paramsMap.put("password", password);
        HttpClient.post().url("https://edu.app.example:8081/indexapp.php").params(paramsMap).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "code" throws and falls to the catch; a non-200 code passes "msg"
                    // (or "" if absent) to onError.
                    if (jsonObject.getInt("code") != 200) {
                        CommonUtils.dismissDialog(loadingDialog);
                        listener.onError(jsonObject.optString("msg"));
                    }else{
                        // After parsing, mRealUserId is saved as the current user id before the
                        // listener is told.
                        JsonParser.getInstance().parseUser(context,jsonObject,userInfo);
                        // 将用户ID设置成登录账号ID
                        CommonUtils.saveUserId(context, userInfo.mRealUserId);
                        CommonUtils.dismissDialog(loadingDialog);
                        listener.onUserInfo(userInfo);
                    }
                } catch (JSONException e) {
                    // Malformed JSON shows the exception text as a toast instead of calling
                    // listener.onError.
                    CommonUtils.dismissDialog(loadingDialog);
                    CommonUtils.showToast(context, e.toString());
                }
            }
            @Override
            public void onError(Call call, Exception e) {
                Log.d("www.app.example", "AuthLoginThread.start " + e.toString());
                // Logs first, then does nothing more if the screen is closing; the cast requires
                // an Activity context.
                if (context == null || ((Activity) context).isFinishing() || loadingDialog == null) {
                    return;
                }
                CommonUtils.dismissDialog(loadingDialog);
                CommonUtils.showToast(context, e.toString());
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Dismisses the dialog and cancels this task's request by tag.
        CommonUtils.dismissDialog(loadingDialog);
        HttpClient.getInstance().cancelTag(tag);
    }
}
