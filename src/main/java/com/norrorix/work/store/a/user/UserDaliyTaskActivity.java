/*
 * Shows the user's daily tasks from the server and lets the user complete the sharing tasks. The
 * list is reloaded on every resume and on pull-to-refresh, parsed into taskList and shown through
 * a DailyTaskAdapter bound to that same list. Tapping an unfinished task either switches
 * MainActivity to a tab or asks ShareLinkTask for share content. onResult then shares to QQ zone,
 * or to the WeChat timeline through a Glide-loaded bitmap. A reported successful share submits the
 * task through DailyTaskTask, and a confirmed submission reloads the list.
 */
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

import okhttp3.Call;
import okhttp3.Request;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.share.QQShareHelper;
import com.norrorix.work.store.utils.share.WeChatShareHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDaliyTaskActivity extends BaseActivity implements View.OnClickListener, StringsAndSizeCallback, EnabledCallback, FlagCallback, OnRefreshListener, IUiListener {

    /**
     * Set in initData and nulled in onDestroy; the HTTP callbacks check it, so a response that
     * arrives after the screen has closed is dropped.
     */
    public Activity activity;
    private RecyclerView recyclerView;
    private RelativeLayout backView;
    private TextView titleText;
    private RefreshLayout refreshLayout;
    private ArrayList<DaliyTaskInfo> taskList = new ArrayList<>();
    private DailyTaskAdapter taskAdapter;
    /**
     * shareId comes from onResult and selectedTaskIndex from the tapped row; both are read again
     * when the share completes to build the DailyTaskTask request.
     */
    private int shareId, selectedTaskIndex;
    /**
     * Share type codes passed to ShareLinkTask and compared in onResult to pick the QQ link share
     * or the WeChat image share.
     */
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
        // Posting to refreshHandler reloads the list each time the screen comes back to the front,
        // including the return from a share.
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

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        refreshLayout.setRefreshHeader(new ClassicsHeader(activity).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    private void setupAdapter() {
        // The adapter holds taskList itself, so once it exists a notifyDataSetChanged is enough
        // after the list is refilled in place.
        if (taskAdapter != null)
            taskAdapter.notifyDataSetChanged();
        else {
            taskAdapter = new DailyTaskAdapter(R.layout.item_user_daliy_task, taskList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(taskAdapter);
            taskAdapter.setOnItemClickListener((adapter, view, position) -> {
                // Only rows whose mStatus is not 1 react; names are matched literally against
                // three fixed strings, and any other name does nothing.
                if (!CommonUtils.isFastClick())
                    if (taskList.get(position).mStatus != 1) {
                        switch (taskList.get(position).mName) {
                            case "学习一课":
                                // Switches MainActivity to tab 1 and closes this screen.
                                MainActivity.getInstance().selectTab(1);
                                onBackPressed();
                                break;
                            case "分享到朋友圈":
                                // The row index is stored now and used when the share finishes, so
                                // taskList must keep the same order until then for the right task
                                // id to be submitted.
                                selectedTaskIndex = position;
                                new ShareLinkTask(activity, this, 1, "", TYPE_IMAGE).queryShareLink();
                                break;
                            case "分享到QQ空间":
                                selectedTaskIndex = position;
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
        // Posts the base parameters plus the c and a values that select the daily task query.
        HttpClient.post().url("https://edu.learning.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                if (activity != null && !activity.isFinishing())
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                            // With isReset the list is cleared only after a successful response,
                            // so a failed reload keeps the rows already shown.
                            if (isReset) taskList.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            JsonParser.getInstance().parseDailyTasks(activity, jsonArray, taskList);
                            setupAdapter();
                        } else {
                            CommonUtils.showToast(activity, jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        CommonUtils.showToast(activity, e.toString());
                    }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (activity != null && !activity.isFinishing())
                    CommonUtils.showToast(activity, e.toString());
            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
                // Runs after success and error alike, ending the refresh layout's loading state.
                CommonUtils.finishLoad(refreshLayout, false, true);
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
        // Only successful results are handled; those with request code 10104 are passed to the
        // Tencent SDK, which reports back through this activity's IUiListener methods.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10104:
                    Tencent.handleResultData(data, this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadTasks(true);
    }

    @Override
    public void onResult(String title, String desc, String link, String imgUrl, int shareId, int shareType) {
        this.shareId = shareId;
        if (shareType == TYPE_LINK) {
            QQShareHelper.getInstance().shareToQQZone(activity, title, desc, link, imgUrl, this);
        } else if (shareType == TYPE_IMAGE) {
            // load the share image as a bitmap before handing it to the share helper
            Glide.with(activity).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                // The WeChat share starts only once Glide delivers the bitmap, and it targets the
                // timeline scene.
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    WeChatShareHelper.getInstance().shareImage(activity, UserDaliyTaskActivity.this, bitmap, title, desc, link, SendMessageToWX.Req.WXSceneTimeline);
                }
            });
        }
    }

    @Override
    public void onFlag(boolean flag) {
        if (flag)
            new DailyTaskTask(activity, this, String.valueOf(taskList.get(selectedTaskIndex).mId), String.valueOf(shareId)).submitDailyTask();
        else
            CommonUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onCancel() {
        CommonUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onComplete(Object response) {
        new DailyTaskTask(activity, this, String.valueOf(taskList.get(selectedTaskIndex).mId), String.valueOf(shareId)).submitDailyTask();
    }

    @Override
    public void onError(UiError uiError) {
        CommonUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (enabled) {
            CommonUtils.showToast(activity, "分享成功！");
            loadTasks(true);
        }
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }
}
