/*
 * Drives the settings screen: it sums the sizes of six cache directories on a background task and
 * shows the total, re-checks the login state on each resume to show or hide the account rows and
 * the logout text, and sends row clicks to other screens, a clear-cache confirmation or logout.
 * cachePaths is shared state: calcCacheSize fills it, and clearCache deletes exactly those paths
 * and then calls calcCacheSize to refill it and show the new total. Both tasks read the activity
 * field, which initData sets.
 */
package com.norrorix.work.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.dialog.ConfirmDialog;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.dialog.UpdateNotifier;
import com.norrorix.work.store.thread.setting.ApkUpdateTask.UpdateCallback;
import com.norrorix.work.store.utils.CacheUtils;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.FileUtils;
import com.norrorix.work.store.utils.callback.PositionCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 系统设置
 */
public class UserSetActivity extends BaseActivity implements
		View.OnClickListener, UpdateCallback, PositionCallback {
	// ====Variables
	public Activity activity;

	// ==ToolBar
	private RelativeLayout backView;
	private TextView titleText;
	private TextView sizeText;

	// ==Content
	private LinearLayout clearView, updateView, userView, passwordView,
			usView;
	/**
	 * Logout entry; the handler keeps it visible only while CommonUtils.isLogin reports a login.
	 */
	private TextView exitText;

	// ==Tools
	private LoadingDialog loadingDialog;

	// ==Param
	private ArrayList<String> cachePaths = new ArrayList<String>();

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity object. The message content is ignored, and every message just
	 * re-checks the login state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (CommonUtils.isLogin(activity)) {
				userView.setVisibility(View.VISIBLE);
				exitText.setVisibility(View.VISIBLE);
				refreshViews();
			} else {
				// Dereferenced directly, so MainActivity.getInstance() must return a live instance
				// whenever a logged-out user resumes this screen.
				MainActivity.getInstance().refreshLoginState();
				userView.setVisibility(View.GONE);
				exitText.setVisibility(View.GONE);
			}
		}
	};

	public static void start(Context context) {
		Intent intent = new Intent(context, UserSetActivity.class);
		context.startActivity(intent);
		CommonUtils.playEnterAnimation(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_set;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cache paths and size are computed on every start, a state restore included.
		calcCacheSize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		activity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posting the message instead of calling directly runs the login check after onResume
		// returns, so the rows follow a login or logout made on another screen.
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
		sizeText = (TextView) findViewById(R.id.size_text);
		titleText.setText(R.string.jm_mine_set_str);

		// Content
		clearView = (LinearLayout) findViewById(R.id.clear_view);
		updateView = (LinearLayout) findViewById(R.id.update_view);
		userView = (LinearLayout) findViewById(R.id.user_view);
		passwordView = (LinearLayout) findViewById(R.id.password_view);
		usView = (LinearLayout) findViewById(R.id.us_view);
		exitText = (TextView) findViewById(R.id.exit_text);
	}

	@Override
	public void initListener() {
		// ToolBar
		backView.setOnClickListener(this);

		// Content
		passwordView.setOnClickListener(this);
		clearView.setOnClickListener(this);
		usView.setOnClickListener(this);
		exitText.setOnClickListener(this);
		updateView.setOnClickListener(this);
	}

	private void calcCacheSize() {
		if (cachePaths != null) {
			// Clearing first keeps repeated calls, such as the one at the end of clearCache, from
			// adding the six paths again and counting them twice.
			cachePaths.clear();
		}
		new AsyncTask<Void, Long, Long>() {
			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the calling thread before doInBackground starts, so the
				// list is complete before the loop reads it.
				cachePaths.add(CacheUtils.getImageCacheDir(activity));
				cachePaths.add(CacheUtils.getAudioCacheDir(activity));
				cachePaths.add(CacheUtils.getVideoCacheDir(activity));
				cachePaths.add(CacheUtils.getDownloadDir(activity));
				cachePaths.add(CacheUtils.getTempDir(activity));
				cachePaths.add(CacheUtils.getWebCacheDir(activity));
			}

			@Override
			protected Long doInBackground(Void... params) {
				// Sizes add up as a long; for example, two directories of 1024 and 2048 and four
				// at 0 give 3072, which formatFileSize turns into display text.
				long cacheSize = 0;
				for (int i = 0; i < cachePaths.size(); i++) {
					cacheSize += FileUtils.getFolderSize(cachePaths.get(i));
				}
				return cacheSize;
			}

			@Override
			protected void onPostExecute(Long result) {
				sizeText.setText(CommonUtils.formatFileSize(result));
			}

		}.execute();
	}

	private void refreshViews() {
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
            case R.id.password_view:
                UserChangePasswordActivity.start(activity);
                break;
            case R.id.clear_view:
                showClearDialog();
                break;
            case R.id.us_view:
                UserAboutUsActivity.start(activity);
                break;
            case R.id.exit_text:
                // 退出登录
                CommonUtils.logout(activity);
                break;
            case R.id.update_view:
                UserAmendActivity.start(activity);
                break;
		}
	}

	/**
	 * Builds a confirmation whose negative button only dismisses it and whose positive button
	 * dismisses it and then starts clearCache.
	 */
	private void showClearDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setMessage("\u786e\u5b9a\u8981\u6e05\u7406\u5417\uff1f");
		confirmDialog.setNegativeButton(R.string.jm_wrong_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				clearCache();
			}
		});
	}

	private void clearCache() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// The loading dialog cannot be cancelled, so it stays up until onPostExecute
				// dismisses it after deletion ends.
				loadingDialog = new LoadingDialog(activity);
				loadingDialog.setCancelable(false);
				loadingDialog.showWithMessage(R.string.jm_wait_for_clean_str);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Deletes only the paths gathered by the last calcCacheSize; with an empty list,
				// the image loader's disk cache below is the only thing cleared.
				for (int i = 0; i < cachePaths.size(); i++) {
					FileUtils.deleteFile(new File(cachePaths.get(i)));
				}
				ImageLoader.getInstance().clearDiskCache();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				CommonUtils.dismissDialog(loadingDialog);
				// Recomputing refills cachePaths and updates sizeText with whatever is left after
				// deletion.
				calcCacheSize();
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		CommonUtils.finishWithAnimation(this);
	}

	@Override
	public void onPosition(int position, int flag) {

	}

	/**
	 * Called through UpdateCallback; every update detail goes unchanged to UpdateNotifier.
	 */
	@Override
	public void onUpdateFound(String apkUrl, String message,
							  long apkSize, String versionName) {
		// 提示更新
		new UpdateNotifier().showUpdateDialog(this, apkUrl, message, apkSize, versionName);

	}

}
