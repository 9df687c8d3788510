/*
 * Builds a Tencent share Bundle of title, summary and target url and sends it either to QQ friends
 * or to Qzone, with the caller's listener receiving the outcome. Both paths create a Tencent
 * instance on each call.
 */
package com.norrorix.work.store.utils.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Shares a web page to QQ friends or Qzone; the result reaches the listener (also through
 * Tencent.handleResultData in the screen's onActivityResult).
 */
public class QQShareHelper {

    /**
     * App id passed to Tencent.createInstance on every share.
     */
    private static final String QQ_APP_ID = "1106420000";
    private static final QQShareHelper instance = new QQShareHelper();

    public static QQShareHelper getInstance() {
        return instance;
    }

    /**
     * Shared by both share methods; each then adds the image url in the form its target expects.
     */
    private Bundle params(String title, String desc, String link) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", link);
        return params;
    }

    public void shareToQQ(Activity activity, String title, String desc, String link, String imgUrl,
                          IUiListener listener) {
        Bundle params = params(title, desc, link);
        // QQ takes imageUrl as a single string, while the Qzone path below stores a list under the
        // same key.
        params.putString("imageUrl", imgUrl);
        // The instance is created from the application context; the activity is passed only to the
        // share call itself.
        Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).shareToQQ(activity, params, listener);
    }

    public void shareToQQZone(Activity activity, String title, String desc, String link, String imgUrl,
                              IUiListener listener) {
        Bundle params = params(title, desc, link);
        ArrayList<String> images = new ArrayList<>();
        // The list holds just this one url, even when it is null.
        images.add(imgUrl);
        params.putStringArrayList("imageUrl", images);
        Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).shareToQzone(activity, params, listener);
    }
}
