/*
 * Runs a login screen that switches between SMS-code login and password login using the same two
 * inputs. The visibility of hintText acts as the mode flag: visible means code mode.
 * toggleLoginMode flips it, and requestSms, login and onUserInfo all read it. Clicks post handler
 * messages. requestSms sends a code through SmsTask and starts a 60-second countdown, and login
 * starts CodeLoginTask or PasswordLoginTask, whose results come back through onUserInfo or
 * onError. On success the user is saved, then either sent to UserPerfectActivity when mPassword is
 * 0 or the screen closes.
 */
package com.norrorix.work.store.a.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.thread.setting.SmsTask;
import com.norrorix.work.store.thread.login.CodeLoginTask;
import com.norrorix.work.store.thread.login.PasswordLoginTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.IndexCallback;
import com.norrorix.work.store.utils.callback.UserInfoCallback;
import com.norrorix.work.store.utils.timer.SmsCountDownTimer;

/**
 * 描述：登录/注册界面
 */

public class LoginsActivity extends BaseActivity implements View.OnClickListener, UserInfoCallback, IndexCallback{
    /**
     * Set in initData and cleared unconditionally in onDestroy; used as the Context for tasks,
     * toasts and the timer.
     */
    public static LoginsActivity instance;
    private String tag = LoginsActivity.class.getSimpleName() + System.currentTimeMillis();
    private TextView actionText ,typeText,getSmsText,hintText,errorText;
    private EditText phoneEdit,smsEdit;
    private LinearLayout getSmsView;
    private ImageView closeImg;
    /**
     * Hold the last values read from the inputs. code is read again in onUserInfo as the password
     * when in password mode.
     */
    private String phone = "",code="";
    /**
     * Only created for code login, and dismissed in onUserInfo.
     */
    private LoadingDialog loadingDialog;


    /**
     * Replaced on every accepted SMS request; onDestroy cancels only the latest one.
     */
    private  SmsCountDownTimer countDownTimer;

    public static LoginsActivity getInstance() {
        return instance;
    }

    public static void start(Context context){
        context.startActivity(new Intent(context,LoginsActivity.class));
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Cancelling stops further countdown ticks from updating views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        CommonUtils.hideKeyboard(instance);
    }

    @Override
    public void initData() {
        instance = this;
    }

    @Override
    public void initView() {
        typeText = (TextView) findViewById(R.id.type_text);
        errorText = (TextView) findViewById(R.id.error_text);
        actionText = (TextView) findViewById(R.id.action_text);
        getSmsText = (TextView) findViewById(R.id.getsms_text);
        hintText = (TextView) findViewById(R.id.hint_text);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        smsEdit = (EditText) findViewById(R.id.sms_edit);
        getSmsView = (LinearLayout) findViewById(R.id.getsms_view);
        closeImg = (ImageView) findViewById(R.id.close_img);
    }

    @Override
    public void initListener() {
        getSmsView.setOnClickListener(this);
        actionText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        closeImg.setOnClickListener(this);
    }

    //获取验证码
    private static final int msgGetSms = 0;

    /**
     * Message codes for the handler: request SMS, log in, toggle mode.
     */
    private static final int msgLogin = 1;

    private static final int msgToggleMode = 2;

    /**
     * Replaced by the user object delivered to onUserInfo.
     */
    private UserInfo userInfo = new UserInfo();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgGetSms://获取短信
                    CommonUtils.hideKeyboard(instance);
                    requestSms();
                    break;

                case msgLogin://登录
                    CommonUtils.hideKeyboard(instance);
                    login();
                    break;
                case msgToggleMode://切换登录类型
                    toggleLoginMode();
                    break;
            }
        }
    };

    private void requestSms() {
        phone = phoneEdit.getText().toString();
        // An invalid phone number only shows a toast; no SMS is sent and no countdown starts.
        if (!CommonUtils.isPhoneNumber(phone)) {
            CommonUtils.showToast(instance, R.string.jm_please_enter_right_phone_number);
        } else {
            // This activity is passed as the task's callback.
            new SmsTask(instance, this, phone, 11111).sendSms();
            // 60000 ms in 1000 ms steps gives 60 one-second ticks, which update the SMS text and
            // view.
            countDownTimer = new SmsCountDownTimer(60000, 1000, getSmsText,getSmsView,instance);
            countDownTimer.start();
        }
    }

    private void login() {
        phone = phoneEdit.getText().toString();
        code = smsEdit.getText().toString();
        // Empty input shows a toast that matches the mode: a code prompt if hintText is visible,
        // otherwise a password prompt.
        if (CommonUtils.isEmpty(code)) {
            CommonUtils.showToast(instance, hintText.getVisibility() == View.VISIBLE ? R.string.jm_please_enter_identifying_code : R.string.jm_please_enter_password_code);
        } else {
            // Code mode passes a loading dialog into the task; password mode uses none.
            if (hintText.getVisibility() == View.VISIBLE) {
                loadingDialog = new LoadingDialog(instance);
                new CodeLoginTask(instance, this, phone, code, new UserInfo(),loadingDialog).login();
            } else {
                new PasswordLoginTask(instance, this, phone, code, new UserInfo()).login();
            }
        }
    }

    private void toggleLoginMode() {
        // Visible hint means code mode, so this switches to password mode. INVISIBLE keeps the
        // layout space, and the input becomes masked text.
        if (hintText.getVisibility() == View.VISIBLE) {
            hintText.setVisibility(View.INVISIBLE);
            getSmsView.setVisibility(View.INVISIBLE);
            smsEdit.setHint(R.string.jm_please_enter_password_code);
            smsEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            smsEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            typeText.setText(R.string.jm_login_by_identifying_str);
        } else {
            // Back to code mode: a numeric input shown in plain digits, with the SMS button
            // visible again.
            hintText.setVisibility(View.VISIBLE);
            getSmsView.setVisibility(View.VISIBLE);
            smsEdit.setHint(R.string.jm_please_enter_identifying_code);
            smsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            smsEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // The label always names the mode you would switch to, not the current one.
            typeText.setText(R.string.jm_login_by_password_str);
        }
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.getsms_view://获取验证码
                    handler.sendEmptyMessage(msgGetSms);
                    break;
                case R.id.action_text:
                    handler.sendEmptyMessage(msgLogin);
                    break;
                case R.id.type_text://切换登录类型
                    handler.sendEmptyMessage(msgToggleMode);
                    break;
                case R.id.close_img:
                    // The close icon takes the same animated finish as the system back key.
                    onBackPressed();
                    break;
            }
        }
    }

    /**
     * 获取用户信息成功回调
     *
     * @param user 用户信息
     */
    @Override
    public void onUserInfo(UserInfo user) {
        // Clears both inputs so the typed code or password is not left on screen.
        phoneEdit.setText("");
        smsEdit.setText("");
        CommonUtils.dismissDialog(loadingDialog);
        // The user is saved in both branches: the profile screen reads it to complete it.
        CommonUtils.saveUserInfo(instance,user);
        userInfo = user;
        // In password mode the typed password is kept as mReallyPassword; in code mode it is set
        // to an empty string.
        if (hintText.getVisibility()!= View.VISIBLE){
            userInfo.mReallyPassword = code;
        }else {
            userInfo.mReallyPassword = "";
        }
        // mPassword 0 sends the user to complete the profile. Otherwise the user is saved again,
        // now holding mReallyPassword, since user and userInfo are the same object, and the screen
        // closes.
        if (userInfo.mPassword == 0){
            UserPerfectActivity.start(instance);
        }else {
            CommonUtils.saveUserInfo(instance,user);
            onBackPressed();
        }
    }

    //登录错误信息回调
    @Override
    public void onError(String msg) {
        // Login errors are shown inline in errorText rather than as a toast.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(msg);
    }

    @Override
    public void onIndex(int position) {
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }
}
