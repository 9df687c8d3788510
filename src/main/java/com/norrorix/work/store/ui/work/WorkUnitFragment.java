/*
 * Loads a work item's units from a server with a POST request and shows them in an expandable list
 * below a header view. lazyLoad acts only when the fragment is visible, prepared, its activity is
 * running and the unit list is empty; it then either sends the request or restores from the bundle
 * kept in onActivityCreated. requestUnits blocks overlapping requests with the requesting flag
 * and, on success, reports the finish count, unlock count and study flag to progressListener
 * before JsonParser fills workUnits. unitCount holds the parser's result, or -1 on failure.
 * progressListener is not part of the saved state.
 */
package com.norrorix.work.store.ui.work;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.Call;

import com.norrorix.work.store.R;
import com.norrorix.work.store.base.BaseFragment;
import com.norrorix.work.store.adapter.work.WorkUnitAdapter;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.bean.WorkUnitInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.SelectionCallback;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;
import com.norrorix.work.store.view.expandablelistview.CustomExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkUnitFragment extends BaseFragment {

    private CustomExpandableListView listView;
    private View header;

    private Activity activity;
    private WorkInfo workInfo = new WorkInfo();
    /**
     * JsonParser fills this list. lazyLoad acts only while it is empty or null.
     */
    private ArrayList<WorkUnitInfo> workUnits = new ArrayList<>();
    /**
     * Set only through setProgressListener, so a recreated instance has it only if that method is
     * called again.
     */
    private SelectionCallback progressListener;
    private Bundle savedState;

    /**
     * Set once a response is drawn; after that, every later success response redraws the list.
     */
    private boolean loaded = false;
    /**
     * True while a request is in flight.
     */
    private boolean requesting = false;

    /**
     * Saved and restored under the key mFooterLen.
     */
    private int unitCount;
    /**
     * Saved and restored together with the units; it is -1 until set.
     */
    private int currentIndex = -1;
    private int lastIndex = -1;

    private View rootView;

    public static WorkUnitFragment newInstance(WorkInfo workInfo, SelectionCallback progressListener) {
        Bundle args = new Bundle();
        WorkUnitFragment fragment = new WorkUnitFragment();
        args.putSerializable("mWorkInfo", workInfo);
        fragment.setArguments(args);
        // The listener is kept in a field, not in the arguments bundle.
        fragment.setProgressListener(progressListener);
        return fragment;
    }

    public WorkUnitFragment() {
    }

    public void setProgressListener(SelectionCallback progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_work_details_unit, null);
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

        outState.putSerializable("mWorkUnitInfos", workUnits);
        outState.putBoolean("isLoaded", loaded);
        outState.putInt("mFooterLen", unitCount);
        outState.putInt("mCurrentIndex", currentIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        readArguments();

        initViews();

        onInitialized();

        savedState = savedInstanceState;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        if (isUserVisible && getActivity() != null && !getActivity().isFinishing() && isPrepared) {
            // Once units are present, later lazyLoad calls do nothing, so becoming visible again
            // does not send another request.
            if (workUnits == null || workUnits.size() <= 0) {
                // 初始化UI和数据，保存恢复逻辑
                if (savedState == null) {
                    requestUnits();
                } else {
                    loaded = savedState.getBoolean("isLoaded");

                    workUnits = (ArrayList<WorkUnitInfo>) savedState.getSerializable("mWorkUnitInfos");

                    unitCount = savedState.getInt("mFooterLen");
                    currentIndex = savedState.getInt("mCurrentIndex");

                    showUnits();
                }
            }
        }
    }

    public void readArguments() {
        workInfo = (WorkInfo) getArguments().getSerializable("mWorkInfo");

        // Stored for the HTTP callbacks, which check it for null or finishing before touching the
        // UI.
        activity = getActivity();
    }

    public void initViews() {
        listView = (CustomExpandableListView) rootView.findViewById(R.id.list_view);
        // Inflated with a null root; showUnits adds it to the list once.
        header = LayoutInflater.from(getContext()).inflate(R.layout.header_work_details, null);
    }

    public void onInitialized() {
    }

    public void requestUnits() {
        // A call made while a request is still in flight returns at once.
        if (requesting)
            return;

        requesting = true;

        String url = "https://server.example:8081/indexapp.php";

        // The base parameters from CommonUtils, plus the c, a and coursework_id entries.
        HashMap<String, String> params = CommonUtils.getBaseParams(activity);
        params.put("c", "CourseWork");
        params.put("a", "QueryUserCourseWorkDetail");
        params.put("coursework_id", String.valueOf(workInfo.mWorkId));

        HttpClient.post()
                .url(url)
                .params(params)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onAfter() {
                        // Clearing the flag here lets the next requestUnits call go out.
                        requesting = false;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // No toast is shown once the activity is gone or finishing.
                        if (activity == null || activity.isFinishing())
                            return;

                        CommonUtils.showToast(activity, e.toString());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            if (activity == null || activity.isFinishing())
                                return;

                            // Bad text, or a missing success, code or list key, throws
                            // JSONException, which is handled below.
                            JSONObject jsonObject = new JSONObject(result);
                            // The response counts only when success is true and code is 200;
                            // anything else, including bad JSON, sets unitCount to -1 and still
                            // shows the list as it stands.
                            if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                // 获取课程信息对象
                                JSONArray jsonArray = jsonObject.getJSONArray("list");

                                // optInt gives 0 and optBoolean gives false when a key is absent.
                                progressListener.onSelected(
                                        jsonObject.optInt("finishcount"),
                                        jsonObject.optInt("unlockcount"),
                                        jsonObject.optBoolean("isStudy"));

                                // A negative result on the first response leaves loaded false and
                                // the list not drawn.
                                unitCount = JsonParser.getInstance().parseWorkUnits(activity, jsonArray, workUnits, true);
                                // Once loaded, every later response redraws the list, even when
                                // unitCount is negative.
                                if (loaded || unitCount >= 0) {
                                    loaded = true;

                                    showUnits();
                                }
                            } else {
                                unitCount = -1;

                                showUnits();
                            }
                        } catch (JSONException e) {
                            unitCount = -1;

                            showUnits();

                            CommonUtils.showToast(activity, e.toString());
                        }
                    }
                });
    }

    private void showUnits() {
        // Each call sets a new adapter over the current workUnits.
        listView.setAdapter(new WorkUnitAdapter(activity, workUnits));
        // The header is added once; a later call only sets the new adapter.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(header);
        }
    }
}
