/*
 * Shows a lesson's details: cover, name, teacher, class list, teacher and lesson introductions, a
 * two-column grid of hot lessons, and share and demo actions. The LessonInfo comes in through the
 * start intent. On a fresh start loadLessonDetails starts the class loader, and onPosition starts
 * each next step by the position it receives: teachers, then hot lessons and school info, then
 * binding. The final step sets isLoaded, which decides whether onRestoreInstanceState rebinds
 * saved data. Sharing goes from a LessonShareTask result to a ShareDialog, and each outcome, from
 * onFlag or the Tencent IUiListener methods, ends in a toast.
 */
package com.norrorix.work.store.a.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.store.R;
import com.norrorix.work.store.signup.adapter.ClassSignupAdapter;
import com.norrorix.work.store.adapter.home.HomeLessonAdapter;
import com.norrorix.work.store.adapter.lesson.LessonIntroAdapter;
import com.norrorix.work.store.adapter.teacher.TeacherIntroAdapter;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.ClassInfo;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.bean.SchoolInfo;
import com.norrorix.work.store.thread.lesson.ClassListLoader;
import com.norrorix.work.store.thread.lesson.LessonLoader;
import com.norrorix.work.store.thread.lesson.TeacherLoader;
import com.norrorix.work.store.thread.share.LessonShareTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.FlagCallback;
import com.norrorix.work.store.utils.callback.FourStringCallback;
import com.norrorix.work.store.utils.callback.PositionCallback;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.manager.FullyGridLayoutManager;
import com.norrorix.work.store.utils.manager.FullyLinearLayoutManager;
import com.norrorix.work.store.view.imageview.CircleImageView;
import com.norrorix.work.store.view.popup.ShareDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class LessonDetailsActivity extends BaseActivity implements View.OnClickListener, FourStringCallback, FlagCallback, PositionCallback, IUiListener {

    /**
     * Computed once when the class loads, so it stays fixed for the process and differs between
     * runs.
     */
    public static final String INSTANCE_KEY = LessonDetailsActivity.class.getSimpleName()+System.currentTimeMillis();
    /**
     * Set to this in initData and cleared in onDestroy; loaders, adapters, toasts and Glide all
     * use it as their Context.
     */
    private Activity activity;
    /**
     * True only after onPosition(3) has bound the data; it is saved with the state so a recreated
     * screen can tell whether the saved lists were complete.
     */
    private boolean isLoaded = false;
    private ShareDialog shareDialog;

    private RelativeLayout rootView,back_view,coverView;
    private LinearLayout ll_share,ll_teacher,ll_demo;
    private View classes_view,teacherintro_view,lessonintro_view,hot_view;

    private RecyclerView recycler_view, recycler_teacher, recycler_lesson,recycler_hot;
    private FullyLinearLayoutManager classLayoutManager,teacherLayoutManager,mLessonLayoutManager;
    private GridLayoutManager hotLayoutManager;

    private ClassSignupAdapter classAdapter; //班级选择
    private TeacherIntroAdapter mTeacherIntroAdapter; //老师简介
    private LessonIntroAdapter mLessonIntroAdapter; //课程简介
    private HomeLessonAdapter hotAdapter; //热门课程

    private TextView teacher_name_text,lessonname_text,classcount_text,commingcount_text;
    private ImageView cover_img; //封面图
    private int currentIndex,roomId,lessonId;

    /**
     * The same list object is passed to LessonLoader and to hotAdapter, so changes to it show
     * after notifyDataSetChanged without rebuilding the adapter.
     */
    private ArrayList<LessonInfo> hotLessons = new ArrayList<>();//热门课程列表
    /**
     * One object shared by ClassListLoader.loadClasses and ClassSignupAdapter; its size also feeds
     * the class count text.
     */
    private ArrayList<ClassInfo> classes = new ArrayList<>();

    private LessonInfo lessonInfo = new LessonInfo();

    private CircleImageView teacher_face_img;
    private SchoolInfo schoolInfo = new SchoolInfo();

    private LinearLayout.LayoutParams layoutParams;

    /**
     * The lesson travels as a Serializable extra under "mLessonInfo", which initData reads back
     * with the same key; initData dereferences it at once, so it must not be null.
     */
    public static void start(Context context, LessonInfo lessonInfo) {
        Intent starter = new Intent(context, LessonDetailsActivity.class);
        starter.putExtra("mLessonInfo", lessonInfo);
        context.startActivity(starter);
        CommonUtils.playEnterAnimation(context);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start loads from the network; a recreated activity instead relies on
        // onRestoreInstanceState, which runs after onCreate, to rebind saved data.
        if (savedInstanceState == null) {
            loadLessonDetails();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match those read in onRestoreInstanceState, including the spelling
        // "mCurrentIdex".
        outState.putBoolean("mIsLoaded", isLoaded);
        outState.putInt("mCurrentIdex", currentIndex);
        outState.putInt("mRoomId", roomId);
        outState.putInt("mLessonId", lessonId);
        outState.putSerializable("mLessonInfo", lessonInfo);
        outState.putSerializable("mClasses", classes);
        outState.putSerializable("mHotLessons", hotLessons);
        outState.putSerializable("mSchoolInfo", schoolInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        roomId = savedInstanceState.getInt("mRoomId", 0);
        lessonId = savedInstanceState.getInt("mLessonId", 0);

        // Rebinds the saved lesson, classes and hot lessons only if the full load chain had finished
        // before the state was saved; otherwise the screen shows nothing until reopened.
        if (isLoaded) {
            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            lessonInfo = (LessonInfo) savedInstanceState.getSerializable("mLessonInfo");
            classes = (ArrayList<ClassInfo>) savedInstanceState.getSerializable("mClasses");
            hotLessons = (ArrayList<LessonInfo>) savedInstanceState.getSerializable("mHotLessons");
            schoolInfo = (SchoolInfo) savedInstanceState.getSerializable("mSchoolInfo");
            bindData();
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // clearMemory needs the Context, so it runs before activity is set to null.
        Glide.get(activity).clearMemory();
        activity =null;
        CommonUtils.removeActivity(this);
    }


    @Override
    public void initData(){
        activity =this;
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");

        // Fills lessonInfo.mIntroduceInfos from the raw mIntroduce text, with mFaceImgPre as an
        // extra argument; setupLessonList later shows or hides the lesson intro section according
        // to that list.
        JsonParser.getInstance().parseIntroduces(activity,lessonInfo.mIntroduce, lessonInfo.mIntroduceInfos,lessonInfo.mFaceImgPre);

    }

    @Override
    public void initView() {
        rootView = (RelativeLayout)findViewById(R.id.view);
        back_view = (RelativeLayout)findViewById(R.id.back_view);

        ll_share = (LinearLayout)findViewById(R.id.share_view);
        ll_share.setVisibility(View.VISIBLE);//显示分享的功能
        classes_view=findViewById(R.id.classes_view);

        teacherintro_view=findViewById(R.id.teacherintro_view);
        lessonintro_view=findViewById(R.id.lessonintro_view);
        hot_view=findViewById(R.id.hot_view);


        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_teacher = (RecyclerView) findViewById(R.id.recycler_teacher);
        recycler_lesson = (RecyclerView) findViewById(R.id.recycler_lesson);
        recycler_hot = (RecyclerView) findViewById(R.id.recycler_hot);

        ll_teacher = (LinearLayout)findViewById(R.id.teacher_view);
        teacher_name_text =  (TextView)findViewById(R.id.name_text);
        teacher_face_img = (CircleImageView)findViewById(R.id.user_img);
        ll_demo = (LinearLayout)findViewById(R.id.demo_view);

        cover_img =(ImageView)findViewById(R.id.cover_img);
        coverView=(RelativeLayout)findViewById(R.id.item_view);
        commingcount_text=(TextView)findViewById(R.id.commingcount_text);
        int width= CommonUtils.getScreenWidth(activity);
        // Cover area keeps a 3:2 ratio: a 1080px-wide screen gives a 720px-high cover.
        int height=width*2/3;
        layoutParams =new LinearLayout.LayoutParams(width,height);
        coverView.setLayoutParams(layoutParams);

        lessonname_text=(TextView)findViewById(R.id.lessonname_text);
        classcount_text=(TextView)findViewById(R.id.classcount_text);

    }

    @Override
    public void initListener() {
        back_view.setOnClickListener(this);
        ll_teacher.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_demo.setOnClickListener(this);
    }
    private void loadLessonDetails() {
        // First step of the load chain; the 1 passed here matches onPosition's first case, which
        // starts the teacher loader.
        new ClassListLoader(activity, this, lessonInfo.mLessonId, lessonInfo.mSchoolId, 1).loadClasses(classes);
    }

    private void bindData() {
        // Needs lessonInfo.mTeacherInfo and mPlayDemoUrl to be non-null; the demo button appears
        // only when the URL is non-empty.
        teacher_name_text.setText(lessonInfo.mTeacherInfo.mTeacherName);

        lessonname_text.setText(lessonInfo.mLessonName);
        // For example, three loaded classes show "已开设3个班级".
        classcount_text.setText("已开设"+classes.size()+"个班级");
        commingcount_text.setText(lessonInfo.mViewCounts+"人参与");

        if(!lessonInfo.mPlayDemoUrl.isEmpty()){
            ll_demo.setVisibility(View.VISIBLE);
        }
        // thumbnail(0.1f) shows a copy at a tenth of the size first, and the placeholder stays
        // until any image arrives.
        Glide.with(this).load(lessonInfo.mFaceImgPath).thumbnail(0.1f).placeholder(R.mipmap.ic_lesson_normal_background).into(cover_img);
        Glide.with(this).load(lessonInfo.mTeacherInfo.mFaceimg).into(teacher_face_img);

        setupTeacherList(); //设置老师列表
        setupClassList(); //设置班级列表
        setupHotList(); //设置热门列表
        setupLessonList(); //设置课程列表
    }


    private void setupClassList() {

        // The section hides when the list is null or empty; the adapter is built on the first call
        // only, and later calls just notify it, so the same list object must be kept.
        if(classes==null||classes.size()==0){
            classes_view.setVisibility(View.GONE);
        }else {
            classes_view.setVisibility(View.VISIBLE);
        }

        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        } else {
            classAdapter = new ClassSignupAdapter(this, classes, lessonInfo, schoolInfo);
            recycler_view.setAdapter(classAdapter);

            // This layout manager refuses vertical scrolling, so the list never scrolls by itself;
            // the same setup is repeated for the teacher and lesson lists.
            classLayoutManager = new FullyLinearLayoutManager(this, OrientationHelper.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recycler_view.setLayoutManager(classLayoutManager);
        }
    }
    private void setupTeacherList() {

        // The teacher section is shown only when teacher introduction entries exist.
        if(lessonInfo.mTeacherInfo.mIntroduceInfos==null||lessonInfo.mTeacherInfo.mIntroduceInfos.size()==0){
            teacherintro_view.setVisibility(View.GONE);
        }else {
            teacherintro_view.setVisibility(View.VISIBLE);
        }

        if (mTeacherIntroAdapter != null) {
            mTeacherIntroAdapter.notifyDataSetChanged();
        } else {
            mTeacherIntroAdapter = new TeacherIntroAdapter(activity, recycler_teacher, lessonInfo.mTeacherInfo.mIntroduceInfos);
            recycler_teacher.setAdapter(mTeacherIntroAdapter);

            teacherLayoutManager = new FullyLinearLayoutManager(this, OrientationHelper.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recycler_teacher.setLayoutManager(teacherLayoutManager);
        }
    }



    private void setupLessonList() {

        // The lesson intro section depends on the list that initData parsed from mIntroduce.
        if(lessonInfo.mIntroduceInfos==null||lessonInfo.mIntroduceInfos.size()==0){
            lessonintro_view.setVisibility(View.GONE);
        }else {
            lessonintro_view.setVisibility(View.VISIBLE);
        }

        if (mLessonIntroAdapter != null) {
            mLessonIntroAdapter.notifyDataSetChanged();
        } else {
            mLessonIntroAdapter = new LessonIntroAdapter(activity, null, lessonInfo.mIntroduceInfos,0);

            recycler_lesson.setAdapter(mLessonIntroAdapter);

            mLessonLayoutManager = new FullyLinearLayoutManager(this, OrientationHelper.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recycler_lesson.setLayoutManager(mLessonLayoutManager);
        }
    }

    private void setupHotList() {

        // Hot lessons hide when empty; otherwise they are shown in a grid of two columns built
        // once below.
        if(hotLessons==null||hotLessons.size()==0){
            hot_view.setVisibility(View.GONE);
        }else {
            hot_view.setVisibility(View.VISIBLE);
        }


        if (hotAdapter != null) {
            hotAdapter.notifyDataSetChanged();
        } else {
            hotAdapter = new HomeLessonAdapter(activity, hotLessons);
            recycler_hot.setAdapter(hotAdapter);

            hotLayoutManager = new FullyGridLayoutManager(this, 2);
            recycler_hot.setLayoutManager(hotLayoutManager);
        }
    }



    @Override
    public void onClick(View v) {
        // When CommonUtils.isFastClick reports a quick repeat the tap is ignored, so a double tap
        // does not start two share requests.
        if (CommonUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {

            case R.id.back_view: //点击返回按钮
                onBackPressed();
                break;

            case R.id.share_view: //分享功能
                // The school and lesson IDs are sent as strings; the answer comes back through
                // onResult, which opens the share dialog.
                new LessonShareTask(activity, this, String.valueOf(lessonInfo.mSchoolId), String.valueOf(lessonInfo.mLessonId)).requestShareUrl();
                break;
            case R.id.demo_view: //示范地址
                openDemoUrl(lessonInfo.mPlayDemoUrl);
                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode== RESULT_OK){
            switch (requestCode){
                // Only a successful result with this request code is forwarded;
                // Tencent.handleResultData then reports through this activity's onComplete,
                // onError or onCancel.
                case 10104:
                    Tencent.handleResultData(intent, this);
                    break;
            }
        }
    }

    /**
     * 打开示范地址
     * @param strUrl 示范地址
     */
    private void openDemoUrl(String strUrl){
        // Hands the demo URL to whatever app handles ACTION_VIEW for it.
        Intent action = new Intent();
        action.setAction(Intent.ACTION_VIEW);
        action.setData(Uri.parse(strUrl));
        startActivity(action);
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }

    @Override
    public void onPosition(int position, int flag) {
        // The position picks the next step: 1 loads teachers and passes 2, 2 loads hot lessons and
        // school info and passes 3, and 3 binds all views. Any other value does nothing.
        switch (position) {

            case 1:
                new TeacherLoader(activity, this, lessonInfo, 2).loadTeachers();
                break;
            case 2:
                new LessonLoader(activity, this,lessonInfo, 3).loadLessons(hotLessons, schoolInfo);
                break;
            case 3:
                bindData(); //绑定相关数据
                // Set after bindData, so a state save in the middle of the chain stores false and
                // restore skips binding partial data.
                isLoaded = true;

                break;
        }

    }

    @Override
    public void onResult(String courseId, String userId, String objectId, String result) {
        // Of the four strings only userId and objectId are used, together with the lesson name and
        // cover path; the dialog opens at the bottom of rootView.
        shareDialog=new ShareDialog(activity,this,this,lessonInfo.mLessonName,userId,objectId,lessonInfo.mFaceImgPath,true);
        shareDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onFlag(boolean result) {
        // true shows a success toast and false shows a failure toast.
        if(result){
            CommonUtils.showToast(activity,"分享成功！");
        }else{
            CommonUtils.showToast(activity,"分享失败！");
        }
    }

    @Override
    public void onCancel() {
        // A cancelled share is reported as a failure, the same as onError.
        CommonUtils.showToast(activity,"分享失败！");
    }

    @Override
    public void onComplete(Object response) {
        CommonUtils.showToast(activity,"分享成功！");
    }

    @Override
    public void onError(UiError uiError) {
        CommonUtils.showToast(activity,"分享失败！");
    }
}
