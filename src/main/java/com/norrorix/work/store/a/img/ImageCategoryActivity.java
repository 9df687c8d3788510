/*
 * Hosts the image-folder list used to pick a picture, and runs the camera capture for that list.
 * start stores the pick mode through DiyInfo and then launches this screen. openCamera reserves an
 * empty MediaStore row and hands its Uri to the camera as the output target. onActivityResult
 * removes that row when the capture is not confirmed, then forwards the result to the fragment in
 * content_view. A static instance, set in initData and cleared in onDestroy, lets other screens
 * reach the running activity.
 */
package com.norrorix.work.store.a.img;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.DiyInfo;
import com.norrorix.work.store.ui.gallery.ImageListFragment;
import com.norrorix.work.store.utils.CommonUtils;

/**
 * 图片文件夹列表（ImageListFragment），第一项为拍照
 */
public class ImageCategoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initData and cleared in onDestroy, so it is null whenever no such activity is alive
     * and callers of getInstance must check for null.
     */
    private static ImageCategoryActivity instance;
    private RelativeLayout backView;
    /**
     * Uri of the MediaStore row reserved by the latest openCamera call, kept so that an
     * unconfirmed capture can be deleted afterwards.
     */
    private Uri photoUri;

    public static ImageCategoryActivity getInstance() {
        return instance;
    }

    /**
     * @param switchType 选图方式（DiyInfo），1: 选头像后裁剪
     */
    public static void start(Context context, int switchType) {
        // The mode is stored before startActivity, so it is already in place when the new screen
        // is created.
        DiyInfo.setmSwitchType(context, switchType);
        context.startActivity(new Intent(context, ImageCategoryActivity.class));
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_container;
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
        backView = (RelativeLayout) findViewById(R.id.back_view);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.jm_choose_image_title_str);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, new ImageListFragment()).commit();
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    public void openCamera() {
        // 照片存入相册，返回后列表按数量变化重新加载
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // Request code 10 reaches the fragment unchanged through the forward in onActivityResult.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri), 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user cancelling, would leave an empty image
        // row behind, so the row is deleted; on RESULT_OK the row is kept.
        if (resultCode != RESULT_OK && photoUri != null)
            getContentResolver().delete(photoUri, null, null);
        // The camera was started by the activity, not by the fragment, so the fragment only sees
        // the result through this forward to the ImageListFragment placed in initView.
        getSupportFragmentManager().findFragmentById(R.id.content_view).onActivityResult(requestCode, resultCode, data);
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
