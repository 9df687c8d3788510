/*
 * Shows a work item's introduction entries in a RecyclerView. newInstance stores the WorkInfo in
 * the arguments; onActivityCreated reads it, binds the list, keeps the saved bundle and calls
 * lazyLoad. lazyLoad draws only when BaseFragment's isUserVisible and isPrepared flags are set and
 * the activity is still running. On a fresh start, JsonParser fills workInfo.mIntroduces from
 * mIntroduce before the list is shown; a restore shows the saved WorkInfo as it is.
 */
package com.norrorix.work.store.ui.work;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.work.store.R;
import com.norrorix.work.store.base.BaseFragment;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.adapter.work.IntroAdapter;
import com.norrorix.work.store.utils.json.JsonParser;

public class WorkIntroFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Replaced by readArguments, or by the saved copy in lazyLoad.
     */
    private WorkInfo workInfo = new WorkInfo();
    /**
     * Null on a fresh start, which selects the parse path in lazyLoad.
     */
    private Bundle savedState;
    private IntroAdapter adapter;

    private View rootView;

    public static WorkIntroFragment newInstance(WorkInfo workInfo) {
        Bundle args = new Bundle();
        WorkIntroFragment fragment = new WorkIntroFragment();
        args.putSerializable("mWorkInfo", workInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public WorkIntroFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // The root view is inflated once and reused, and it is detached from any old parent
            // before it is returned.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_work_details_intro, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The saved WorkInfo already holds the parsed mIntroduces, so a restore skips parsing.
        outState.putSerializable("mWorkInfo", workInfo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        readArguments();

        initViews();

        onInitialized();

        // The bundle is kept because lazyLoad may also be called later, once the BaseFragment
        // visible and prepared flags are both true.
        savedState = savedInstanceState;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // If any condition is false nothing happens, and drawing waits for a later lazyLoad call.
        if (isUserVisible && getActivity() != null && !getActivity().isFinishing() && isPrepared) {
            // 初始化UI和数据，保存恢复逻辑
            if (savedState == null) {
                loadIntro();
            } else {
                workInfo = (WorkInfo) savedState.getSerializable("mWorkInfo");

                showIntro();
            }
        }
    }

    public void readArguments() {
        workInfo = (WorkInfo) getArguments().getSerializable("mWorkInfo");
    }

    public void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    }

    public void onInitialized() {
    }

    private void loadIntro() {
        // mIntroduces is passed to the parser together with mIntroduce, and it is the list that
        // showIntro then displays.
        JsonParser.getInstance().parseWorkIntroduces(getContext(), workInfo.mIntroduce, workInfo.mIntroduces);

        showIntro();
    }

    private void showIntro() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Each call sets a new layout manager and a new adapter over mIntroduces.
        adapter = new IntroAdapter(R.layout.item_work_details_introduce, workInfo.mIntroduces);
        recyclerView.setAdapter(adapter);
    }
}
