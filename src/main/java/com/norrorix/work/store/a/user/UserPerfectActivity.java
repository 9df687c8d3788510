/*
 * Lets a user fill in avatar, name and sex, then saves them to the server. The UserInfo loaded
 * from UserDao in initData is edited in place. Sex and name come back from the popup and the
 * dialog through onMessage types 0 and 1, and a new avatar arrives as a file through
 * setAvatarFile. With a new avatar, saving takes two steps: HeadImageUploadTask uploads it, and
 * onMessage type 5 then runs UserUpdateTask; without one, the update runs directly. onUser ends
 * the flow by storing the result, finishing the login screen if it is open, and closing this one.
 */
package com.norrorix.work.store.a.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

/**
 * 验证码登录的新用户完善资料：头像、昵称、性别
 */
public class UserPerfectActivity extends BaseActivity implements View.OnClickListener, IndexMessageCallback, UserCallback {
    /**
     * Static handle through which another screen reaches setAvatarFile; cleared in onDestroy.
     */
    private static UserPerfectActivity instance;
    private UserInfo userInfo;
    /**
     * New avatar for this session; it stays null until setAvatarFile is called, and while null
     * saveUserInfo skips the upload.
     */
    private File avatarFile;
    /**
     * Created on each save and shared by the upload and update tasks; onUser dismisses it.
     */
    private LoadingDialog loadingDialog;

    private RelativeLayout backView, operateView;
    private LinearLayout mainView, headView, nameView, sexView;
    private ImageView avatarImage;
    private TextView titleText, operateText, nameText, sexText;

    public static UserPerfectActivity getInstance() {
        return instance;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserPerfectActivity.class));
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_amend;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Moves the preview update onto the main thread. setAvatarFile runs on a background thread,
     * and views may only be touched from the thread that created them.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message decodes the whole file at full size; the message's what value is
            // ignored.
            avatarImage.setImageBitmap(BitmapFactory.decodeFile(avatarFile.getAbsolutePath()));
        }
    };

    @Override
    public void initData() {
        instance = this;
        userInfo = UserDao.getInstance(this).getUser(CommonUtils.getUserId(this));
        // 新用户登录时可能只保存了用户ID
        userInfo.mUserId = CommonUtils.getUserId(this);
    }

    @Override
    public void initView() {
        mainView = (LinearLayout) findViewById(R.id.main);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateText = (TextView) findViewById(R.id.operate_text);
        titleText = (TextView) findViewById(R.id.title_text);
        headView = (LinearLayout) findViewById(R.id.head_view);
        nameView = (LinearLayout) findViewById(R.id.name_view);
        sexView = (LinearLayout) findViewById(R.id.sex_view);
        avatarImage = (ImageView) findViewById(R.id.user_img);
        nameText = (TextView) findViewById(R.id.name_text);
        sexText = (TextView) findViewById(R.id.sex_text);
        // 编辑资料的布局，不含微信号
        findViewById(R.id.wx_view).setVisibility(View.GONE);

        titleText.setText(R.string.jm_perfect_user_info_str);
        operateText.setText(R.string.jm_complete_str);
        operateText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_blue));
        operateView.setVisibility(View.VISIBLE);
        nameText.setText(userInfo.mName);
        sexText.setText(userInfo.mSex);
        // An empty path leaves the layout's default image in place.
        if (!userInfo.mAvatarImagePath.isEmpty())
            ImageLoader.getInstance().displayImage(userInfo.mAvatarImagePath, avatarImage);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
        headView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        sexView.setOnClickListener(this);
    }

    /**
     * 裁剪页在后台线程调用
     */
    public void setAvatarFile(File file) {
        avatarFile = file;
        // Only signals the handler, which reads avatarFile itself, so the field must be assigned
        // first.
        messageHandler.sendEmptyMessage(0);
    }

    private void saveUserInfo() {
        // Only the name is required; sex is saved as shown, even when empty.
        if (CommonUtils.isEmpty(nameText.getText().toString())) {
            CommonUtils.showToast(this, R.string.jm_please_set_your_name_str);
            return;
        }
        userInfo.mName = nameText.getText().toString();
        userInfo.mSex = sexText.getText().toString();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showWithMessage(R.string.jm_wait_for_updete_message_str);
        // 先上传新头像，没有则直接保存
        if (avatarFile != null)
            new HeadImageUploadTask(this, this, loadingDialog, avatarFile, userInfo.mUserId, 5).upload();
        else
            updateUser();
    }

    private void updateUser() {
        // The result comes back through onUser, which also dismisses the shared loading dialog.
        new UserUpdateTask(this, this, userInfo, "", userInfo.mUserId, loadingDialog).updateUser();
    }

    @Override
    public void onClick(View v) {
        // Drops taps that follow too quickly, so a save or a new screen cannot start twice.
        if (CommonUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view:
                saveUserInfo();
                break;
            case R.id.head_view:
                EventTracker.getInstance().putInt(this, "Norrorix_SingleImg", 0);
                // ImageCategoryActivity.start stores this mode before the picker opens.
                ImageCategoryActivity.start(this, DiyInfo.CHOOSE_USER_COVER_IMG);
                break;
            case R.id.name_view:
                // Case 1 in onMessage is the branch that writes the name back into nameText.
                new NameEditDialog(this, this, true, nameText.getText().toString(), 1, R.string.jm_please_set_your_name_str);
                break;
            case R.id.sex_view:
                // Case 0 in onMessage writes the chosen sex back; the popup is anchored to the
                // bottom of the main layout.
                new SexPickerPopup(this, this, 0).showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public void onMessage(int type, String message) {
        // Types: 0 is sex, 1 is name, 5 is the uploaded avatar; any other type is ignored.
        switch (type) {
            case 0:
                sexText.setText(message);
                break;
            case 1:
                nameText.setText(message);
                break;
            case 5:
                // The avatar value must be stored before updateUser, which sends userInfo as it
                // stands.
                userInfo.mAvatarImage = message;
                updateUser();
                break;
        }
    }

    @Override
    public void onUser(UserInfo user) {
        CommonUtils.dismissDialog(loadingDialog);
        // Passes the user returned by the update, not the locally edited copy.
        CommonUtils.saveUserInfo(this, user);
        // Finishes the login screen too, so closing this screen does not return to it.
        if (LoginsActivity.getInstance() != null)
            LoginsActivity.getInstance().finish();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }
}
