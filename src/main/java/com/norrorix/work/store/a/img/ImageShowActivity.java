/*
 * Shows the images of one folder. The folder path arrives as the "dirPath" extra; its last name
 * segment becomes the title, and the same path is passed to an ImageShowFragment as an argument. A
 * Handler registered through setHandler is sent message 1 each time the activity restarts. A
 * static instance is kept for outside access while the activity lives.
 */
package com.norrorix.work.store.a.img;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.ui.gallery.ImageShowFragment;
import com.norrorix.work.store.utils.CommonUtils;

import java.io.File;

/**
 * 一个文件夹里的图片（ImageShowFragment），由ImageCategoryAdapter带"dirPath"打开
 */
public class ImageShowActivity extends BaseActivity implements View.OnClickListener {
    private static ImageShowActivity instance;
    private RelativeLayout backView;
    /**
     * Supplied from outside through setHandler; while it is still null, onRestart sends nothing.
     */
    private Handler handler;

    public static ImageShowActivity getInstance() {
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_container;
    }

    /**
     * onRestart runs only when returning from the stopped state, never on the first start.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 回到本页时刷新选中状态
        if (handler != null)
            handler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void initData() {
        instance = this;
    }

    @Override
    public void initView() {
        // The extra is required, because new File(null) throws NullPointerException. For a path
        // "/sdcard/DCIM/Camera" the title becomes "Camera".
        String dirPath = getIntent().getStringExtra("dirPath");
        backView = (RelativeLayout) findViewById(R.id.back_view);
        ((TextView) findViewById(R.id.title_text)).setText(new File(dirPath).getName());

        Bundle args = new Bundle();
        args.putString("dirPath", dirPath);
        ImageShowFragment fragment = new ImageShowFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, fragment).commit();
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_view)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }
}
