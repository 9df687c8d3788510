// Stand-in for the QQ open SDK's Tencent class, written from the app's callers.
// No QQ and no network here: a share completes at once and its result ({"ret":0}) goes straight to
// the listener, so no share screen returns a result for handleResultData to hand over.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    private void share(IUiListener listener) {
        listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
    }

    // Hands a returning share screen's result to the listener; there is none here.
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
