/*
 * Downloads a url to a file on a new thread per call, streaming the body to disk while reporting
 * whole-number percentages. It keeps the set of urls in progress so callers can avoid starting
 * duplicates. A download ends with onFinish on success or onError on any exception, and its url is
 * removed from the set before either callback.
 */
package com.norrorix.work.store.thread.download;

import com.norrorix.work.store.utils.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files on a background thread and knows which urls are being downloaded.
 */
public class DownloadManager {

    public interface DownloadListener {
        void onProgress(int percent);

        void onFinish();

        void onError();
    }

    private static final DownloadManager instance = new DownloadManager();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The set is synchronized because urls are added by callers and removed on download threads.
     */
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    public static DownloadManager getInstance() {
        return instance;
    }

    public boolean isDownloading(String url) {
        return downloading.contains(url);
    }

    // listener methods run on the download thread; size is used when the server sends no length
    public void download(final String url, final File file, final long size, final DownloadListener listener) {
        // The url is added before the thread starts, so isDownloading is already true when
        // download returns.
        downloading.add(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(HttpClient.resolve(url)).build();
                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx status is turned into an exception so it takes the same onError
                    // path as other failures.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when unknown, and then the caller's size is used; if
                    // that is also 0, the percent stays at 0 and is reported once.
                    long total = response.body().contentLength() > 0 ? response.body().contentLength() : size;
                    // Creates any missing parent folders so that FileOutputStream can open the
                    // file.
                    file.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // For example, with a total of 20000 bytes, reads of 8192 bytes give
                            // 40, then 81, then 100.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Only changed values are reported, so the listener sees each percent
                            // once rather than once per buffer.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                listener.onProgress(percent);
                            }
                        }
                    }
                    downloading.remove(url);
                    listener.onFinish();
                } catch (Exception e) {
                    downloading.remove(url);
                    listener.onError();
                }
            }
        }).start();
    }
}
