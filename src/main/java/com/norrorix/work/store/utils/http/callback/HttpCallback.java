package com.norrorix.work.store.utils.http.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Result of one HttpClient request; every method runs on the main thread.
 */
public abstract class HttpCallback {

    /**
     * Posted before the call is enqueued, so it precedes onError and onResponse.
     */
    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
