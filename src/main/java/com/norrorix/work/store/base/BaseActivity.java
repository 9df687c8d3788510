/*
 * Gives every screen the same startup order: it registers the screen in the open-screen list, sets
 * the layout, then calls initData, initView and initListener. On destroy it removes the screen
 * from the list again. It also wraps runtime permission checks and requests, and turns a granted
 * REQUEST_CALL result into a callTeacher call that subclasses may override.
 */
package com.norrorix.work.store.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.norrorix.work.store.utils.CommonUtils;

public abstract class BaseActivity extends AppCompatActivity {

    //拨打电话权限的请求码
    protected static final int REQUEST_CALL = 2;

    protected abstract int getLayoutId();

    public abstract void initData();

    public abstract void initView();

    public abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.addActivity(this);
        // The layout is set before the init hooks so that initView can find its views.
        setContentView(getLayoutId());
        initData();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.removeActivity(this);
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // One missing permission is enough to return false, and an empty array returns true.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void askForPermissions(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CALL_PHONE is asked for alone
        if (requestCode == REQUEST_CALL && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callTeacher();
        }
    }

    //电话权限获得后拨打老师电话，由需要的界面实现
    public void callTeacher() {
    }
}
