/*
 * Sets up process-wide state when the app starts. It keeps itself in a static field, stores the
 * shared HttpClient, and initializes the global ImageLoader with default settings, which must
 * happen before any displayImage call.
 */
package com.norrorix.work.store.app;

import android.app.Application;

import com.norrorix.work.store.utils.http.HttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    private static MyApplication instance;

    public HttpClient httpManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        httpManager = HttpClient.getInstance();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
