/*
 * Shows a local image scaled to fit a square inset 30dp from each side of the screen. The user
 * crops it in a ClipImageView, and the crop is saved as a 300×300 thumbnail whose file name
 * depends on a stored image type. The source path arrives through the start intent and initData
 * picks the save file from the type. onCreate then loads the bitmap. Tapping the operate button
 * runs an AsyncTask that clips on the UI thread and writes the thumbnail in the background. For
 * type 0 it also passes the file to the open user activities, then closes the picker screens and
 * itself.
 */
package com.norrorix.work.store.a.img;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.user.UserAmendActivity;
import com.norrorix.work.store.a.user.UserPerfectActivity;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.EventTracker;
import com.norrorix.work.store.utils.image.ImageOptionsFactory;
import com.norrorix.work.store.utils.storage.ImageStorage;
import com.norrorix.work.store.view.imageview.ClipImageView;

import java.io.File;

public class UserClipActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backView;
    private RelativeLayout operateView;
    private TextView titleText;
    private TextView operateText;
    private ClipImageView clipImageView; //显示头像剪切的视图

    private DisplayImageOptions imageOptions;

    /**
     * Read from EventTracker under "Norrorix_SingleImg"; values 0 to 3 choose the output file name
     * in initData, and only 0 forwards the saved file to other screens.
     */
    private int imageType; //图片的类型

    private String filePath = "";
    private String savePath = "";
    /**
     * Built once from savePath and reused both by the background save and by the hand-off to
     * UserPerfectActivity and UserAmendActivity.
     */
    private File clipFile;

    /**
     * Set in onPreExecute on the UI thread and read in doInBackground; when clip() returns null no
     * thumbnail is made and the error toast is shown.
     */
    private Bitmap clipBitmap = null; //剪切的图片

    private LoadingDialog loadingDialog;

    /**
     * The path is read back in initData under the same "filePath" key, so the two keys must match.
     */
    public static void start(Context context, String filePath) {
        Intent starter = new Intent(context, UserClipActivity.class);
        starter.putExtra("filePath", filePath);
        context.startActivity(starter);
        CommonUtils.playEnterAnimation(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_clip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and needs filePath, imageOptions, operateView and
        // clipImageView to be set by then, since the listener and the load call use all of them.
        loadImage(); //裁剪显示图片
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        filePath = getIntent().getStringExtra("filePath"); //获取裁剪图片的路径
        imageType = EventTracker.getInstance().getInt(this, "Norrorix_SingleImg", 0);
        // A type outside 0 to 3 matches no case and leaves savePath at its initial value, so
        // clipFile is not placed in the image directory.
        switch (imageType) {
            case 0:
                savePath = ImageStorage.getInstance().getImageDir(this) + "headimage.png";
                break;
            case 1:
                savePath = ImageStorage.getInstance().getImageDir(this) + "school_head.png";
                break;
            case 2:
                savePath = ImageStorage.getInstance().getImageDir(this) + "school_cover.png";
                break;
            case 3:
                savePath = ImageStorage.getInstance().getImageDir(this) + "lesson_cover.png";
                break;
        }

        clipFile = new File(savePath);
        imageOptions = ImageOptionsFactory.getInstance().createOptions(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0); //设置显示选项
    }

    @Override
    public void initView() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_picture_clip_str);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateText = (TextView) findViewById(R.id.operate_text);
        operateText.setText(R.string.jm_clip_str);
        clipImageView = (ClipImageView) findViewById(R.id.clip_img);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
    }

    private void loadImage() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Side of the square request size: on a 1080px-wide screen with density 3 this is 1080 −
        // 60×3 = 900, so the image is requested at 900×900.
        final int pixels = (int) (dm.widthPixels - 60 * dm.density); //距离左右两边的边距是30dp

        // The operate button is only made visible here, after a non-null bitmap arrives, so
        // clipping cannot start before an image is shown.
        ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(filePath), new ImageSize(pixels, pixels), imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    operateView.setVisibility(View.VISIBLE); //显示操作
                    clipImageView.setImageBitmap(loadedImage);
                }
            }
        });
    }

    private void saveClipHead() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                loadingDialog = new LoadingDialog(UserClipActivity.this);
                loadingDialog.setCancelable(false);
                loadingDialog.showWithMessage(R.string.jm_clip_head_loading_dialog_str);

                // Runs on the UI thread before the background step, so doInBackground only sees
                // the finished clipBitmap.
                clipBitmap = clipImageView.clip();
            }

            @Override
            protected Bitmap doInBackground(Object[] params) {
                Bitmap clipThumbnail = null;
                if (clipBitmap != null) {
                    // extractThumbnail scales and center-crops to exactly 300×300, so a non-square
                    // crop loses its edges; the save is asked for quality 100.
                    clipThumbnail = ThumbnailUtils.extractThumbnail(clipBitmap, 300, 300); //设置缩略图的大小是300×300像素
                    if (clipThumbnail != null) {
                        ImageStorage.getInstance().saveBitmap(clipThumbnail, clipFile, 100);
                        // Only type 0 has a case, so the other types are saved but not forwarded;
                        // each target activity is updated only if its static instance exists.
                        switch (imageType) {
                            case 0:
                                if (UserPerfectActivity.getInstance() != null) {
                                    UserPerfectActivity.getInstance().setAvatarFile(clipFile);
                                }
                                if (UserAmendActivity.getInstance() != null) {
                                    UserAmendActivity.getInstance().setImageFile(clipFile);
                                }
                        }
                    }
                }

                return clipThumbnail;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The task is a raw AsyncTask, so the result arrives as Object and is cast back to
                // the Bitmap that doInBackground returned.
                onClipFinished((Bitmap) result);
            }

            protected void onClipFinished(Bitmap clipThumbnail) {
                CommonUtils.dismissDialog(loadingDialog);

                if (clipThumbnail == null) {
                    CommonUtils.showToast(UserClipActivity.this, R.string.jm_user_head_clip_error_str);
                } else {
                    // Only the saved file is used from here on, so the thumbnail is recycled;
                    // ImageShowActivity and ImageCategoryActivity are finished if open, then this
                    // screen.
                    clipThumbnail.recycle();

                    if (ImageShowActivity.getInstance() != null) {
                        ImageShowActivity.getInstance().finish();
                    }

                    if (ImageCategoryActivity.getInstance() != null) {
                        ImageCategoryActivity.getInstance().finish();
                    }

                    UserClipActivity.this.finish();
                }
            }
        }.execute();

    }

    @Override
    public void onClick(View v) {
        // When CommonUtils.isFastClick reports a quick repeat the tap is dropped, so a second tap
        // does not start another save task.
        if (CommonUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view:
                saveClipHead();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }
}
