package com.norrorix.work.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.z;

import com.bumptech.glide.g.b.g;
import com.bumptech.glide.g_2;
import com.norrorix.work.store.R;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.adapter.task.DailyTaskAdapter;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.DaliyTaskInfo;
import com.norrorix.work.store.thread.course.share.ShareLinkTask;
import com.norrorix.work.store.thread.share.DailyTaskTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.EnabledCallback;
import com.norrorix.work.store.utils.callback.FlagCallback;
import com.norrorix.work.store.utils.callback.StringsAndSizeCallback;
import com.norrorix.work.store.utils.http.HttpUtils;
import com.norrorix.work.store.utils.http.callback.HttpCallback;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.share.QQShareHelper;
import com.norrorix.work.store.utils.share.WeChatShareHelper;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.d;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.tauth.b_2;
import com.tencent.tauth.c_2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDaliyTaskActivity extends BaseActivity implements View.OnClickListener, StringsAndSizeCallback, EnabledCallback, FlagCallback, d, b_2 {

    public Activity activity;
    private RecyclerView recyclerView;
    private RelativeLayout backView;
    private TextView titleText;
    private j refreshLayout;
    private ArrayList<DaliyTaskInfo> taskList = new ArrayList<>();
    private DailyTaskAdapter taskAdapter;
    private int selectedTaskId, selectedTaskIndex;
    private int TYPE_IMAGE = 0, TYPE_LINK = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserDaliyTaskActivity.class));
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_normal_recyclerview_with_header;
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
        refreshHandler.sendEmptyMessage(0);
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
        titleText.setText(R.string.jm_mine_mission_str);

        refreshLayout = (j) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        refreshLayout.b(new ClassicsHeader(activity).a(true));
        refreshLayout.b(this);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    private void setupAdapter() {
        if (taskAdapter != null)
            taskAdapter.e();
        else {
            taskAdapter = new DailyTaskAdapter(R.layout.item_user_daliy_task, taskList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(taskAdapter);
            taskAdapter.a((adapter, view, position) -> {
                if (!CommonUtils.isFastClick())
                    if (taskList.get(position).mStatus != 1) {
                        switch (taskList.get(position).mName) {
                            case "学习一课":
                                MainActivity.getInstance().selectTab(1);
                                onBackPressed();
                                break;
                            case "分享到朋友圈":
                                selectedTaskIndex = 1;
                                new ShareLinkTask(activity, this, 1, "", TYPE_IMAGE).queryShareLink();
                                break;
                            case "分享到QQ空间":
                                selectedTaskIndex = 2;
                                new ShareLinkTask(activity, this, 1, "", TYPE_LINK).queryShareLink();
                                break;
                        }
                    }
            });
        }
    }

    private void loadTasks(boolean isReset) {
        HashMap<String, String> params = CommonUtils.getBaseParams(this);
        params.put("c", "CourseWork");
        params.put("a", "QueryUserTaskDaily");
        HttpUtils.requestBuilder().url("http://edu.learning.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                if (activity != null && !activity.isFinishing())
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                            if (isReset) taskList.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            JsonParser.getInstance().parseDailyTasks(activity, jsonArray, taskList);
                            setupAdapter();
                        } else {
                            CommonUtils.showMessage(activity, jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        CommonUtils.showMessage(activity, e.toString());
                    }
            }

            @Override
            public void onError(b.e call, Exception e) {
                if (activity != null && !activity.isFinishing())
                    CommonUtils.showMessage(activity, e.toString());
            }

            @Override
            public void onNetworkResponse(z response) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    }

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadTasks(true);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            switch (requestCode) {
                case 10104:
                    c_2.a(data, this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void a(j refreshlayout) {
        loadTasks(true);
    }

    @Override
    public void onResult(String title, String desc, String link, String imgUrl, int mId, int shareType) {
        selectedTaskId = mId;
        if (shareType == TYPE_LINK) {
            QQShareHelper.getInstance().shareToQQZone(activity, title, desc, link, imgUrl, this);
        } else if (shareType == TYPE_IMAGE) {
            // load the share image as a bitmap before handing it to the share helper
            g_2.a(activity).a(imgUrl).h().a(new g<Bitmap>() {
                @Override
                public void a(Bitmap bitmap, com.bumptech.glide.g.a.c_2<? super Bitmap> animation) {
                    WeChatShareHelper.getInstance().shareImage(activity, UserDaliyTaskActivity.this, bitmap, title, desc, link, 1);
                }
            });
        }
    }

    @Override
    public void onFlag(boolean flag) {
        if (flag)
            new DailyTaskTask(activity, this, String.valueOf(taskList.get(selectedTaskIndex).mId), String.valueOf(selectedTaskId)).submitDailyTask();
        else
            CommonUtils.showMessage(activity, "分享失败！");
    }

    @Override
    public void j() {
        CommonUtils.showMessage(activity, "分享失败！");
    }

    @Override
    public void a(Object o) {
        new DailyTaskTask(activity, this, String.valueOf(taskList.get(selectedTaskIndex).mId), String.valueOf(selectedTaskId)).submitDailyTask();
    }

    @Override
    public void a(com.tencent.tauth.d uiError) {
        CommonUtils.showMessage(activity, "分享失败！");
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (enabled) {
            CommonUtils.showMessage(activity, "分享成功！");
            loadTasks(true);
        }
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }
}
