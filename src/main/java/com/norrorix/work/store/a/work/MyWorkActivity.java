/*
 * Shows the user's finished works as a list with pull-to-refresh and load-more. Each onResume
 * posts a message to the handler, and the handler runs a refresh. loadData sends the query, and
 * its callback parses the returned list into workInfos. updateAdapter then builds or notifies the
 * list adapter, and finishLoad ends the refresh or load-more animation. The activity field is set
 * in initData and cleared in onDestroy, and both network callbacks return early once it is null or
 * finishing. Tapping a row opens WorkDetailsActivity for that row's WorkInfo.
 */
package com.norrorix.work.store.a.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.norrorix.work.store.R;
import com.norrorix.work.store.adapter.home.WorkAdapter;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成的学习页面
 * 
 */
public class MyWorkActivity extends BaseActivity implements View.OnClickListener,
        OnLoadMoreListener, OnRefreshListener {
    /**
     * activity实例
     */
    public Activity activity;
    /**
     * 返回按钮
     */
    private RelativeLayout backView;
    private TextView titleText;
    /**
     * Refresh container; this activity is its listener, so pulling down calls onRefresh and
     * pulling up calls onLoadMore.
     */
    private RefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    /**
     * 作品适配器
     */
    private WorkAdapter adapter;
    /**
     * 作品
     */
    private ArrayList<WorkInfo> workInfos = new ArrayList<>();

    /**
     * 跳转到这个页面
     * 
     * @param context 原始页面上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyWorkActivity.class);
        context.startActivity(intent);
        // The enter animation is requested on the launching context right after startActivity,
        // which is why start takes a Context rather than being called from inside the page.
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
        // Every resume, including a return from the details page, reloads the list from page 0
        // instead of keeping the rows it already has.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        // initView passes this reference to the refresh header and footer, so it must already be
        // set by then.
        activity = this;
    }

    @Override
    public void initView() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_finished_work_str);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The header is set to show the time of the last refresh; the footer carries the load-more
        // indicator.
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity).setEnableLastTime(true));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    /**
     * 更新适配器
     */
    private void updateAdapter() {
        // The adapter is built once. Later calls only notify it, because workInfos is changed in
        // place and never reassigned.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new WorkAdapter(R.layout.item_my_work, workInfos);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            // position indexes workInfos directly, so the adapter rows and the list must stay in
            // the same order.
            adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> WorkDetailsActivity.start(activity, workInfos.get(position)));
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
        params.put("a", "QueryUserCourseWork");
        params.put("iscomplete", String.valueOf(1));
        // A refresh always asks for page 0. A load-more asks getPageNo for a page number based on
        // how many rows are already held, with 10 rows per page.
        params.put("pageno", String.valueOf(isRefresh ? 0 : CommonUtils.getPageNo(workInfos.size())));
        params.put("pagesize", String.valueOf(10));
        HttpClient.post().url("https://edu.app.example:8081/indexapp.php").params(params).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Responses can arrive after the page was closed or destroyed; they are
                        // dropped so no view of a dead activity is touched.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The first flag tells finishLoad whether a load-more (true) or a refresh
                        // (false) is ending; false as the last argument reports failure.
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
                            // A page is accepted only when success is true and code is exactly
                            // 200.
                            if (object.getBoolean("success") && object.getInt("code") == 200) {
                                // The list is cleared only after a good refresh response, so a
                                // failed refresh leaves the old rows on screen. A load-more never
                                // clears and appends to the end.
                                if (isRefresh) {
                                    workInfos.clear();
                                }
                                String imgPrefix = object.getString("imgprefix");
                                JSONArray jsonArray = object.getJSONArray("list");
                                // Parsed items are appended to workInfos, with the image prefix
                                // from the same response passed along.
                                JsonParser.getInstance().parseWorks(activity, jsonArray, workInfos, imgPrefix);
                                updateAdapter();
                                CommonUtils.finishLoad(refreshLayout, !isRefresh, true);
                            } else {
                                CommonUtils.showToast(activity, object.optString("msg"));
                                // If success is true but code is not 200, the message is still
                                // shown, while finishLoad is told the load succeeded.
                                CommonUtils.finishLoad(refreshLayout, !isRefresh, object.getBoolean("success"));
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not JSON or a required field such as list
                            // is missing; it is handled as a failed load.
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
        // Clicks that come too quickly after the previous one are ignored.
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
        loadData(false);
    }

    /**
     * The handler does not read msg.what, so any message triggers a refresh. Messages run on a
     * later turn of the looper, not inside onResume.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            loadData(true);
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes through finishWithAnimation so that the exit animation matches the one played
        // in start.
        CommonUtils.finishWithAnimation(this);
    }
}
