/*
 * Shows the user's points. Every resume posts a handler message that sends a POST request, and a
 * successful reply is parsed into the single wealthInfo object and written into three text views.
 * The response callbacks return early once activity is null, which onDestroy sets, or once the
 * activity is finishing, so late replies touch no views. The action text opens the daily task
 * screen.
 */
package com.norrorix.work.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.store.R;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.WealthInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的财富
 */
public class UserWealthActivity extends BaseActivity implements
		View.OnClickListener {

	// ====Variables
	public Activity activity;

	// ==ToolBar
	private RelativeLayout backView;
	private TextView titleText, actionText;
	// ==Content
	private TextView totalText, consumeText, earnText;
	// 初始化 积分信息Bean
	private WealthInfo wealthInfo = new WealthInfo();

	/**
	 * The message content is ignored; any message starts a fresh request, so each resume reloads
	 * the figures.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			requestWealth();
		}
	};

	public static void start(Context context) {
		Intent intent = new Intent(context, UserWealthActivity.class);
		context.startActivity(intent);

		CommonUtils.playEnterAnimation(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_wealth;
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

		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void initData() {
		this.activity = this;
	}

	@Override
	public void initView() {
		// ToolBar
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		actionText = (TextView) findViewById(R.id.action_text);
		titleText.setText(R.string.jm_mine_wealth_str);

		// Content
		totalText = (TextView) findViewById(R.id.total_text);
		consumeText = (TextView) findViewById(R.id.consume_text);
		earnText = (TextView) findViewById(R.id.earn_text);
	}

	@Override
	public void initListener() {
		// ToolBar
		backView.setOnClickListener(this);
		actionText.setOnClickListener(this);
	}

	private void refreshWealthView() {
		// Each value is joined to a string before setText, since setText given an int reads it as
		// a resource id.
		totalText.setText(wealthInfo.mPoints + "");
		consumeText.setText(wealthInfo.mConsumePoints + "");
		earnText.setText(wealthInfo.mTotalPoints + "");
	}

	private void requestWealth() {
		HashMap<String, String> parameters = CommonUtils.getBaseParams(this);
		// Adds c and a on top of the shared base parameters, and all of them are sent together.
		parameters.put("c", "CourseWork");
		parameters.put("a", "QueryUserWealth");
		HttpClient.post().url("https://api.example:8081/indexapp.php").params(parameters).build()
				.execute(new HttpCallback() {

					@Override
					public void onAfter() {

					}

					@Override
					public void onBefore(Request request) {
					}

					@Override
					public void onError(Call call, Exception e) {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						// The exception's own text becomes the toast message.
						CommonUtils.showToast(activity, e.toString());
					}

					@Override
					public void onResponse(String result) {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Both success true and code 200 are needed; for example
							// {"success":true,"code":500,"msg":"x"} shows the toast x and leaves
							// the old figures on screen.
							if (!jsonObject.getBoolean("success")
									|| jsonObject.getInt("code") != 200) {
								CommonUtils.showToast(activity,
										jsonObject.optString("msg"));
								return;
							}
							// A missing success, code or list field throws JSONException, which
							// the catch below shows as a toast.
							JSONArray jsonArray = jsonObject
									.getJSONArray("list");
							JsonParser.getInstance().parseWealth(activity,
									jsonArray, wealthInfo);
							refreshWealthView();
						} catch (JSONException e) {
							CommonUtils.showToast(activity, e.toString());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isFastClick()) {
            return;
        }
		switch (v.getId()) {
// ============================标题======================================
			case R.id.back_view:
				onBackPressed();
				break;
            case R.id.action_text:
                UserDaliyTaskActivity.start(this);
                break;
		}
	}

	@Override
	public void onBackPressed() {
		CommonUtils.finishWithAnimation(this);
	}

}
