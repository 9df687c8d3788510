/*
 * A started service that reads the update's url and size from EventTracker and hands them to
 * DownloadManager, which saves the file as "update.apk" in the download folder. Progress from the
 * download thread updates a single notification. When the download finishes or fails, the
 * notification shows the result, and a toast and stopSelf are posted to the main thread. A start
 * with no url, or one made while that url is already downloading, stops at once.
 */
package com.norrorix.work.store.thread.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.norrorix.work.store.R;
import com.norrorix.work.store.utils.CacheUtils;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.EventTracker;

import java.io.File;

/**
 * Downloads the apk found by the update check ("apkPath"/"apkSize" in EventTracker), with its
 * progress in a notification.
 */
public class ApkDownloadService extends Service {

    private static final String CHANNEL_ID = "apk_download";
    /**
     * Every update reuses this id, so the notification is replaced rather than stacked.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = EventTracker.getInstance().getString(this, "apkPath", "");
        long size = EventTracker.getInstance().getLong(this, "apkSize", 0);
        // An empty url means no update was recorded, and a download already running for the same
        // url is not started a second time.
        if (url.isEmpty() || DownloadManager.getInstance().isDownloading(url)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on, and creating the same channel id
        // again on a later start is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.jm_download_apk_str), NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps the frequent progress updates from alerting the user again.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.jm_download_apk_str))
                .setOnlyAlertOnce(true);
        // The listener runs on the download thread, so UI work is posted through this main-thread
        // handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        File file = new File(CacheUtils.getDownloadDir(this), "update.apk");
        DownloadManager.getInstance().download(url, file, size, new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(int percent) {
                // For example, a percent of 42 shows a bar at 42 of 100 with the text "42%".
                manager.notify(NOTIFICATION_ID, builder.setProgress(100, percent, false)
                        .setContentText(percent + "%").build());
            }

            @Override
            public void onFinish() {
                finish(R.string.jm_download_done_str);
            }

            @Override
            public void onError() {
                finish(R.string.jm_download_failed_str);
            }

            private void finish(final int messageRes) {
                // A max of 0 removes the progress bar, and the empty text clears the last
                // percentage.
                manager.notify(NOTIFICATION_ID, builder.setProgress(0, 0, false)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle(getString(messageRes)).setContentText("").build());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(ApkDownloadService.this, messageRes);
                        // stopSelf with this startId stops the service only if no later start has
                        // arrived.
                        stopSelf(startId);
                    }
                });
            }
        });
        // The system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }
}
