/*
 * Drives the home tab: a header with an auto-scrolling banner pager, its indicator dots and a
 * horizontal row of work types, above a paged list of works with pull-to-refresh and load-more.
 * Loading runs as a chain through onPosition, the callback given to the banner and work-type
 * loaders. Code 1 loads work types, code 0 fetches the first page of works, code 2 builds or
 * redraws the list, and -1001 clears everything and shows a reload view. bannerImages, workTypes
 * and works are the same list objects the adapters display, so a notifyDataSetChanged is enough
 * after each load. While the fragment is resumed, a single-thread scheduler advances bannerIndex
 * every four seconds and posts to a Handler that moves the pager.
 */
package com.norrorix.work.store.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import okhttp3.Call;
import okhttp3.Request;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.work.WorkDetailsActivity;
import com.norrorix.work.store.adapter.home.HomeBannerAdapter;
import com.norrorix.work.store.adapter.home.WorkAdapter;
import com.norrorix.work.store.adapter.home.WorkTypeAdapter;
import com.norrorix.work.store.base.BaseFragment;
import com.norrorix.work.store.bean.HomepagerImageInfo;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.bean.WorkTypeInfo;
import com.norrorix.work.store.thread.home.HomeBannerLoader;
import com.norrorix.work.store.thread.home.WorkTypeLoader;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.PositionCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;
import com.norrorix.work.store.utils.json.JsonParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepagerFragment extends BaseFragment implements View.OnClickListener, PositionCallback,
        OnLoadMoreListener, OnRefreshListener {

    /**
     * Kept across view recreation; onCreateView returns this same view instead of inflating again.
     */
    private View rootView;
    /**
     * Inflated on its own and added to the works adapter as its header; it holds the banner card,
     * the dots and the type list.
     */
    private View headerView;
    private CardView headerCard;

    private RecyclerView workRecycler;
    private RecyclerView typeRecycler;
    private WorkAdapter workAdapter;
    private WorkTypeAdapter typeAdapter;

    private LinearLayout coinsLayout;
    private LinearLayout reloadLayout;

    /**
     * Sized in initParams so the banner card keeps a 345:170 width-to-height ratio.
     */
    private RelativeLayout.LayoutParams bannerParams;

    private LinearLayoutManager typeLayoutManager;
    private RelativeLayout loadLayout;
    private AnimationDrawable loadAnimation;
    private LayoutInflater layoutInflater;
    private RefreshLayout refreshLayout;

    private int bannerWidth;
    private int bannerHeight;

    private ViewPager bannerPager;
    private HomeBannerAdapter bannerAdapter;
    /**
     * Written by BannerTask on the scheduler thread and by onPageSelected when the user swipes.
     */
    private int bannerIndex;               //轮播图当前index
    private ScheduledExecutorService bannerScheduler;
    /**
     * Prevents a second schedule within the same resume; onPause clears it.
     */
    private boolean bannerStarted = false;
    /**
     * Stops loadBanners from starting a second chain; cleared by initWorkList, resetData and each
     * works request's onAfter.
     */
    private boolean isLoading;

    /**
     * Index into workTypes of the highlighted type; its mTypeId is sent as subject_id, so
     * workTypes must be non-empty before any works request.
     */
    private int selectedType;
    /**
     * Index of the dot currently drawn as selected, which is reset to normal when another page is
     * selected.
     */
    private int selectedDot;
    private int currentIndex;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; BannerTask posts here so the ViewPager is changed on that thread rather than
     * on the scheduler thread.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bannerPager.setCurrentItem(bannerIndex);
        }
    };

    private ArrayList<HomepagerImageInfo> bannerImages = new ArrayList<>();
    private ArrayList<WorkInfo> works = new ArrayList<>();
    private ArrayList<WorkTypeInfo> workTypes = new ArrayList<>();
    private ArrayList<View> bannerViews = new ArrayList<>();
    private ArrayList<View> dotViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached root may still be attached to the old container, and a view
        // that has a parent cannot be added again, so it is detached first.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_homepager, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initParams();
        findViews();
        bindListeners();
        lazyLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentIndex", currentIndex);
    }

    @Override
    protected void lazyLoad() {
        // isPrepared, isUserVisible, isLoaded and savedState come from BaseFragment; nothing loads
        // until the fragment is prepared and visible and its activity is not finishing.
        if (isPrepared && getActivity() != null && !getActivity().isFinishing() && isUserVisible) {
            if (savedState == null) {
                currentIndex = 0;
                loadBanners();
            } else {
                currentIndex = savedState.getInt("mCurrentIndex");
                // A non-empty banner list in the saved state is rebuilt into pages without a
                // network request; otherwise the chain starts again from loadBanners.
                bannerImages = (ArrayList<HomepagerImageInfo>) savedState.getSerializable("mImageInfos");

                if (bannerImages == null || bannerImages.size() == 0) {
                    bannerImages = new ArrayList<>();
                    loadBanners();
                } else {
                    initBanner();
                }
            }
        }
    }

    public void initParams() {
        layoutInflater = LayoutInflater.from(getContext());
        // Width is the screen width minus 24dp, and height follows the 345:170 ratio with integer
        // division; if 24dp converts to 72px on a 1080px screen, width is 1008 and height is
        // 1008*170/345 = 496.
        bannerWidth = CommonUtils.getScreenWidth(getActivity()) - CommonUtils.dp2px(getContext(),24);
        bannerHeight = bannerWidth * 170 / 345;
        bannerParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParams.setMargins(0, CommonUtils.dp2px(getContext(),60), 0, 0);
    }

    public void findViews() {
        workRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadLayout = (RelativeLayout) rootView.findViewById(R.id.load_view);
        loadAnimation = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.load_img)).getDrawable();
        reloadLayout = (LinearLayout) rootView.findViewById(R.id.reload_view);

        // Inflated with a null parent because it is attached later as the works adapter's header,
        // not to rootView.
        headerView = layoutInflater.inflate(R.layout.header_main_homepager, null);
        headerCard = (CardView) headerView.findViewById(R.id.card_view);
        headerCard.setLayoutParams(bannerParams);
        coinsLayout = (LinearLayout) headerView.findViewById(R.id.coins_view);
        bannerPager = (ViewPager) headerView.findViewById(R.id.viewPager);
        typeRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_head);

        //刷新的监听或控件初始化
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        //设置下拉刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()).setEnableLastTime(true));
        //设置上拉加载
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // Pull-down arrives as onRefresh, which loads page 0 again, and pull-up arrives as
        // onLoadMore, which adds the next page.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    private void initWorkList() {
        // Reaching the list means the load chain has finished, so loadBanners may start again.
        isLoading = false;

        // Only the first call builds the adapter, header, banner pages and type list; later calls
        // just redraw, because the adapter holds the works list itself.
        if (workAdapter != null) {
            workAdapter.notifyDataSetChanged();
        } else {
            workAdapter = new WorkAdapter(R.layout.item_homepager_work, works);
            workRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            workRecycler.setAdapter(workAdapter);

            workAdapter.setOnItemClickListener((adapter, view, position) -> {
                // Opens the detail screen with the WorkInfo at the clicked position in works.
                WorkDetailsActivity.start(getContext(), works.get(position));
            });

            workAdapter.addHeaderView(headerView);
            workAdapter.openLoadAnimation();
            initBanner();
            initWorkTypes();
        }
    }

    private void initBanner() {
        // 添加小圆点
        for (int i = 0; i < bannerImages.size(); i++) {
            // Page i and dot i are created together so that dotViews lines up with pager
            // positions, which onPageSelected indexes directly.
            View bannerView = layoutInflater.inflate(R.layout.item_homepager_viewpager_image, null);
            View dotItem = layoutInflater.inflate(R.layout.item_homepager_viewpager_view, null);

            ImageView coverImage = (ImageView) bannerView.findViewById(R.id.cover_img);
            ImageLoader.getInstance().displayImage(bannerImages.get(i).mFaceImg, coverImage);
            View dotView = dotItem.findViewById(R.id.id_view);
            bannerViews.add(bannerView);
            dotViews.add(dotView);
            coinsLayout.addView(dotItem);
        }

        // The adapter receives both the page views and the image infos, one of each per banner.
        bannerAdapter = new HomeBannerAdapter(getContext(), bannerViews, bannerImages);
        bannerPager.setAdapter(bannerAdapter);
    }

    private void initWorkTypes() {
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        } else {
            typeLayoutManager = new LinearLayoutManager(getContext());
            typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            typeAdapter = new WorkTypeAdapter(R.layout.item_homepager_worktype, workTypes);
            typeRecycler.setLayoutManager(typeLayoutManager);
            typeRecycler.setAdapter(typeAdapter);
            typeAdapter.setOnItemClickListener((adapter, view, position) -> {
                // Moves the mIsChoose flag from the previous type to the clicked one, then reloads
                // page 0 of works for it without the loading overlay; selectedType starts at 0.
                workTypes.get(selectedType).mIsChoose = false;
                selectedType = position;
                workTypes.get(selectedType).mIsChoose = true;
                loadWorks(true, false);
                typeAdapter.notifyDataSetChanged();
            });
        }
    }

    private void loadBanners() {
        // A call made while a chain is running is ignored; the full-screen overlay appears only
        // while BaseFragment's isLoaded is false.
        if (!isLoading) {
            isLoading = true;
            if (!isLoaded) {
                loadLayout.setVisibility(View.VISIBLE);
                loadAnimation.start();
            }
            // Passes the shared bannerImages list and this fragment as its callback; the next step
            // happens only when onPosition is called.
            new HomeBannerLoader(getContext(), this, 1).loadBanners(bannerImages);
        }
    }

    private void loadWorks(boolean isRefresh, boolean showLoading) {
        HashMap<String, String> map = CommonUtils.getBaseParams(getContext());
        map.put("c", "CourseWork");
        map.put("a", "QueryCourseWork");
        // A refresh always asks for page 0, while load-more derives the page number from how many
        // works are already held; each page holds 10 items.
        map.put("pageno", String.valueOf(isRefresh ? 0 : CommonUtils.getPageNo(works.size())));
        map.put("pagesize", String.valueOf(10));
        map.put("subject_id", String.valueOf(workTypes.get(selectedType).mTypeId));

        HttpClient.post().url("https://edu.store-server.example:8081/indexapp.php").params(map).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onBefore(Request request) {
                        // Only refreshes touch the reload and loading views; load-more leaves them
                        // alone.
                        if (isRefresh) {
                            reloadLayout.setVisibility(View.GONE);
                            if (showLoading) {
                                loadLayout.setVisibility(View.VISIBLE);
                                if (!loadAnimation.isRunning()) {
                                    loadAnimation.start();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Skips UI work once the fragment has lost its context or its activity is
                        // finishing, because the answer may arrive after the user has left.
                        if (getContext() != null && !getActivity().isFinishing()) {
                            // Only a failed refresh shows the reload view; a failed load-more
                            // leaves the works already shown in place.
                            if (isRefresh) {
                                reloadLayout.setVisibility(View.VISIBLE);
                            }

                            CommonUtils.showToast(getContext(), e.toString());
                            CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A page counts as good only when success is true and code is 200;
                                // works is cleared first on refresh so page 0 replaces the list,
                                // while load-more keeps the existing items before parsing.
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                    if (isRefresh) {
                                        works.clear();
                                    }

                                    String imgprefix = jsonObject.getString("imgprefix");
                                    JSONArray array = jsonObject.getJSONArray("list");
                                    JsonParser.getInstance().parseWorks(getContext(), array, works, imgprefix);
                                    // Going through onPosition(2) hides the overlay and the reload
                                    // view and redraws the list, the same path the first load
                                    // takes.
                                    onPosition(2, 0);
                                    CommonUtils.finishLoad(refreshLayout, !isRefresh, true);
                                } else {
                                    // A rejected page still clears the list on refresh and still
                                    // redraws, so a refresh with a bad answer ends on an empty
                                    // list rather than on stale works.
                                    if (isRefresh) {
                                        works.clear();
                                    }

                                    CommonUtils.finishLoad(refreshLayout, !isRefresh, jsonObject.getBoolean("success"));
                                    onPosition(2, 0);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON ends the load like a network error, but leaves
                                // the reload view as it is.
                                CommonUtils.showToast(getContext(), e.toString());
                                CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
                            }
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Clears the busy flag and the overlay at the end of the request, so
                        // loadBanners can run again.
                        isLoading = false;
                        hideLoading();
                    }
                });
    }

    public void bindListeners() {
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restores the old dot, highlights the new one and syncs bannerIndex, so
                // auto-scroll continues from a page the user swiped to.
                dotViews.get(selectedDot).setBackgroundResource(R.drawable.bg_homepager_normal);
                dotViews.get(position).setBackgroundResource(R.drawable.bg_homepager_selected);
                selectedDot = position;
                bannerIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        reloadLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.reload_view:
                // Starts the reload from an empty banner list.
                if(bannerImages != null) {
                    bannerImages.clear();
                }
                loadBanners();
                break;
        }
    }

    //加载结果回调
    @Override
    public void onPosition(int type, int position) {
        switch (type) {
            // On this failure code all lists and the busy flag are cleared, and the reload view is
            // offered.
            case -1001:
                resetData();
                reloadLayout.setVisibility(View.VISIBLE);
                break;
            case 0:
                loadWorks(true, true);
                break;
            case 1:
                // Loads work types into the shared workTypes list, with this fragment as the
                // callback for the next step.
                new WorkTypeLoader(getContext(), this, 0).loadWorkTypes(workTypes);
                break;
            case 2:
                reloadLayout.setVisibility(View.GONE);
                hideLoading();
                initWorkList();
                break;
        }
    }

    private void hideLoading() {
        // Stops the animation only if it is running, and hides the layout either way, so it can be
        // called whether or not a load is showing.
        if (loadAnimation.isRunning()) {
            loadAnimation.stop();
        }

        loadLayout.setVisibility(View.GONE);
    }

    private void resetData() {
        // The adapters keep holding the now-empty lists, so the next notify shows nothing until a
        // reload refills them.
        isLoading = false;

        hideLoading();

        if(bannerImages != null) {
            bannerImages.clear();
        }
        if(works != null) {
            works.clear();
        }
        if (workTypes != null) {
            workTypes.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh executor is needed on each resume because onPause shuts the previous one down,
        // and a shut-down executor accepts no more tasks.
        bannerScheduler = Executors.newSingleThreadScheduledExecutor();
        if (!bannerStarted) {
            // The first move comes four seconds after resume, and each later one comes four
            // seconds after the previous run finishes.
            bannerScheduler.scheduleWithFixedDelay(new BannerTask(), 4, 4, TimeUnit.SECONDS);
            bannerStarted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // shutdownNow cancels the pending banner task; clearing bannerStarted lets onResume
        // schedule it again.
        bannerScheduler.shutdownNow();
        bannerStarted = false;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Pull-down fetches page 0 of the selected type again, without the full-screen overlay.
        loadWorks(true, false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Pull-up adds the next page of the same type after the works already shown.
        loadWorks(false, false);
    }

    /**
     * viewpager 自动滚定的thread
     */
    private class BannerTask implements Runnable {

        @Override
        public void run() {
            // 没有轮播图时跳过，避免除以0终止定时任务
            int count = bannerImages.size();
            if (count == 0) {
                return;
            }
            // Wraps to the first page after the last; with 3 banners, index 2 becomes (2+1)%3 = 0.
            bannerIndex = (bannerIndex + 1) % count;
            // The pager is moved by the handler, not here, because this code runs on the scheduler
            // thread.
            bannerHandler.obtainMessage().sendToTarget();
        }

    }
}
