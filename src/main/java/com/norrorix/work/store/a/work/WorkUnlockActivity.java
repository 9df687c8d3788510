/*
 * Shows whether the user can unlock a work through a share or through points, and runs either
 * unlock. Every resume posts a message to the handler, which posts a query to the server. The
 * reply fills canShare, convertPoint and points, and updateViews then renders them. The share path
 * runs ShareLinkTask, which calls onResult. That opens a ShareDialog, and the share outcome
 * reaches onFlag or the Tencent listener methods, which send an unlock request with the stored
 * shareId. The points path sends the unlock request directly. Both unlock requests report through
 * onEnabledChanged, which closes the screen on success.
 */
package com.norrorix.work.store.a.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.store.R;
import com.norrorix.work.store.a.user.UserDaliyTaskActivity;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.thread.course.share.ShareLinkTask;
import com.norrorix.work.store.thread.course.section.UnlockDailyTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.EnabledCallback;
import com.norrorix.work.store.utils.callback.FlagCallback;
import com.norrorix.work.store.utils.callback.StringsAndSizeCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;
import com.norrorix.work.store.view.popup.ShareDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces so the share task, the unlock task, the share dialog and the
 * Tencent SDK can each report back to this screen.
 */
public class WorkUnlockActivity extends BaseActivity implements View.OnClickListener, StringsAndSizeCallback, EnabledCallback, FlagCallback, IUiListener {

    private RelativeLayout backView;

    private TextView titleText;

    private TextView earnText;

    private TextView pointText;

    private TextView needText;

    private TextView sharedText;

    private TextView changeText;

    private RelativeLayout mainLayout;

    private LinearLayout userView;

    /**
     * shareId comes from onResult, points and convertPoint come from the server reply, and
     * sectionId comes from the launch intent.
     */
    private int shareId, points, convertPoint, sectionId;

    /**
     * Set in initData and cleared in onDestroy; the HTTP callbacks check it to tell whether the
     * screen is still alive.
     */
    public Activity activity;
    private WorkInfo workInfo = new WorkInfo();
    private boolean canShare;
    private ShareDialog shareDialog;

    /**
     * The extra keys here must match the ones read in initData, or the screen opens with a null
     * work and section 0.
     */
    public static void start(Context context, WorkInfo workInfo, int sectionId) {
        Intent intent = new Intent(context, WorkUnlockActivity.class);
        intent.putExtra("mWorkInfo", workInfo);
        intent.putExtra("mSection_Id", sectionId);
        context.startActivity(intent);
        CommonUtils.playEnterAnimation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_unlock;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending HTTP replies that arrive after this point see null and skip their view updates
        // and toasts.
        activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data is reloaded on every resume, so returning from the daily task screen shows the
        // current point total.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        activity = this;
        workInfo = (WorkInfo) getIntent().getSerializableExtra("mWorkInfo");
        // Falls back to 0 when the extra is absent, and that 0 is then sent as the section in
        // unlock requests.
        sectionId = getIntent().getIntExtra("mSection_Id", 0);
    }

    @Override
    public void initView() {
        userView = (LinearLayout) findViewById(R.id.user_view);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rela);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        earnText = (TextView) findViewById(R.id.earn_text);
        changeText = (TextView) findViewById(R.id.change_text);
        pointText = (TextView) findViewById(R.id.point_text);
        needText = (TextView) findViewById(R.id.need_text);
        sharedText = (TextView) findViewById(R.id.shared_text);
        titleText.setText(R.string.jm_unlock_work_str);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        sharedText.setOnClickListener(this);
        changeText.setOnClickListener(this);
        earnText.setOnClickListener(this);
    }

    /**
     * With false, only the user panel is hidden and the other views keep their old values; with
     * true, the share button and the point labels are rebuilt from the fields.
     */
    private void updateViews(boolean isUnlock) {
        if (!isUnlock) {
            userView.setVisibility(View.GONE);
            return;
        }
        // When sharing is no longer allowed, the button stops taking clicks and gets the grey
        // background and the already-shared text.
        sharedText.setClickable(canShare);
        sharedText.setBackgroundResource(canShare ? R.drawable.bg_corners_10px_solid_5fb8f9_btn : R.drawable.bg_corners_10px_solid_ccc_btn);
        sharedText.setText(canShare ? R.string.jm_shared_str : R.string.jm_had_shared_str);

        pointText.setText("已有" + points + "积分");
        needText.setText(convertPoint + "积分");
    }

    /**
     * Any message, whatever its what value, starts a server load.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadUnlockInfo();
        }
    };

    private void loadUnlockInfo() {
        HashMap<String, String> params = CommonUtils.getBaseParams(this);
        params.put("c", "CourseWork");
        params.put("a", "QueryUserUnlockDaily");
        HttpClient.post().url("https://edu.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {

            @Override
            public void onResponse(String responseStr) {
                // The reply can arrive after the screen has finished, so it is dropped then.
                if(activity == null || activity.isFinishing()){
                    return;
                }
                try {
                    JSONObject result = new JSONObject(responseStr);
                    // Both success true and code 200 are required; any other reply shows the
                    // server's msg text.
                    if (result.getBoolean("success") && result.getInt("code") == 200) {
                        JSONArray jsonArray = result.getJSONArray("list");
                        // An empty list hides the user panel and leaves the earlier field values
                        // untouched.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            updateViews(false);
                            return;
                        }
                        // Element 0 holds the share status and element 1 holds the points. For
                        // example, status 0, convertpoint 50 and points 80 give canShare true, and
                        // the exchange button may then spend points.
                        canShare = jsonArray.optJSONObject(0).optInt("status") == 0;
                        convertPoint = jsonArray.optJSONObject(1).optInt("convertpoint");
                        points = jsonArray.optJSONObject(1).optInt("points");
                        updateViews(true);
                    } else {
                        CommonUtils.showToast(activity, result.optString("msg"));
                    }
                } catch (JSONException e) {
                    CommonUtils.showToast(activity, e.toString());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                CommonUtils.showToast(activity, e.toString());
            }

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored so a request is not sent twice.
        if (CommonUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.shared_text:
                // Asks for a share link in mode 2 for this work; the link data comes back through
                // onResult.
                new ShareLinkTask(activity, this, 2,
                        String.valueOf(workInfo.mWorkId), 0).queryShareLink();
                break;
            case R.id.change_text:
                // The exchange needs points at least equal to convertPoint. For example, 30
                // against 50 shows the not-enough-points toast and sends nothing, while 50 against
                // 50 goes ahead.
                if (points >= convertPoint) {
                    // Mode 2 with an empty share id spends points; the outcome arrives in
                    // onEnabledChanged.
                    new UnlockDailyTask(activity, this, 2,
                            String.valueOf(sectionId), "").handleUnlockDaily();
                } else {
                    CommonUtils.showToast(activity, "积分不足！");
                    return;
                }

                break;
            case R.id.earn_text:
                UserDaliyTaskActivity.start(activity);
                break;


            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handed on, and only for this one request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // hand the result over to the Tencent SDK with this activity as listener
                case 10104:
                    Tencent.handleResultData(data, this);
                    break;
            }
        }
    }

    @Override
    public void onResult(String title,
                         String desc, String link, String imgUrl,
                         int shareId, int position) {
        // The share id is kept so the unlock request sent after the share can name it.
        this.shareId = shareId;
        shareDialog = new ShareDialog(activity, this, this, title, desc, link, imgUrl, false);
        shareDialog.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onFlag(boolean isSuccess) {
        if (!isSuccess) {
            CommonUtils.showToast(activity, "分享失败！");
            return;
        }
        // A successful share unlocks in mode 1, sending the section and the share id stored by
        // onResult.
        new UnlockDailyTask(activity, this, 1, String.valueOf(sectionId),
                String.valueOf(shareId)).handleUnlockDaily();
    }

    @Override
    public void onCancel() {
        CommonUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onComplete(Object response) {
        // A completed Tencent share triggers the same mode 1 unlock as a successful onFlag.
        new UnlockDailyTask(activity, this, 1, String.valueOf(sectionId),
                String.valueOf(shareId)).handleUnlockDaily();
    }

    @Override
    public void onError(UiError error) {
        CommonUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onEnabledChanged(boolean isSuccess) {
        // A failed unlock only shows a toast and keeps the screen open so the user can retry.
        CommonUtils.showToast(activity, isSuccess ? "解锁成功！" : "解锁失败！");
        if (isSuccess) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Every back action, including the one after a successful unlock, finishes with the app's
        // exit animation instead of the default.
        CommonUtils.finishWithAnimation(this);
    }

}
