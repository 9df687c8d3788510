/*
 * Shows an about screen with the installed app version, two entries that open a web page, and an
 * update check. onResume posts a handler message, so showVersion rereads versionName from
 * PackageManager each time the screen comes to the foreground. Tapping the version starts
 * ApkUpdateTask. When an update is found the task calls onUpdateFound, which shows the
 * UpdateNotifier dialog.
 */
package com.norrorix.work.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.dialog.UpdateNotifier;
import com.norrorix.work.store.thread.setting.ApkUpdateTask;
import com.norrorix.work.store.utils.CommonUtils;

/**
 * 描述：关于我们界面
 */

public class UserAboutUsActivity extends BaseActivity implements View.OnClickListener, ApkUpdateTask.UpdateCallback {
    /**
     * Public reference set in initData and cleared in onDestroy.
     */
    public Activity activity;
    private TextView titleText,versionText;
    private RelativeLayout backView;
    private LinearLayout helpsView,usView;
    private RelativeLayout mainLayout;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserAboutUsActivity.class));
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, so the version text is refreshed each time the screen returns.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        activity = this;
    }

    @Override
    public void initView() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        versionText = (TextView) findViewById(R.id.version_text);
        titleText.setText(R.string.jm_about_us_str);

        mainLayout = (RelativeLayout) findViewById(R.id.main_rela);
        helpsView = (LinearLayout) findViewById(R.id.helps_view);
        usView = (LinearLayout) findViewById(R.id.us_view);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        usView.setOnClickListener(this);
        helpsView.setOnClickListener(this);
        versionText.setOnClickListener(this);
    }

    //查询版本号
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showVersion();
        }
    };

    private void showVersion() {
        PackageInfo packageInfo = null;

        try {
            // Flags 0 requests the basic package info, which includes versionName.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Adds a "V " prefix, so versionName 2.3 is shown as "V 2.3".
        versionText.setText("V " + packageInfo.versionName);
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.helps_view://使用帮助
                    // Both entries open WebUrlActivity with the about-us title and the page
                    // address written here.
                    WebUrlActivity.start(this,R.string.jm_about_us_str,"http://www.company.example:8080/pages/about.html");
                    break;
                case R.id.us_view://关于我们
                    WebUrlActivity.start(this,R.string.jm_about_us_str,"http://www.company.example:8080/pages/about.html");
                    break;
                case R.id.version_text://检查版本更新
                    // This activity serves as both the context and the UpdateCallback that
                    // receives the result.
                    new ApkUpdateTask(this, this, 2).checkUpdate();
                    break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back always finishes with the app's exit animation.
        CommonUtils.finishWithAnimation(this);
    }

    @Override
    public void onUpdateFound(String apkUrl, String message, long apkSize, String versionName) {
        // A new notifier is made for each update found, and the task's values are passed through
        // unchanged.
        new UpdateNotifier().showUpdateDialog(this, apkUrl, message, apkSize, versionName);
    }
}
