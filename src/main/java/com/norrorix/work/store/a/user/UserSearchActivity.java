/*
 * Searches lessons by keyword and shows the hits in a list. A search starts from the search button
 * or from the keyboard's action key. searchLessons posts one request for the first page of up to
 * 50 results and refills the shared lessons list in place, so the adapter created in initView
 * shows the new contents. A hint view appears whenever the list ends up empty. Callbacks that
 * arrive after the activity starts finishing are dropped.
 */
package com.norrorix.work.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.norrorix.work.store.R;
import com.norrorix.work.store.adapter.home.HomeLessonAdapter;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;
import com.norrorix.work.store.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索课程：结果列表，点击进入课程详情
 */
public class UserSearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * This activity itself, kept for use inside the HTTP callbacks.
     */
    private Activity activity;
    private RelativeLayout backView;
    private EditText searchEdit;
    private TextView searchText, hintText;
    private RecyclerView recyclerView;
    private HomeLessonAdapter adapter;
    /**
     * Shared with the adapter, so it is only ever cleared and refilled in place; a new list object
     * would not reach the adapter.
     */
    private ArrayList<LessonInfo> lessons = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserSearchActivity.class));
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_search;
    }

    @Override
    public void initData() {
        activity = this;
    }

    @Override
    public void initView() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchText = (TextView) findViewById(R.id.search_text);
        hintText = (TextView) findViewById(R.id.hint_text);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        adapter = new HomeLessonAdapter(activity, lessons);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        searchText.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
    }

    /**
     * 同课程列表的请求，加上关键字 keyword
     */
    private void searchLessons() {
        // Trimmed, so input made only of spaces counts as empty and sends no request.
        String keyword = searchEdit.getText().toString().trim();
        if (CommonUtils.isEmpty(keyword)) {
            return;
        }
        // Hides the keyboard before the request so the results are not covered.
        CommonUtils.hideKeyboard(activity);
        HashMap<String, String> params = CommonUtils.getBaseParams(activity);
        params.put("c", "Lesson");
        params.put("a", "QueryLessonCanOrder");
        params.put("keyword", keyword);
        // Only page 1 of size 50 is fetched: with 80 matches, 50 are shown and the rest are never
        // loaded.
        params.put("pageno", "1");
        params.put("pagesize", "50");
        HttpClient.post().url("https://edu.learning.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // No toast once the activity is finishing, because its window is going away.
                if (!activity.isFinishing())
                    CommonUtils.showToast(activity, e.toString());
            }

            @Override
            public void onResponse(String response) {
                // A reply that arrives after the user has left is dropped.
                if (activity.isFinishing())
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Cleared before the success check, so a failed search also empties the old
                    // results and shows the hint.
                    lessons.clear();
                    // Needs both a true success flag and code 200; anything else shows the
                    // server's msg text.
                    if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // An empty list array skips parsing. A non-empty one needs an imgprefix
                        // field, otherwise getString throws and the catch below handles it.
                        if (jsonArray.length() > 0)
                            JsonParser.getInstance().parseLessons(activity, jsonArray, lessons, jsonObject.getString("imgprefix"), 0);
                    } else {
                        CommonUtils.showToast(activity, jsonObject.optString("msg"));
                    }
                    adapter.notifyDataSetChanged();
                    // Covers both no matches and a failed reply.
                    hintText.setVisibility(lessons.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    CommonUtils.showToast(activity, e.toString());
                }
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 硬件回车键按下和抬起各回调一次，只取一次
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
            searchLessons();
        // Returns true every time, so the editor's own handling of the action does not run.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.search_text:
                searchLessons();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CommonUtils.finishWithAnimation(this);
    }
}
