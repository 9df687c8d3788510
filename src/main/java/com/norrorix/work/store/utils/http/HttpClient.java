/*
 * Builds url-encoded or multipart POST requests and runs them on one shared OkHttpClient, posting
 * every callback to the main thread through a Handler. A caller chains post(), url, params, tag
 * and optionally addFile, then build() to get a RequestCall, optionally sets timeouts and calls
 * execute with an HttpCallback. Each url passes through resolve, which can send it to a server
 * named by a system property. Requests can be canceled by tag or all at once; a call canceled
 * before its result is handled on the main thread gets onBefore but no onError, onResponse or
 * onAfter.
 */
package com.norrorix.work.store.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Form POST requests over okhttp; callbacks are delivered on the main thread.
 */
public class HttpClient {

    private static HttpClient instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * synchronized keeps concurrent first calls from creating two clients, each with its own
     * dispatcher and pool.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * The url as sent: with the system property norrorix.server set, its scheme/host/port
     * replace the url's, keeping path and query.
     */
    public static HttpUrl resolve(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, so build fails before
        // any request is queued.
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("norrorix.server");
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl serverUrl = HttpUrl.get(server);
        // Only scheme, host and port come from the property; port() gives the scheme's default
        // when the property names none, so the request's own port is replaced too.
        return httpUrl.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host())
                .port(serverUrl.port()).build();
    }

    public void cancelTag(Object tag) {
        // Both queued and running calls are checked, as a call sits in one list or the other until
        // it ends; tag must be non-null because equals is called on it.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelRequests() {
        okHttpClient.dispatcher().cancelAll();
    }

    public static class PostFormBuilder {
        private String url;
        private Map<String, String> params;
        private Object tag;
        /**
         * Created on the first addFile; its presence switches build from a url-encoded form to a
         * multipart body.
         */
        private MultipartBody.Builder multipart;

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public PostFormBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostFormBuilder addFile(String name, String filename, File file) {
            if (multipart == null) {
                multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            }
            // Each call appends another part, so several files can be sent under the same or
            // different names.
            multipart.addFormDataPart(name, filename,
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            return this;
        }

        public RequestCall build() {
            RequestBody body;
            if (multipart != null) {
                if (params != null) {
                    // Params are appended after the file parts, in the map's iteration order.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        multipart.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                body = multipart.build();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
                body = form.build();
            }
            return new RequestCall(new Request.Builder().url(resolve(url)).tag(tag).post(body).build());
        }
    }

    public static class RequestCall {
        private final Request request;
        /**
         * Zero, the default, keeps the shared client's setting; only positive values override it.
         */
        private long connTimeOut, readTimeOut, writeTimeOut;

        RequestCall(Request request) {
            this.request = request;
        }

        public RequestCall connTimeOut(long millis) {
            connTimeOut = millis;
            return this;
        }

        public RequestCall readTimeOut(long millis) {
            readTimeOut = millis;
            return this;
        }

        public RequestCall writeTimeOut(long millis) {
            writeTimeOut = millis;
            return this;
        }

        public void execute(final HttpCallback callback) {
            final HttpClient manager = getInstance();
            OkHttpClient client = manager.okHttpClient;
            if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
                // newBuilder shares the dispatcher, so cancelTag still reaches this call
                OkHttpClient.Builder builder = client.newBuilder();
                if (connTimeOut > 0) builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
                if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
                if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
                // Without any timeout the shared client is used directly and no derived client is
                // built.
                client = builder.build();
            }
            // onBefore is posted before enqueue, so on the main thread it always runs ahead of the
            // result delivery posted later.
            manager.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request);
                }
            });
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(call, e, null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx status becomes an IOException carrying the code, so callers
                        // see it through onError rather than onResponse.
                        if (response.isSuccessful()) {
                            // The body is read fully into a string on okhttp's worker thread; a
                            // read failure falls into the catch below.
                            deliver(call, null, response.body().string());
                        } else {
                            deliver(call, new IOException("HTTP " + response.code()), null);
                        }
                    } catch (IOException e) {
                        deliver(call, e, null);
                    } finally {
                        // Closing in finally releases the connection whether or not the body was
                        // read.
                        response.close();
                    }
                }

                private void deliver(final Call call, final Exception e, final String body) {
                    manager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // a canceled call reports nothing: its screen or task gave it up
                            if (call.isCanceled()) {
                                return;
                            }
                            if (e != null) {
                                callback.onError(call, e);
                            } else {
                                callback.onResponse(body);
                            }
                            // onAfter follows both an error and a response, but is skipped with
                            // them for a canceled call.
                            callback.onAfter();
                        }
                    });
                }
            });
        }
    }
}
