/*
 * Shows the confirmation screen after a class signup. start packs a ClassInfo and a source type
 * into the Intent, and initData reads them back along with the current user from UserDao. onCreate
 * then queues two handler messages: the first fills the views from the class and the user, the
 * second hands the shared teacherInfo object to TeacherContactTask. The contact dialog, the
 * teacher call button and callTeacher all read that same teacherInfo, so they show whatever it
 * holds at the moment they run. The static instance points at the live activity and is cleared
 * only when that same activity is destroyed.
 */
package com.norrorix.work.store.a.signup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.ClassInfo;
import com.norrorix.work.store.bean.TeacherInfo;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.db.UserDao;
import com.norrorix.work.store.thread.teacher.TeacherContactTask;
import com.norrorix.work.store.utils.AppConfig;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.PositionCallback;
import com.norrorix.work.store.view.dialog.TeacherContactDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 描述：报名成功界面
 */

public class SignupClassSuccessActivity extends BaseActivity implements View.OnClickListener, PositionCallback {
    /**
     * Static handle set in initData; it is the Context given to UserDao, the contact task, the
     * dialog and every phone call.
     */
    public static SignupClassSuccessActivity instance = null;

    private TextView actualPriceText, priceText, oldPriceText, nameText, phoneText;

    private TextView lessonText, classText, dateText, timeText, auditionText, orderNumberText, paymentText, payTimeText;

    private ImageView coverImg;

    private LinearLayout phoneView, contactView, orderView;

    /**
     * Starts empty but initData replaces it with the stored user for the current user id, whose
     * name and phone showClassInfo displays.
     */
    private UserInfo userInfo = new UserInfo();

    private RelativeLayout backView;

    private TextView titleText, homepagerText, timetableText;

    /**
     * Replaced in initData by the Serializable extra under the key "mClassInfo"; every view in
     * showClassInfo reads from it.
     */
    private ClassInfo classInfo = new ClassInfo();

    /**
     * One object shared by loadTeacherInfo, the contact dialog and both teacher call paths, so
     * they all see the same phone number.
     */
    private TeacherInfo teacherInfo = new TeacherInfo();

    private TeacherContactDialog dialog;

    /**
     * 0 shows the order block in showClassInfo. initData overwrites this field with 1 when the
     * extra is missing, so a plain launch hides the order block.
     */
    private int fromType = 0;

    /**
     * The extra keys here must match the ones initData reads; the enter animation is played right
     * after the activity is started.
     */
    public static void start(Context context, ClassInfo classInfo, int fromType) {
        Intent intent = new Intent(context, SignupClassSuccessActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        intent.putExtra("mFromType", fromType);
        context.startActivity(intent);
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signup_class_success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted on every start, a recreated activity included: its new views need the class and
        // the teacher again. Both go through the handler, so they run after onCreate returns and
        // the views from initViews are bound; class info is queued before the teacher request.
        handler.sendEmptyMessage(msgShowClass);
        handler.sendEmptyMessage(msgLoadTeacher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the static field if it still points here, so destroying an old screen after
        // a newer one has set instance does not wipe the newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        instance = this;
        userInfo = UserDao.getInstance(instance).getUser(CommonUtils.getUserId(instance));
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        // Defaults to 1, not 0, so without the extra the order number, payment and pay time stay
        // hidden.
        fromType = getIntent().getIntExtra("mFromType", 1);
    }

    @Override
    public void initView() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        phoneView = (LinearLayout) findViewById(R.id.phone_view);
        titleText.setText(R.string.jm_orders_complete_str);
        // The back arrow is hidden on this screen.
        backView.setVisibility(View.GONE);
        homepagerText = (TextView) findViewById(R.id.homepager_text);
        timetableText = (TextView) findViewById(R.id.timetable_text);
        coverImg = (ImageView) findViewById(R.id.cover_img);
        lessonText = (TextView) findViewById(R.id.lesson_text);
        classText = (TextView) findViewById(R.id.class_text);
        dateText = (TextView) findViewById(R.id.date_text);
        timeText = (TextView) findViewById(R.id.time_text);
        auditionText = (TextView) findViewById(R.id.audition_text);
        actualPriceText = (TextView) findViewById(R.id.actualprice_text);
        oldPriceText = (TextView) findViewById(R.id.oldprice_text);
        nameText = (TextView) findViewById(R.id.name_text);
        phoneText = (TextView) findViewById(R.id.phone_text);
        contactView = (LinearLayout) findViewById(R.id.contact_view);
        orderView = (LinearLayout) findViewById(R.id.order_view);
        orderNumberText = (TextView) findViewById(R.id.ordernumber_text);
        paymentText = (TextView) findViewById(R.id.payment_text);
        payTimeText = (TextView) findViewById(R.id.paytime_text);
        priceText = (TextView) findViewById(R.id.price_text);
    }

    @Override
    public void initListener() {
        homepagerText.setOnClickListener(this);
        timetableText.setOnClickListener(this);
        contactView.setOnClickListener(this);
        // All four views share onClick, which dispatches on the view id.
        phoneView.setOnClickListener(this);
    }

    /**
     * Message codes for the handler: show class, load teacher, show contact dialog.
     */
    private static final int msgShowClass = 1;

    private static final int msgLoadTeacher = 2;

    private static final int msgShowDialog = 3;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgShowClass:
                    showClassInfo();
                    break;
                case msgLoadTeacher:
                    loadTeacherInfo();
                    break;
                case msgShowDialog:
                    showContactDialog();
                    break;
            }
        }
    };

    private void showClassInfo() {
        ImageLoader.getInstance().displayImage(classInfo.mLessonFaceImg, coverImg);
        lessonText.setText(classInfo.mLessonName);
        classText.setText(classInfo.mClassName);
        dateText.setText("开课日期：" + classInfo.mStartDate);
        timeText.setText("共" + classInfo.mTotalNumber + "课；");
        nameText.setText(userInfo.mName);
        phoneText.setText(userInfo.mPhone);
        // Both price branches below overwrite this text with mActualPrice.
        priceText.setText(classInfo.mPayoney + "");

        // Only source type 0 shows order number, payment method and pay time; e.g. fromType 1 sets
        // orderView to GONE.
        if (fromType == 0) {
            orderView.setVisibility(View.VISIBLE);
            orderNumberText.setText(classInfo.out_trade_no);
            paymentText.setText("支付宝支付");
            payTimeText.setText(classInfo.mAddTime);
        } else {
            orderView.setVisibility(View.GONE);
        }

        // setFlags replaces the whole flag set, which also drops anti-aliasing, so the next line
        // turns it back on.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceText.getPaint().setAntiAlias(true);

        // A demo class (mDemoClass 1) shows the free label in green and always sets the
        // struck-through total price. Any other value shows the real price in red and hides the
        // audition label.
        if (classInfo.mDemoClass == 1) {
            actualPriceText.setText("免费");
            priceText.setText(classInfo.mActualPrice);
            actualPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_green));
            oldPriceText.setText("¥" + classInfo.mTotalPrice);
        } else {
            priceText.setText(classInfo.mActualPrice + "");
            auditionText.setVisibility(View.GONE);
            actualPriceText.setText("¥" + classInfo.mActualPrice);
            actualPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_red));

            // The struck-through total is only set when the discount is above zero; e.g. a
            // discount of 0 leaves the layout's own text in place.
            if (Double.valueOf(classInfo.mDiscount) > 0) {
                oldPriceText.setText("¥" + classInfo.mTotalPrice);
            }
        }

        // This global switch decides whether the old price is visible, whichever branch ran above.
        if (AppConfig.showPrice) {
            oldPriceText.setVisibility(View.VISIBLE);
        } else {
            oldPriceText.setVisibility(View.GONE);
        }
    }

    private void loadTeacherInfo() {
        // Runs on the handler after the class info is shown, passing this activity as the
        // PositionCallback.
        new TeacherContactTask(instance, this, classInfo.mLessonId, classInfo.mRid, 0, 0).loadContactInfo(teacherInfo);
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastClick reports as too quick are ignored entirely.
        if (!CommonUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.menu_cancel_btn:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.homepager_text:
                    // Asks the main screen to show page index 0, using this activity as the
                    // context.
                    MainActivity.getInstance().showPage(instance, 0);
                    break;
                case R.id.contact_view:
                    handler.sendEmptyMessage(msgShowDialog);
                    break;
                case R.id.phone_view:
                    // Without CALL_PHONE it requests the permission and returns, so nothing is
                    // dialed on this tap.
                    if (!hasPermissions(new String[]{Manifest.permission.CALL_PHONE})) {
                        askForPermissions(REQUEST_CALL, new String[]{Manifest.permission.CALL_PHONE});
                        return;
                    }

                    // Dials the fixed number written here, not the teacher's number.
                    CommonUtils.callPhone(instance, "13800000000");
                    break;
                case R.id.phone_btn:
                    if (!hasPermissions(new String[]{Manifest.permission.CALL_PHONE})) {
                        askForPermissions(REQUEST_CALL, new String[]{Manifest.permission.CALL_PHONE});
                        return;
                    }

                    // Uses the teacher phone in teacherInfo, which is whatever the contact task
                    // has put there so far.
                    CommonUtils.callPhone(instance, teacherInfo.mPhone);
                    break;
            }
        }
    }

    @Override
    public void callTeacher() {
        // Dials the number currently held in teacherInfo.
        CommonUtils.callPhone(instance, teacherInfo.mPhone);
    }

    @Override
    public void onPosition(int groupPosition, int childPosition) {

    }

    private void showContactDialog() {
        // A new dialog is built on each request; the field keeps the latest one so the cancel case
        // can dismiss it.
        dialog = new TeacherContactDialog(instance, teacherInfo);
        dialog.show();
    }
}
