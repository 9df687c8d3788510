/*
 * Shows the signed-in user's course works in a vertical list with pull-to-refresh and load-more.
 * Loading is driven by reloadHandler: onResume and every setUserVisibleHint call post to it, and
 * it either shows the login prompt or hides it and requests page 0 through requestWorks. Responses
 * are parsed into workInfos, the same list the adapter holds, and setupList binds or refreshes the
 * adapter. Item buttons start a ContinueSectionTask with stateWork or stateUnlock, and onWork
 * opens the web player or the unlock screen for those codes.
 */
package com.norrorix.work.store.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.store.R;
import com.norrorix.work.store.a.user.LoginsActivity;
import com.norrorix.work.store.a.user.WebUrlActivity;
import com.norrorix.work.store.a.work.WorkDetailsActivity;
import com.norrorix.work.store.a.work.WorkReViewActivity;
import com.norrorix.work.store.a.work.WorkUnlockActivity;
import com.norrorix.work.store.adapter.home.WorkProgressAdapter;
import com.norrorix.work.store.base.BaseFragment;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.thread.course.section.ContinueSectionTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.WorkCallback;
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

//我的学习分页
public class StudyFragment extends BaseFragment implements View.OnClickListener, WorkCallback, OnLoadMoreListener, OnRefreshListener {

    /**
     * Inflated once and reused; onCreateView detaches it from any old parent before returning it,
     * since a View can belong to only one parent.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private WorkProgressAdapter studyAdapter;
    /**
     * Shared with the adapter, which is built over this same list; a refresh clears it in place,
     * so the adapter keeps seeing it.
     */
    private ArrayList<WorkInfo> workInfos = new ArrayList<>();
    //加载
    private RelativeLayout loadView;
    private AnimationDrawable loadAnimation;
    private LinearLayout reloadView;
    private RelativeLayout loginView;
    //登录
    private TextView loginText;

    private RefreshLayout refreshLayout;

    //state
    private final int stateWork = 0;
    /**
     * Request codes handed to ContinueSectionTask and switched on in onWork.
     */
    private final int stateUnlock = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_study, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Views must be found before bindListeners attaches the click handlers; savedState is replaced
     * only when a bundle exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFields();
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }
        initViews();
        bindListeners();
        lazyLoad();
    }

    /**
     * Only the loaded flag is saved; the works are fetched again through reloadHandler rather than
     * restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", isLoaded);
    }

    /**
     * The condition has an empty body, so this has no effect; fetching starts from
     * setUserVisibleHint and onResume instead.
     */
    @Override
    protected void lazyLoad() {
        if (isPrepared && getActivity() != null && !getActivity().isFinishing() && !isUserVisible) {
        }
    }

    /**
     * Posts for both shown and hidden hints, so the login check and refresh run on each change,
     * after this call returns.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        reloadHandler.sendEmptyMessage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadHandler.sendEmptyMessage(1);
    }

    public void initFields() {

    }

    /**
     * The loading image's drawable must be an AnimationDrawable; this fragment itself is the
     * refresh and load-more listener.
     */
    public void initViews() {
        //加载
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
        loadAnimation = (AnimationDrawable) loadImg.getDrawable();
        reloadView = (LinearLayout) rootView.findViewById(R.id.reload_view);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()).setEnableLastTime(true));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        //登录
        loginView = (RelativeLayout) rootView.findViewById(R.id.login_view);
        loginText = (TextView) rootView.findViewById(R.id.login_text);
    }

    public void bindListeners() {
        loginText.setOnClickListener(this);
        reloadView.setOnClickListener(this);
    }

    /**
     * A null or empty list shows the reload view and returns without touching the adapter. The
     * adapter is created once with a linear layout, and later calls only notify it. The click
     * listeners look up workInfos by position at click time, so they follow the current list: a
     * row opens its details, goon_text and lock_text query the continue section with stateWork or
     * stateUnlock, and review_text opens the review.
     */
    private void setupList() {
        if (workInfos == null || workInfos.size() == 0) {
            reloadView.setVisibility(View.VISIBLE);
            return;
        }
        if (studyAdapter != null) {
            studyAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            studyAdapter = new WorkProgressAdapter(R.layout.item_mystudy_work, workInfos);
            recyclerView.setAdapter(studyAdapter);
            studyAdapter.setOnItemClickListener((adapter, view, position) -> {
                WorkDetailsActivity.start(getContext(), workInfos.get(position));
            });
            studyAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                switch (view.getId()) {
                    case R.id.goon_text:
                        new ContinueSectionTask(getContext(), this, stateWork, workInfos.get(position)).queryContinueSection();
                        break;
                    case R.id.lock_text:
                        new ContinueSectionTask(getContext(), this, stateUnlock, workInfos.get(position)).queryContinueSection();
                        break;
                    case R.id.review_text:
                        WorkReViewActivity.start(getContext(), workInfos.get(position));
                        break;
                    default:
                        break;
                }
            });
        }
    }

    /**
     * Asks for page 0 on refresh, otherwise for the page CommonUtils.getPageNo gives for the
     * number of works held, with 10 per page. The loader shows only for a refresh of an empty
     * list, and an error shows the reload view only on refresh.
     */
    private void requestWorks(final boolean isRefresh) {
        HashMap<String, String> params = CommonUtils.getBaseParams(getContext());
        params.put("c", "CourseWork");
        params.put("a", "QueryUserCourseWork");
        params.put("pageno", String.valueOf(isRefresh ? 0 : CommonUtils.getPageNo(workInfos.size())));
        params.put("pagesize", String.valueOf(10));
        HttpClient.post().url("https://edu.learning.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {

            @Override
            public void onBefore(Request request) {
                if (isRefresh && workInfos.size() == 0) {
                    loadView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    if (!loadAnimation.isRunning()) {
                        loadAnimation.start();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (getContext() == null || getActivity().isFinishing()) {
                    return;
                }
                if (isRefresh) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                CommonUtils.showToast(getContext(), e.toString());
                CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONObject resultObject = new JSONObject(response);
                    // Only success true with code 200 counts; a refresh clears the old works just
                    // before the parser is handed workInfos for the new first page.
                    if (resultObject.getBoolean("success") && resultObject.getInt("code") == 200) {
                        if (isRefresh) {
                            workInfos.clear();
                        }
                        String imgPrefix = resultObject.getString("imgprefix");
                        JSONArray workItems = resultObject.getJSONArray("list");
                        JsonParser.getInstance().parseWorks(getContext(), workItems, workInfos, imgPrefix);
                        setupList();
                        CommonUtils.finishLoad(refreshLayout, !isRefresh, true);
                    } else {
                        // On refresh the old works are dropped, so setupList finds an empty list
                        // and shows the reload view; a failed load-more keeps the works already
                        // shown.
                        if (isRefresh) {
                            workInfos.clear();
                        }
                        CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
                        hideLoading();
                        setupList();
                    }
                } catch (JSONException e) {
                    CommonUtils.showToast(getContext(), e.toString());
                    CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
                }
            }

            @Override
            public void onAfter() {
                hideLoading();
            }
        });
    }

    /**
     * Called from onAfter and from the failure branch; the animation is stopped only while
     * running, so a second call for the same request changes nothing.
     */
    private void hideLoading() {
        if (loadAnimation.isRunning()) {
            loadAnimation.stop();
        }
        loadView.setVisibility(View.GONE);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Acted on only when CommonUtils.isFastClick returns false; reload asks for page 0
        // directly, without the login check.
        if (!CommonUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.login_text:
                    LoginsActivity.start(getContext());
                    break;
                case R.id.reload_view:
                    requestWorks(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every message does the same thing whatever its what value: when signed in, it hides the
     * login prompt and refreshes page 0; otherwise it shows the prompt and requests nothing.
     */
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (CommonUtils.isLogin(getContext())) {
                loginView.setVisibility(View.GONE);
                requestWorks(true);
            } else {
                loginView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * stateWork opens the given url in WebUrlActivity; stateUnlock opens the unlock screen for
     * that work and section. Other types are ignored.
     */
    @Override
    public void onWork(int type, int sectionId, String url, WorkInfo workInfo) {
        switch (type) {
            case stateWork:
                WebUrlActivity.start(getContext(), R.string.jm_play_activity_str, url);
                break;
            case stateUnlock:
                WorkUnlockActivity.start(getContext(), workInfo, sectionId);
                break;
            default:
                break;
        }
    }

    /**
     * Pull-down reloads page 0.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestWorks(true);
    }

    /**
     * Load-more asks for the page after the works already held.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestWorks(false);
    }
}
