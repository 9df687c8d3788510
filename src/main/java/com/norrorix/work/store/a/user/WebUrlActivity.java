/*
 * Shows one web page in a ProgressWebView, with the title text and the URL taken from the extras
 * that start writes. initWebView sets the view up in onCreate: cache-first loading, JavaScript and
 * DOM storage, downloads handed to another app, and a user confirmation for permission requests
 * from the page. Back, from the toolbar or the system, steps through the WebView's history before
 * it closes the screen.
 */
package com.norrorix.work.store.a.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.view.ProgressWebView;

/**
 * 普通的webview加载
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebUrlActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backView;
	private ProgressWebView webView;

	/**
	 * titleResId is a string resource for the title. It is resolved here, so the extra carries plain
	 * text.
	 */
	public static void start(Context context, int titleResId, String url) {
		Intent intent = new Intent(context, WebUrlActivity.class);
		intent.putExtra("curActivityName", context.getResources().getString(titleResId));
		intent.putExtra("url", url);
		context.startActivity(intent);

		CommonUtils.playEnterAnimation(context);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_normal_weburl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and relies on initView having found webView by then, since
		// getSettings is called on it straight away.
		initWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		// ToolBar
		backView = (RelativeLayout) findViewById(R.id.back_view);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getIntent().getStringExtra("curActivityName"));

		// Content
		webView = (ProgressWebView) findViewById(R.id.about_webView);
	}

	@Override
	public void initListener() {
		// ToolBar
		backView.setOnClickListener(this);
	}

	public void initWebView() {
		WebSettings settings = webView.getSettings();
		// Cached copies are used whenever present, even when stale, and the network only when
		// nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long length) {
				if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
					return;
				}
				// The download goes to whichever app handles ACTION_VIEW for the URL; the length
				// and MIME type are not used.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@SuppressLint("NewApi")
			@Override
			public void onPermissionRequest(final PermissionRequest request) {
				// A request that arrives while the screen is closing is denied at once, so no
				// dialog opens on a finishing window.
				if (isFinishing()) {
					request.deny();
					return;
				}
				new AlertDialog.Builder(WebUrlActivity.this)
						.setMessage("\u662f\u5426\u5141\u8bb8 " + request.getOrigin()
								+ " \u8bbf\u95ee\u6444\u50cf\u5934\u6216\u9ea6\u514b\u98ce\uff1f")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK grants every resource the page asked for; cancel and backing
								// out of the dialog both deny it.
								request.grant(request.getResources());
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								request.deny();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								request.deny();
							}
						})
						.show();
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时不加载页面
				handler.cancel();
			}
		});

		webView.loadUrl(getIntent().getStringExtra("url"));
		webView.setWebViewClient(new ResubmitWebViewClient());
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
// ============================标题======================================
			case R.id.back_view:
				onBackPressed();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first walks the page history, so the screen closes only when no earlier page is
		// left.
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			CommonUtils.finishWithAnimation(this);
		}
	}

	/**
	 * Installed after loadUrl is called. It resends form data whenever the WebView asks about
	 * resubmission, and returning false from shouldOverrideUrlLoading keeps link navigation inside
	 * this WebView.
	 */
	private class ResubmitWebViewClient extends WebViewClient {
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			resend.sendToTarget();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}
}
