/*
 * Lets the signed-in user edit avatar, sex, name and WeChat account, then save them to the server
 * and the local user store. The profile is loaded from UserDao in initData and shown once on a
 * fresh create. Each row tap goes through messageHandler to a picker or edit dialog, which reports
 * back through onMessage with the type code it was created with. Saving runs as a chain:
 * saveUserInfo copies the on-screen texts into userInfo, and an avatar upload runs only if a new
 * image file was set. The returned avatar value is stored, UserUpdateTask sends the profile, and
 * onUser persists the result and closes the screen.
 */
package com.norrorix.work.store.a.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.img.ImageCategoryActivity;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.DiyInfo;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.db.UserDao;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.dialog.NameEditDialog;
import com.norrorix.work.store.thread.login.HeadImageUploadTask;
import com.norrorix.work.store.thread.setting.UserUpdateTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.EventTracker;
import com.norrorix.work.store.utils.callback.IndexMessageCallback;
import com.norrorix.work.store.utils.callback.UserCallback;
import com.norrorix.work.store.view.popup.SexPickerPopup;

import java.io.File;

public class UserAmendActivity extends BaseActivity implements View.OnClickListener, IndexMessageCallback, UserCallback {

    /**
     * Replaced in initData by the stored record for the current user id; this fresh instance only
     * serves until then.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Static handle to the live screen, returned by getInstance and passed to tasks and dialogs as
     * their context; cleared in onDestroy, so callers get null once the screen is gone.
     */
    public static UserAmendActivity instance;
    private LoadingDialog loadingDialog;
    /**
     * Set only through setImageFile; while it stays null a save skips the upload step and goes
     * straight to the profile update.
     */
    private File imageFile;

    private RelativeLayout backView, operateView;
    private LinearLayout headView, sexView, nameView, wxView, mainView;

    private ImageView avatarImage;
    private TextView operateText, titleText, sexText, nameText, wxText;

    /**
     * Message codes for messageHandler; MSG_UPLOAD_AVATAR must come before MSG_SAVE_INFO so the
     * uploaded avatar value is in userInfo before the update is sent.
     */
    private final int MSG_SHOW_SEX = 0;
    private final int MSG_SHOW_NAME = 1;
    private final int MSG_SHOW_WX = 2;
    private final int MSG_RESERVED_3 = 3;
    private final int MSG_UPLOAD_AVATAR = 4;
    private final int MSG_RESERVED_5 = 5;
    private final int MSG_SAVE_INFO = 6;
    private final int MSG_PICK_IMAGE = 7;
    private final int MSG_SHOW_IMAGE = 8;

    public static UserAmendActivity getInstance() {
        return instance;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserAmendActivity.class));
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_amend;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the views only on a first create; it reads userInfo and the text views, so
        // initData and initView must already have run inside super.onCreate.
        if (savedInstanceState == null)
            showUserInfo();
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_SEX:
                    showSexDialog();
                    break;
                case MSG_SHOW_NAME:
                    showNameDialog();
                    break;
                case MSG_SHOW_WX:
                    showWxDialog();
                    break;
                case MSG_UPLOAD_AVATAR:
                    // upload the new avatar first; without one, save the profile directly
                    if (imageFile != null)
                        new HeadImageUploadTask(instance, instance, null, imageFile, userInfo.mUserId, 5).upload();
                    else
                        messageHandler.sendEmptyMessage(MSG_SAVE_INFO);
                    break;
                case MSG_SAVE_INFO:
                    // Reuses the loading dialog created in saveUserInfo; onUser dismisses it when
                    // the update returns.
                    new UserUpdateTask(instance, instance, userInfo, "", CommonUtils.getUserId(instance), loadingDialog).updateUser();
                    break;
                case MSG_PICK_IMAGE:
                    EventTracker.getInstance().putInt(instance, "Norrorix_SingleImg", 0);
                    // onActivityResult is empty in this class, so a picked image reaches this
                    // screen only through setImageFile.
                    ImageCategoryActivity.start(instance, DiyInfo.CHOOSE_USER_COVER_IMG);
                    break;
                case MSG_SHOW_IMAGE:
                    // Runs only after setImageFile has stored a file, so imageFile is non-null
                    // here; the whole file is decoded for the preview.
                    avatarImage.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void initData() {
        instance = this;
        userInfo = UserDao.getInstance(instance).getUser(CommonUtils.getUserId(instance));
    }

    @Override
    public void initView() {
        mainView = (LinearLayout) findViewById(R.id.main);
        avatarImage = (ImageView) findViewById(R.id.user_img);

        backView = (RelativeLayout) findViewById(R.id.back_view);

        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateText = (TextView) findViewById(R.id.operate_text);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_update_user_message_str);

        operateText.setText(R.string.jm_save_str);
        operateText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_blue));
        operateView.setVisibility(View.VISIBLE);

        sexText = (TextView) findViewById(R.id.sex_text);
        nameText = (TextView) findViewById(R.id.name_text);
        wxText = (TextView) findViewById(R.id.wx_text);

        headView = (LinearLayout) findViewById(R.id.head_view);
        sexView = (LinearLayout) findViewById(R.id.sex_view);
        nameView = (LinearLayout) findViewById(R.id.name_view);
        wxView = (LinearLayout) findViewById(R.id.wx_view);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        headView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        operateView.setOnClickListener(this);
    }

    private void showUserInfo() {
        ImageLoader.getInstance().displayImage(userInfo.mAvatarImagePath, avatarImage);
        nameText.setText(userInfo.mName);
        sexText.setText(userInfo.mSex);
        wxText.setText(userInfo.mWeChat);
    }

    /**
     * Public entry for a new avatar file: it keeps the file for the next save and posts
     * MSG_SHOW_IMAGE so the preview is set from the handler.
     */
    public void setImageFile(File file) {
        imageFile = file;
        messageHandler.sendEmptyMessage(MSG_SHOW_IMAGE);
    }

    private void showSexDialog() {
        // Type 0 ties the popup's result to case 0 of onMessage.
        new SexPickerPopup(instance, this, 0).showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
    }

    private void showNameDialog() {
        // Type 1 routes the entered text to case 1 of onMessage, with the current name prefilled.
        new NameEditDialog(this, this, true, nameText.getText().toString(), 1, R.string.jm_please_set_your_name_str);
    }

    private void showWxDialog() {
        // Type 2 routes the entered account to case 2 of onMessage, with the current value
        // prefilled.
        new NameEditDialog(this, this, true, wxText.getText().toString(), 2, R.string.jm_please_set_wx_account_str);
    }

    /**
     * Shows the loading dialog first, then snapshots the text views into userInfo; dialog edits
     * live only in the views until this copy is made.
     */
    private void saveUserInfo() {
        loadingDialog = new LoadingDialog(instance);
        loadingDialog.showWithMessage(R.string.jm_clip_image_loading_dialog_str);

        userInfo.mSex = sexText.getText().toString();
        userInfo.mName = nameText.getText().toString();
        userInfo.mWxName = nameText.getText().toString();
        userInfo.mWeChat = wxText.getText().toString();

        messageHandler.sendEmptyMessage(MSG_UPLOAD_AVATAR);
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.head_view:
                    messageHandler.sendEmptyMessage(MSG_PICK_IMAGE);
                    break;
                case R.id.sex_view:
                    messageHandler.sendEmptyMessage(MSG_SHOW_SEX);
                    break;
                case R.id.name_view:
                    messageHandler.sendEmptyMessage(MSG_SHOW_NAME);
                    break;
                case R.id.wx_view:
                    messageHandler.sendEmptyMessage(MSG_SHOW_WX);
                    break;
                case R.id.operate_view:
                    saveUserInfo();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMessage(int type, String message) {
        switch (type) {
            case 0:
                if (!CommonUtils.isEmpty(message)) {
                    sexText.setText(message);
                }
                break;
            case 1:
                if (!CommonUtils.isEmpty(message))
                    nameText.setText(message);
                break;
            case 2:
                if (!CommonUtils.isEmpty(message))
                    wxText.setText(message);
                break;
            case 5:
                userInfo.mAvatarImage = message;
                messageHandler.sendEmptyMessage(MSG_SAVE_INFO);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUser(UserInfo user) {
        CommonUtils.dismissDialog(loadingDialog);
        UserDao.getInstance(instance).saveUser(user);
        CommonUtils.saveUserId(instance, user.mUserId);
        CommonUtils.saveUserName(instance, user.mName);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }
}
