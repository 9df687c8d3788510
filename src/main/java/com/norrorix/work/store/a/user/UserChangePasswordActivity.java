/*
 * Changes the user's password after SMS verification of the phone number stored for the current
 * user. Tapping the code button sends an SMS through SmsTask and starts a 60-second countdown.
 * Tapping the finish button validates the form and logs in with phone and code through
 * CodeLoginTask. The login result arrives in onUserInfo, which sends the new password through
 * UserUpdateTask, and onUser then saves the returned user and closes the screen; task errors come
 * back as toasts through onError.
 */
package com.norrorix.work.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.db.UserDao;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.thread.login.CodeLoginTask;
import com.norrorix.work.store.thread.setting.SmsTask;
import com.norrorix.work.store.thread.setting.UserUpdateTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.IndexCallback;
import com.norrorix.work.store.utils.callback.UserCallback;
import com.norrorix.work.store.utils.callback.UserInfoCallback;
import com.norrorix.work.store.utils.timer.SmsCountDownTimer;

public class UserChangePasswordActivity extends BaseActivity implements View.OnClickListener, UserInfoCallback, IndexCallback, UserCallback {

    /**
     * Loaded from UserDao in initData; its mPhone is shown on screen and is the number both the
     * SMS and the code login use. It is replaced later by the user the code login returns.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Static handle used as the context for tasks, toasts and the keyboard helper; cleared in
     * onDestroy.
     */
    public static UserChangePasswordActivity instance;
    private String smsCode = "";
    private SmsCountDownTimer countDownTimer;
    private LoadingDialog loadingDialog;

    private EditText passwordEdit, smsEdit, confirmEdit;

    private RelativeLayout backView, operateView;

    private LinearLayout getSmsView;

    private TextView titleText, operateText, getSmsText, phoneText;

    private final int MSG_REQUEST_SMS = 0;
    private final int MSG_SUBMIT = 1;
    private final int MSG_START_COUNTDOWN = 2;

    public static void start(Activity context) {
        context.startActivity(new Intent(context, UserChangePasswordActivity.class));
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both button actions hide the soft keyboard before they run; the countdown message is posted
     * from requestSms.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REQUEST_SMS:
                    CommonUtils.hideKeyboard(instance);
                    requestSms();
                    break;
                case MSG_SUBMIT:
                    CommonUtils.hideKeyboard(instance);
                    submitPassword();
                    break;
                case MSG_START_COUNTDOWN:
                    startCountdown();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.hideKeyboard(instance);
    }

    @Override
    public void initData() {
        instance = this;
        userInfo = UserDao.getInstance(instance).getUser(CommonUtils.getUserId(instance));
    }

    @Override
    public void initView() {
        backView = (RelativeLayout) findViewById(R.id.back_view);

        titleText = (TextView) findViewById(R.id.title_text);

        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateText = (TextView) findViewById(R.id.operate_text);
        operateView.setVisibility(View.VISIBLE);
        operateText.setTextColor(getResources().getColor(R.color.color_tv_blue));

        getSmsText = (TextView) findViewById(R.id.getsms_text);

        passwordEdit = (EditText) findViewById(R.id.password_edit);
        confirmEdit = (EditText) findViewById(R.id.confirm_edit);
        smsEdit = (EditText) findViewById(R.id.sms_edit);

        getSmsView = (LinearLayout) findViewById(R.id.getsms_view);

        phoneText = (TextView) findViewById(R.id.phone_text);
        phoneText.setText(userInfo.mPhone);

        titleText.setText(R.string.jm_update_password_str);
        operateText.setText(R.string.jm_complete_str);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
        getSmsView.setOnClickListener(this);
    }

    private void requestSms() {
        new SmsTask(instance, this, userInfo.mPhone, 11111).sendSms();
        // The countdown is posted right after the SMS request is issued, without waiting for its
        // outcome.
        messageHandler.sendEmptyMessage(MSG_START_COUNTDOWN);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast: code present,
     * new password present, password accepted by isValidPassword, confirmation present, then both
     * entries equal. For example, a code with entries "abc123" and "abc124" passes the first four
     * checks and shows the mismatch toast. Only when all checks pass does the code login start,
     * with a loading dialog that the later steps reuse.
     */
    private void submitPassword() {
        smsCode = smsEdit.getText().toString();
        if (CommonUtils.isEmpty(smsCode)) {
            CommonUtils.showToast(instance, R.string.jm_please_enter_identifying_code);
        } else if (CommonUtils.isEmpty(passwordEdit.getText().toString())) {
            CommonUtils.showToast(instance, R.string.jm_please_enter_new_password_code);
        } else if (!CommonUtils.isValidPassword(passwordEdit.getText().toString())) {
            CommonUtils.showToast(instance, R.string.jm_wrong_password_code);
        } else if (CommonUtils.isEmpty(confirmEdit.getText().toString())) {
            CommonUtils.showToast(instance, R.string.jm_please_confirm_new_password_code);
        } else if (!passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
            CommonUtils.showToast(instance, R.string.jm_diffrence_password_code);
        } else {
            loadingDialog = new LoadingDialog(instance);
            new CodeLoginTask(instance, this, userInfo.mPhone, smsCode, userInfo, loadingDialog).login();
        }
    }

    private void startCountdown() {
        // 60000 ms in total with a tick every 1000 ms, so the timer counts 60 seconds on the
        // getSmsText label and getSmsView button.
        countDownTimer = new SmsCountDownTimer(60000, 1000, getSmsText, getSmsView, instance);
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.getsms_view:
                    messageHandler.sendEmptyMessage(MSG_REQUEST_SMS);
                    break;
                case R.id.operate_view:
                    messageHandler.sendEmptyMessage(MSG_SUBMIT);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }


    @Override
    public void onIndex(int index) {

    }

    @Override
    public void onUserInfo(UserInfo user) {
        userInfo = user;
        new UserUpdateTask(instance, this, userInfo, passwordEdit.getText().toString(), user.mUserId, loadingDialog).updateUser();
    }

    @Override
    public void onError(String error) {
        CommonUtils.showToast(instance, error);
    }

    @Override
    public void onUser(UserInfo user) {
        CommonUtils.saveUserInfo(instance, user);
        CommonUtils.dismissDialog(loadingDialog);
        CommonUtils.finishWithAnimation(instance);
    }
}
