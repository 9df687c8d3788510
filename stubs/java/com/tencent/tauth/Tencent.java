// Stand-in for the QQ open SDK's Tencent class, written from the app's callers.
// No QQ and no network here: a share completes at once, its result ({"ret":0}) is stored and handed
// to the listener the way a returning share screen's result is, through handleResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {

    private static Object storedResult;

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
        storedResult = new JSONObject(Collections.singletonMap("ret", 0));
        handleResultData(null, listener);
    }

    // Hands the stored share result to the listener once; false when there is none.
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (storedResult == null) {
            return false;
        }
        Object result = storedResult;
        storedResult = null;
        listener.onComplete(result);
        return true;
    }
}
