/*
 * Lists a work's finished units for review in an expandable list with every group expanded. Taps
 * on group headers are swallowed, so no group can be collapsed. Each onResume posts msgLoad, and
 * the handler runs loadData(true). The response is parsed into workUnits, then updateAdapter
 * creates or notifies the adapter and posts msgExpand, which expands every group. The work id
 * comes from the WorkInfo in the intent. The activity field, set in initData and cleared in
 * onDestroy, makes late network callbacks return without touching views.
 */
package com.norrorix.work.store.a.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.store.R;
import com.norrorix.work.store.adapter.work.WorkReviewAdapter;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.bean.WorkUnitInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复习
 */
public class WorkReViewActivity extends BaseActivity implements
        View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * activity实例
     */
    public Activity activity;
    /**
     * 返回按钮
     */
    private RelativeLayout backView;
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 刷新
     */
    private RefreshLayout refreshLayout;
    /**
     * 目录
     */
    private ExpandableListView listView;
    /**
     * 适配器
     */
    private WorkReviewAdapter adapter;
    /**
     * 作品
     */
    private WorkInfo workInfo = new WorkInfo();
    /**
     * 单元
     */
    private ArrayList<WorkUnitInfo> workUnits = new ArrayList<>();


    /**
     * 开启这个页面
     * 
     * @param context 原始页面
     * @param workInfo 作品
     */
    public static void start(Context context, WorkInfo workInfo) {
        Intent intent = new Intent(context, WorkReViewActivity.class);
        // The key "mWorkInfo" must match the one read in initData.
        intent.putExtra("mWorkInfo", workInfo);
        context.startActivity(intent);
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_review;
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
        // Every resume reloads all units from scratch.
        handler.sendEmptyMessage(msgLoad);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        activity = this;
        // If the extra is missing, workInfo is null and loadData fails when it reads mWorkId.
        workInfo = (WorkInfo) getIntent().getSerializableExtra("mWorkInfo");
    }

    @Override
    public void initView() {
        listView = (ExpandableListView) findViewById(R.id.list_view);
        // Removes the default expand arrow.
        listView.setGroupIndicator(null);
        // Returning true consumes group clicks, so groups cannot be collapsed and stay fully
        // expanded.
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_review_str);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // Only a refresh header is set; no load-more footer is installed.
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    /**
     * 更新数据
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Groups start collapsed after the data changes, so both branches queue msgExpand. The
            // expand then runs on a later looper turn, after the adapter has its new groups.
            handler.sendEmptyMessage(msgExpand);
        } else {
            adapter = new WorkReviewAdapter(activity, workUnits);
            listView.setAdapter(adapter);
            handler.sendEmptyMessage(msgExpand);
        }
    }

    /**
     * 加载数据
     *
     * @param isRefresh 是否下拉刷新
     */
    private void loadData(final boolean isRefresh) {
        HashMap<String, String> params = CommonUtils.getBaseParams(this);
        params.put("c", "CourseWork");
        params.put("a", "QueryUserCourseWorkFinished");
        // Unlike the finished-works list, no page number or size is sent; each call asks for the
        // whole set for this work id.
        params.put("coursework_id", String.valueOf(workInfo.mWorkId));
        HttpClient.post().url("https://edu.app.example:8081/indexapp.php").params(params).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
                        CommonUtils.showToast(activity, e.toString());
                    }

                    @Override
                    public void onResponse(String result) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("success") && object.getInt("code") == 200) {
                                // The list is cleared only after a good refresh response, so a
                                // failed refresh leaves the previous units shown.
                                if (isRefresh) {
                                    workUnits.clear();
                                }
                                JSONArray jsonArray = object.getJSONArray("list");
                                // Parsed units are appended to workUnits; on a refresh the list
                                // was emptied just before.
                                JsonParser.getInstance().parseWorkUnits(activity, jsonArray, workUnits, true);
                                updateAdapter();
                                CommonUtils.finishLoad(refreshLayout, !isRefresh, true);
                            } else {
                                CommonUtils.showToast(activity, object.optString("msg"));
                                // If success is true but code is not 200, the message is still
                                // shown, while finishLoad is told the load succeeded.
                                CommonUtils.finishLoad(refreshLayout, !isRefresh, object.getBoolean("success"));
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not JSON or list is missing; it is reported
                            // as a failed load.
                            CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
                            CommonUtils.showToast(activity, e.toString());
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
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
        default:
            break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData(true);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Calls loadData without clearing, so the units in the response are appended after the
        // ones already listed.
        loadData(false);
    }

    /**
     * 公共消息
     */
    private final int msgLoad = 0;
    /**
     * msgLoad (0) triggers a refresh; msgExpand (1) expands all groups.
     */
    private final int msgExpand = 1;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgLoad:
                loadData(true);
                break;
                case msgExpand:
                    //展开全部
                    for(int i=0; i<adapter.getGroupCount(); i++){
                        listView.expandGroup(i);
                    }
                    break;

            default:
                break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes through finishWithAnimation so that the exit animation matches the one played
        // in start.
        CommonUtils.finishWithAnimation(this);
    }
}
