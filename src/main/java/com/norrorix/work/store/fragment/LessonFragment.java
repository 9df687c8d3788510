/*
 * Shows a paged, filterable list of lessons in a two-column staggered grid, with a row of category
 * tabs above it. On the first visible load, lazyLoad asks LessonTypeLoader to fill typeInfos. The
 * loader is given stateEmpty as its code, and onPosition builds the tabs when that code comes
 * back. setupTabs posts message 0 to uiHandler, locateTab picks the tab that matches the filter
 * fields, and selecting it posts message 1, which clears lessonInfos and calls
 * requestLessons(true). Tab clicks rewrite the shared filter fields (isAll, mainType, level,
 * subType, thirdType), which requestLessons turns into query parameters. Pull-to-refresh and
 * load-more reuse requestLessons on the same lessonInfos list that the adapter shows.
 */
package com.norrorix.work.store.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.norrorix.work.store.a.user.UserSearchActivity;
import com.norrorix.work.store.adapter.home.LessonAdapter;
import com.norrorix.work.store.base.BaseFragment;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.bean.LessonTypeInfo;
import com.norrorix.work.store.thread.home.LessonTypeLoader;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.PositionCallback;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;
import com.norrorix.work.store.view.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.work.store.view.recyclerview.LoadMoreAdapter;
import com.norrorix.work.store.view.recyclerview.RecyclerScrollListener;
import com.norrorix.work.store.view.recyclerview.SpanSizeLookup;
import com.norrorix.work.store.view.recyclerview.decoration.GridSpacingDecoration;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//课程分页
public class LessonFragment extends BaseFragment implements View.OnClickListener, PositionCallback,
        RecyclerScrollListener.LoadMoreListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * Inflated once and kept for the fragment's life; onCreateView hands back this same view on
     * later calls.
     */
    private View rootView;

    //导航栏
    private RelativeLayout searchView;
    private TabLayout tabLayout;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LoadMoreAdapter lessonAdapter;

    private RelativeLayout loadView;
    private AnimationDrawable loadAnimation;
    private LinearLayout reloadView;

    private RefreshLayout refreshLayout;

    //标签类型
    private ArrayList<LessonTypeInfo> typeInfos = new ArrayList<>();
    //课程数据
    private ArrayList<LessonInfo> lessonInfos = new ArrayList<>();

    /**
     * Static, so every LessonFragment shares it and it holds the activity of whichever instance
     * ran initFields last; the request callbacks check it for null or finishing before touching
     * views.
     */
    public static Activity activity;
    private LayoutInflater inflater;
    private int itemSpacing;

    /**
     * First visible adapter position, written by saveFirstVisible as the list scrolls; it starts
     * at 0 and is applied only when setupRecycler first builds the layout manager.
     */
    private int firstVisiblePosition;

    /**
     * Count returned by JsonParser.parseLessons for the last page; message 1 resets it to 0
     * whenever the tab changes.
     */
    private int loadedCount;

    //state
    private int isAll, mainType, thirdType, level, subType;
    /**
     * Request codes: stateEmpty is handed to LessonTypeLoader and matched in onPosition to build
     * the tabs.
     */
    private final int stateIdle = 0;
    private final int stateLoading = 1;
    private final int stateError = 2;
    private final int stateEmpty = 3;

    /**
     * One-shot flag: while it is true, the next onTabSelected only clears it and returns, without
     * changing filters or requesting. It is raised before tabs are added because TabLayout selects
     * the first tab added to an empty layout, and that fires onTabSelected.
     */
    private boolean skipTabSelect = true;

    /**
     * Reuses rootView when the view is rebuilt, detaching it from its old parent first; a View can
     * have only one parent, and adding it again would throw IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_oto, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Fields, then views, then listeners must come in this order because each step uses what the
     * previous one set, and lazyLoad runs last with the views ready. savedState is replaced only
     * when a bundle is given, so otherwise an older one is kept.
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
     * The keys written here are the ones lazyLoad reads back; the two lists go in as Serializable,
     * so their elements must be serializable for the bundle to be written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", isLoaded);
        outState.putSerializable("mTypeInfos", typeInfos);
        outState.putSerializable("mLessonInfos", lessonInfos);
        outState.putInt("mType_IsAll", isAll);
        outState.putInt("mType_MainType", mainType);
        outState.putInt("mType_ThirdType", thirdType);
        outState.putInt("mType_Level", level);
        outState.putInt("mType_SubType", subType);
    }

    /**
     * Runs only once the base class marks the fragment prepared and visible and the activity is
     * still alive. With no saved state and no lessons it fetches the category types; otherwise it
     * restores the filters (isAll defaults to 1, the rest to 0) and the lists, then rebuilds the
     * tabs and grid. The rebuilt tabs post message 0, and when locateTab finds a tab this ends in
     * message 1 refetching page 0, so restored lessons show only until that request answers.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || getActivity() == null || getActivity().isFinishing() || !isUserVisible) {
            return;
        }
        if (savedState == null && lessonInfos.size() == 0) {
            new LessonTypeLoader(getContext(), this, stateEmpty, LessonTypeLoader.MAIN_LIST_KEY).loadLessonTypes(typeInfos);
        } else {
            //视图重建而无保存状态时，沿用已加载的类型和课程
            if (savedState != null) {
                isAll = savedState.getInt("mType_IsAll", 1);
                mainType = savedState.getInt("mType_MainType", 0);
                thirdType = savedState.getInt("mType_ThirdType", 0);
                level = savedState.getInt("mType_Level", 0);
                subType = savedState.getInt("mType_SubType", 0);
                typeInfos = (ArrayList<LessonTypeInfo>) savedState.getSerializable("mTypeInfos");
                lessonInfos = (ArrayList<LessonInfo>) savedState.getSerializable("mLessonInfos");
            }
            setupTabs();
            setupRecycler();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * skipTabSelect is raised so the automatic first-tab selection is ignored; itemSpacing is 60dp
     * converted to pixels for this activity's screen density.
     */
    public void initFields() {
        activity = getActivity();
        skipTabSelect = true;
        inflater = LayoutInflater.from(activity);
        itemSpacing = CommonUtils.dp2px(activity, 60);
    }

    /**
     * The loading image's drawable must be an AnimationDrawable, or the cast throws
     * ClassCastException. The header shows the last refresh time, and the footer uses the Scale
     * spinner style.
     */
    public void initViews() {
        //导航栏
        searchView = (RelativeLayout) rootView.findViewById(R.id.search_view);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_view);

        //滚动列表
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        //加载
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
        loadAnimation = (AnimationDrawable) loadImg.getDrawable();
        reloadView = (LinearLayout) rootView.findViewById(R.id.reload_view);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()).setEnableLastTime(true));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()).setSpinnerStyle(SpinnerStyle.Scale));
    }

    /**
     * Wires pull-to-refresh, load-more, the search and reload clicks, scroll tracking and tab
     * selection; the tab listener turns the chosen tab into filter fields and posts message 1 to
     * reload.
     */
    public void bindListeners() {
        //刷新
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        //操作
        searchView.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        //列表
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));

        //标签
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (skipTabSelect) {
                    skipTabSelect = false;
                    return;
                }
                // Tab 0 is the extra all tab, so tab n maps to typeInfos.get(n - 1); for example,
                // with three types, tab 2 reads typeInfos.get(1). subType and thirdType are
                // cleared on every change, and level is taken only when the type's level is
                // positive.
                int selectPosition = tab.getPosition();
                subType = 0;
                thirdType = 0;
                if (selectPosition == 0) {
                    //0:全部
                    isAll = 0;
                    level = 0;
                    mainType = 0;
                } else {
                    //选择大分类
                    isAll = 1;
                    mainType = typeInfos.get(selectPosition - 1).mMainType;
                    if (typeInfos.get(selectPosition - 1).mLevel > 0) {
                        level = typeInfos.get(selectPosition - 1).mLevel;
                    } else {
                        level = 0;
                    }
                }
                // The reload goes through uiHandler, so clearing the list and requesting page 0
                // happen after this listener returns.
                uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * One tab per type plus the leading all tab, so three types give four tabs. After adding them,
     * decorateTabs resizes them, and message 0 selects the tab that matches the current filters.
     */
    private void setupTabs() {
        //标签（重新加载时先去掉已有的，新的第一个标签被选中时不请求）
        tabLayout.removeAllTabs();
        skipTabSelect = true;
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < typeInfos.size() + 1; i++) {
            if (i == 0) {
                tabLayout.addTab(tabLayout.newTab().setText("全部"));
            } else {
                tabLayout.addTab(tabLayout.newTab().setText(typeInfos.get(i - 1).mTypeName));
            }
        }
        decorateTabs(tabLayout);
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Shows the grid and builds the adapter chain only once: LessonAdapter over lessonInfos
     * wrapped in LoadMoreAdapter, a two-column staggered layout whose SpanSizeLookup also uses 2
     * columns, and a spacing decoration. Later calls only refresh the existing adapter. The saved
     * scroll position is applied before setLayoutManager so the first layout starts there.
     */
    private void setupRecycler() {
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (lessonAdapter != null) {
            lessonAdapter.refresh();
        } else {
            lessonAdapter = new LoadMoreAdapter(new LessonAdapter(activity, lessonInfos));
            recyclerView.setAdapter(lessonAdapter);
            layoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            ((ExStaggeredGridLayoutManager) layoutManager).setSpanSizeLookup(new SpanSizeLookup(lessonAdapter, 2));
            recyclerView.addItemDecoration(new GridSpacingDecoration());
            if (firstVisiblePosition != -1) {
                layoutManager.scrollToPosition(firstVisiblePosition);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Maps the current filters back to a tab. isAll 0 gives tab 0. Otherwise a positive level
     * picks the first type with that level; with no level, mainType 7 gives tab 0 and any other
     * mainType picks the first type with the same mainType. If nothing has matched by the last
     * type, the last tab is chosen. Example: with types whose mainType is 2, 5 and 9, mainType 5
     * selects tab 2, while mainType 4 matches nothing and selects tab 3. With no types and isAll
     * not 0, the loop never runs, so no tab is selected and nothing is requested.
     */
    private void locateTab(int type) {
        if (isAll == 0) {
            selectTab(0, type);
            return;
        }
        for (int i = 0; i < typeInfos.size(); i++) {
            if (level > 0) {
                if (level == typeInfos.get(i).mLevel) {
                    selectTab(i + 1, type);
                    break;
                }
            } else {
                if (mainType == 7) {
                    selectTab(0, type);
                    break;
                } else if (mainType == typeInfos.get(i).mMainType) {
                    selectTab(i + 1, type);
                    break;
                }
            }
            if (i == typeInfos.size() - 1) {
                selectTab(typeInfos.size(), type);
                break;
            }
        }
    }

    /**
     * Selects the tab and posts message 1 to reload. When locateTab(0) moves to tab 0 from another
     * tab, skipTabSelect is raised so the listener does not also reset the filters. Selecting the
     * tab that is already selected fires only the empty onTabReselected; any other change also
     * runs the listener, which sets the filters from that tab and posts its own message 1.
     */
    private void selectTab(int position, int type) {
        if (type == 0 && position == 0 && tabLayout.getSelectedTabPosition() != 0) {
            skipTabSelect = true;
        }
        tabLayout.getTabAt(position).select();
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * 列表获取数据
     */
    private void requestLessons(boolean isRefresh) {
        // Builds the query from the base params. It asks for page 0 on refresh, otherwise for the
        // page CommonUtils.getPageNo derives from how many lessons are held, with 10 per page.
        // level, maintype, subtype and thirdtype are each sent only when positive. The callbacks
        // pass !isRefresh and a success flag to CommonUtils.finishLoad to end the pull-down or
        // load-more gesture.
        HashMap<String, String> params = CommonUtils.getBaseParams(activity);
        params.put("c", "Lesson");
        params.put("a", "QueryLessonCanOrder");
        params.put("pageno", String.valueOf(isRefresh ? 0 : CommonUtils.getPageNo(lessonInfos.size())));
        params.put("pagesize", String.valueOf(10));
        if (level > 0) {
            params.put("level", String.valueOf(level));
        }
        if (mainType > 0) {
            params.put("maintype", String.valueOf(mainType));
        }
        if (subType > 0) {
            params.put("subtype", String.valueOf(subType));
        }
        if (thirdType > 0) {
            params.put("thirdtype", String.valueOf(thirdType));
        }
        HttpClient.post().url("https://edu.learning.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {

            @Override
            public void onBefore(Request request) {
                // The full-screen loader shows only when nothing is listed yet; with lessons on
                // screen, the refresh header or footer is the only indicator.
                if (lessonInfos.size() <= 0) {
                    loadView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    if (!loadAnimation.isRunning()) {
                        loadAnimation.start();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The reload view appears only when the list is empty, so a failed page request
                // leaves the current lessons in place.
                if (lessonInfos.size() <= 0) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
                CommonUtils.showToast(activity, e.toString());
            }

            @Override
            public void onResponse(String response) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                try {
                    JSONObject resultObject = new JSONObject(response);
                    // Only success true with code 200 counts; a refresh clears the list just
                    // before parsing, so the new first page replaces the old content. Any other
                    // answer hides the grid.
                    if (resultObject.getBoolean("success") && resultObject.getInt("code") == 200) {
                        if (isRefresh) {
                            lessonInfos.clear();
                        }
                        String imgPrefix = resultObject.getString("imgprefix");
                        JSONArray lessonItems = resultObject.getJSONArray("list");
                        // The parser is handed lessonInfos, the same list the adapter shows, and
                        // setupRecycler then refreshes that adapter.
                        loadedCount = JsonParser.getInstance().parseLessons(activity, lessonItems, lessonInfos, imgPrefix, 0);
                        setupRecycler();
                        CommonUtils.finishLoad(refreshLayout, !isRefresh, true);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
                    }
                } catch (JSONException e) {
                    CommonUtils.finishLoad(refreshLayout, !isRefresh, false);
                    CommonUtils.showToast(activity, e.toString());
                }
            }

            @Override
            public void onAfter() {
                // Hides the loader and stops its animation once the request has ended.
                loadView.setVisibility(View.GONE);
                if (loadAnimation.isRunning()) {
                    loadAnimation.stop();
                }
            }
        });
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Clicks are acted on only when CommonUtils.isFastClick returns false. Reload clears the
        // type list and starts LessonTypeLoader again with the same code as the first load.
        if (!CommonUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.search_view:
                    UserSearchActivity.start(getContext());
                    break;
                case R.id.reload_view:
                    if (typeInfos != null)
                        typeInfos.clear();
                    new LessonTypeLoader(getContext(), this, stateEmpty, LessonTypeLoader.MAIN_LIST_KEY).loadLessonTypes(typeInfos);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageIdle() {

    }

    /**
     * findFirstVisibleItemPositions returns one position per span, and the smaller of the two
     * columns is kept, so [4, 3] stores 3. Other layout managers leave the stored value unchanged.
     */
    @Override
    public void saveFirstVisible(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] firstVisibleItems = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            firstVisiblePosition = Math.min(firstVisibleItems[0], firstVisibleItems[1]);
        }
    }

    /**
     * what -1001 shows the reload view; stateEmpty, the code given to LessonTypeLoader, builds the
     * tabs from typeInfos. Other codes are ignored.
     */
    @Override
    public void onPosition(int what, int position) {
        switch (what) {
            case -1001:
                reloadView.setVisibility(View.VISIBLE);
                break;
            case stateEmpty:
                setupTabs();
                break;
            default:
                break;
        }
    }

    /**
     * Message 0 selects the tab for the current filters. Message 1 resets loadedCount, empties
     * lessonInfos and refreshes the adapter so old lessons vanish at once, then requests page 0.
     * Because messages are queued, this runs after the caller returns.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    locateTab(0);
                    break;
                case 1:
                    loadedCount = 0;
                    lessonInfos.clear();
                    if (lessonAdapter != null) {
                        lessonAdapter.refresh();
                    }
                    requestLessons(true);
                    break;
            }
        }
    };

    /**
     * 修改标签外观
     */
    public void decorateTabs(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout slidingTabs = (LinearLayout) tabLayout.getChildAt(0);
                    int leftMargin = CommonUtils.dp2px(tabLayout.getContext(), 10);
                    for (int i = 0; i < slidingTabs.getChildCount(); i++) {
                        View tabItem = slidingTabs.getChildAt(i);
                        Field textViewField = tabItem.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView textView = (TextView) textViewField.get(tabItem);
                        tabItem.setPadding(0, 0, 0, 0);
                        int width = textView.getWidth();
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabItem.getLayoutParams();
                        lp.width = width;
                        lp.leftMargin = leftMargin;
                        lp.rightMargin = leftMargin;
                        tabItem.setLayoutParams(lp);
                        tabItem.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pull-down reloads page 0 with the current filters.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestLessons(true);
    }

    /**
     * Load-more asks for the page after the lessons already held.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestLessons(false);
    }
}
