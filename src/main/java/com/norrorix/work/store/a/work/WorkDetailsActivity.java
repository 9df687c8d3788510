/*
 * Shows one work's details: names, grade, unit count and cover image, plus a two-page pager
 * (units, introduction) with an underline that slides under the two tab labels. Each onResume
 * makes the handler rebuild the fragments. WorkUnitFragment receives this activity as its
 * callback, and onSelected then sets the main button's label and the lock button's visibility.
 * onControlClick reads that label to start, continue or review study. Async tasks report back
 * through onWork, onMessage, onFlag and onResult; onResult opens a share dialog whose outcome
 * arrives through onComplete, onCancel and onError. The underline position is held in fromOffset,
 * toOffset and currentIndex, which the three page-change callbacks update.
 */
package com.norrorix.work.store.a.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.user.WebUrlActivity;
import com.norrorix.work.store.adapter.pager.WorkPagerAdapter;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.thread.course.CourseWorkAddTask;
import com.norrorix.work.store.thread.course.share.ShareLinkTask;
import com.norrorix.work.store.thread.course.section.ContinueSectionTask;
import com.norrorix.work.store.ui.work.WorkIntroFragment;
import com.norrorix.work.store.ui.work.WorkUnitFragment;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.FlagCallback;
import com.norrorix.work.store.utils.callback.IndexMessageCallback;
import com.norrorix.work.store.utils.callback.SelectionCallback;
import com.norrorix.work.store.utils.callback.StringsAndSizeCallback;
import com.norrorix.work.store.utils.callback.WorkCallback;
import com.norrorix.work.store.view.popup.ShareDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 作品介绍
 * 
 */
public class WorkDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, StringsAndSizeCallback,
        IndexMessageCallback, FlagCallback,
        SelectionCallback, WorkCallback, IUiListener {

    public Activity activity;
    private RelativeLayout backView;
    private RelativeLayout rootView;
    private TextView titleText;
    private TextView nameText;
    private TextView gradeText;
    private TextView unitText;
    private TextView controlText;
    private TextView lockText;
    /**
     * The empty default is replaced in initData by the WorkInfo passed in the intent.
     */
    private WorkInfo workInfo = new WorkInfo();
    private ShareDialog shareDialog;
    private LinearLayout sharedView;
    /**
     * Cleared and refilled on every resume by loadFragments. Index 0 is the unit list and index 1
     * the introduction, matching tabCatalog and tabDetail.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private TextView catalogText;
    private TextView detailText;
    private View underlineView;
    private ImageView coverImage;
    private ViewPager viewPager;
    private TranslateAnimation animation;
    /**
     * x in pixels where the next underline translation starts.
     */
    private int fromOffset;
    /**
     * x in pixels the underline was last moved to; the page callbacks start their translations
     * from it.
     */
    private int toOffset;
    /**
     * Half the screen width; each of the two tab labels takes one half.
     */
    private int tabWidth;
    /**
     * True only while the pager is settling. onPageScrolled moves the underline only while it is
     * false.
     */
    private boolean isDragging = false;
    /**
     * Page selected last. It is restored when the pager is rebuilt and is the base for the offset
     * arithmetic.
     */
    private int currentIndex = 0;
    private final int tabCatalog=0;
    private final int tabDetail=1;
    private final int tabReserved=2;

    /**
     * 跳转到这个页面
     * 
     * @param context 原始页面上下文
     */
    public static void start(Context context, WorkInfo workInfo) {
        Intent intent = new Intent(context, WorkDetailsActivity.class);
        // The key "mWorkInfo" must match the one read in initData.
        intent.putExtra("mWorkInfo", workInfo);
        context.startActivity(intent);
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_datils;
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
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        activity = this;
        // If the activity is started without this extra, workInfo becomes null and initView fails
        // on its first field access.
        workInfo = (WorkInfo) getIntent().getSerializableExtra("mWorkInfo");
        // Example: on a 1080 px wide screen, tabWidth is 540.
        tabWidth = CommonUtils.getScreenWidth(this) / 2;
    }

    @Override
    public void initView() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        rootView = (RelativeLayout) findViewById(R.id.all_view);
        titleText = (TextView) findViewById(R.id.title_text);
        nameText = (TextView) findViewById(R.id.name_text);
        gradeText = (TextView) findViewById(R.id.grade_text);
        unitText = (TextView) findViewById(R.id.unit_text);
        catalogText = (TextView) findViewById(R.id.catalog_text);
        detailText = (TextView) findViewById(R.id.detail_text);
        sharedView = (LinearLayout) findViewById(R.id.shared_view);
        controlText = (TextView) findViewById(R.id.control_text);
        lockText = (TextView) findViewById(R.id.lock_text);
        underlineView = findViewById(R.id.underline_view);
        coverImage = (ImageView) findViewById(R.id.cover_img);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        titleText.setText(R.string.jm_details_introduce_str);
        // Press name and subject name are joined with no separator.
        nameText.setText(workInfo.mPress_Name + workInfo.mSubject_Name);
        gradeText.setText(workInfo.mPressGrade_Name);
        unitText.setText("共" + workInfo.mUnitCount + "个单元");
        Glide.with(this).load(workInfo.mFaceImg).into(coverImage);
        initUnderline();
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        controlText.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        sharedView.setOnClickListener(this);
        catalogText.setOnClickListener(this);
        detailText.setOnClickListener(this);
        lockText.setOnClickListener(this);
    }

    /**
     * 初始化下划线
     */
    private void initUnderline() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
        // The underline is 30 dp wide and centered in the first tab. Example: with tabWidth 540
        // and 30 dp giving 90 px, the left margin is (540 - 90) / 2 = 225.
        layoutParams.width = CommonUtils.dp2px(activity, 30);
        layoutParams.leftMargin = (tabWidth - layoutParams.width) / 2;
        underlineView.setLayoutParams(layoutParams);
    }

    /**
     * 加载Fragment
     */
    private void loadFragments() {
        // Clearing first keeps repeated resumes from stacking duplicate fragments. The add order
        // fixes page 0 as units and page 1 as introduction.
        fragments.clear();
        fragments.add(WorkUnitFragment.newInstance(workInfo,this));
        fragments.add(WorkIntroFragment.newInstance(workInfo));
        setupPager();
    }

    private void setupPager() {
        viewPager.setAdapter(new WorkPagerAdapter(fragments, getSupportFragmentManager()));
        // Restoring currentIndex keeps the user on the same tab after a resume rebuilds the pager.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick()) {
            return;// 连续点击
        }
        switch (v.getId()) {
        case R.id.back_view:
            onBackPressed();
            break;
            case R.id.shared_view://分享
                // Only a logged-in user can query a share link. The reply comes back through
                // onResult or onFlag.
                if(CommonUtils.isLogin(activity)) {
                    new ShareLinkTask(activity, this, 2, String.valueOf(workInfo.mWorkId), 0).queryShareLink();
                }
                break;
        case R.id.control_text:
            onControlClick();
            break;
            case R.id.lock_text:
                new ContinueSectionTask(activity, this, 1, workInfo).queryContinueSection();
                break;
            case R.id.catalog_text:
                // Tapping a label only changes the page; onPageSelected then recolors the labels
                // and moves the underline.
                viewPager.setCurrentItem(tabCatalog);
                break;
            case R.id.detail_text:
                viewPager.setCurrentItem(tabDetail);
                break;
        default:
            break;
        }
    }
 /**
  * Requires login. The action is chosen by the button's current text, which onSelected sets. Any
  * other text, such as before onSelected has run, does nothing.
  */
 private void onControlClick() {
        if(!CommonUtils.isLogin(activity)){
            return;
        }
     switch (controlText.getText().toString()){
         case "开始学习"://开始学习
             new CourseWorkAddTask(activity, this, 2, workInfo.mWorkId).addUserCourseWork();
             break;
         case "继续学习"://已经开始学习
             new ContinueSectionTask(activity, this, 0, workInfo).queryContinueSection();
             break;
         case "复习":
             WorkReViewActivity.start(activity,workInfo);
             break;
     }
}
    //ViewPage
    @Override
    public void onPageScrollStateChanged(int state) {
            // Once a drag starts, isDragging is false, so onPageScrolled follows the finger. Once
            // the pager settles, it is true, and either onPageSelected or the block below places
            // the underline.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isDragging = false;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                isDragging = true;
                // The next translation starts from the resting position of the current tab.
                fromOffset = currentIndex * tabWidth;
                // The pager is settling back onto the same page because the swipe was too short,
                // and onPageSelected will not fire. So the underline is snapped back from where
                // the drag left it, and toOffset is synced.
                if (viewPager.getCurrentItem() == currentIndex) {
                    underlineView.clearAnimation();
                    animation = new TranslateAnimation(toOffset, currentIndex * tabWidth, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    underlineView.startAnimation(animation);
                    toOffset = currentIndex * tabWidth;
                }
            }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!isDragging) {
            // Dragging toward the next page. Example: currentIndex 0, offset 0.5, tabWidth 540
            // gives toOffset 270.
            if (currentIndex == position) {
                toOffset = tabWidth * currentIndex + (int) (tabWidth * positionOffset);
            }
            // Dragging back toward the previous page. Example: currentIndex 1, position 0, offset
            // 0.75 gives 540 - (int)(540 * 0.25) = 405.
            if (currentIndex == position + 1) {
                toOffset = tabWidth * currentIndex - (int) (tabWidth * (1 - positionOffset));
            }
            // Zero duration with fill-after jumps the underline to toOffset and holds it there.
            // Setting fromOffset to toOffset makes the next frame start where this one ended.
            animation = new TranslateAnimation(fromOffset, toOffset, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(0);
            underlineView.startAnimation(animation);
            fromOffset = toOffset;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Both labels are reset to grey before the selected one turns blue. A position other than
        // 0 or 1 would leave both grey.
        catalogText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_666));
        detailText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_666));
        if (position == tabCatalog) {
            catalogText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_blue));
        } else if (position == tabDetail) {
            detailText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_blue));
        }
        // Moves from the last dragged position to the selected tab's left edge, e.g. page 1 with
        // tabWidth 540 goes to 540.
        animation = new TranslateAnimation(toOffset, tabWidth * position, 0, 0);
        // Setting fromOffset to the target makes the next drag start from the tab now at rest.
        fromOffset = tabWidth * position;
        currentIndex = position;
        animation.setFillAfter(true);// True:停在动画结束位置
        animation.setDuration(0);
        underlineView.startAnimation(animation);
    }

    /**
     * 公共消息
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
           // Every message, whatever its what value, rebuilds the fragments and the pager adapter.
           loadFragments();
        }
    };

    @Override
    public void onSelected(int finish, int unlock, boolean isStart) {//选定
        // The counts are written onto the shared workInfo, the same object later passed to
        // ContinueSectionTask and WorkReViewActivity.
        workInfo.mFinishCount = finish;
        workInfo.mUnlockCount = unlock;
        if (isStart) {//已开始
            // Example: finish 3, unlock 5 shows the continue label; finish 5, unlock 5 shows
            // review.
            if(finish<unlock){
                controlText.setText(R.string.jm_keep_study_str);
            }else{
                controlText.setText(R.string.jm_review_str);
            }
            // The lock button shows while fewer sections are unlocked than exist. Example: unlock
            // 5 of mSectionCount 10 makes it visible.
            lockText.setVisibility(unlock < workInfo.mSectionCount ? View.VISIBLE : View.INVISIBLE);
        } else {
            controlText.setText(R.string.jm_start_study_str);//开始
            lockText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWork(int type, int sectionId, String url, WorkInfo workInfo) {
        // Type 0 opens the play page at url. Type 1 opens the unlock page with this activity's
        // workInfo and sectionId, not with the parameter of the same name. Any other type is
        // ignored.
        switch (type) {
        case 0://有播放地址
            WebUrlActivity.start(activity, R.string.jm_play_activity_str, url);
            break;
        case 1://解锁界面
            WorkUnlockActivity.start(activity, this.workInfo, sectionId);
            break;
        }
    }

    @Override
    public void onMessage(int what, String url) {
        // Only what equal to 2 opens the play page; other values are ignored.
        switch (what) {
            case 2:
                WebUrlActivity.start(activity, R.string.jm_play_activity_str, url);
                break;
        }
    }

    @Override
    public void onFlag(boolean flag) {
        // A true flag is silent; only false shows a failure toast.
        if (!flag) {
            CommonUtils.showToast(activity, "分享失败！");
        }
    }

    @Override
    public void onCancel() {
        // This and the two methods below are the share listener callbacks that the share dialog
        // receives; cancel and error both count as failure.
        CommonUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onComplete(Object response) {

        CommonUtils.showToast(activity, "分享成功！");
    }

    @Override
    public void onError(UiError error) {
        CommonUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onResult(String title, String desc, String link, String imgUrl, int shareId, int position) {
        // This activity is passed as both listeners, and the dialog is anchored to the bottom of
        // the root view.
        shareDialog = new ShareDialog(activity, this, this, title,
                desc, link, imgUrl, true);
        shareDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishWithAnimation so that the exit animation matches the one played
        // in start.
        CommonUtils.finishWithAnimation(this);
    }
}
