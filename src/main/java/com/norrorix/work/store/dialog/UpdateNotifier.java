/*
 * Builds the text for an update prompt from a raw message and a version name, and puts it in a
 * ConfirmDialog. The confirm button records the APK's URL and size in EventTracker and starts
 * ApkDownloadService. The other button only closes the dialog.
 */
package com.norrorix.work.store.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.work.store.R;
import com.norrorix.work.store.thread.download.ApkDownloadService;
import com.norrorix.work.store.utils.EventTracker;

public class UpdateNotifier {
    public void showUpdateDialog(final Context context, final String apkUrl, String message, final long apkSize, String versionName) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        // Turns each literal backslash-n pair into a real line break, then drops any backslash
        // left over; for example the characters a, \, n, b become the two lines a and b.
        String convertStr = message.replace("\\n", "\n").replace("\\", "").trim();
        String[] lines = convertStr.split("\n");

        StringBuffer sb = new StringBuffer();
        sb.append(context.getResources().getString(R.string.jm_current_update_version_str) + ":" + versionName + "\n");
        // Joins the lines again with a newline after every line but the last, under a heading line
        // of the form label:versionName.
        for (int i = 0; i < lines.length; i++) {
            if (i < (lines.length - 1)) {
                sb.append(lines[i] + "\n");
            } else if (i == lines.length - 1) {
                sb.append(lines[i]);
            }
        }

        confirmDialog.setMessage(sb.toString());
        confirmDialog.setPositiveButton(R.string.jm_update_version_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent carries no extras, so the URL and size are handed over only through
                // EventTracker under the keys apkPath and apkSize.
                confirmDialog.dismiss();
                //记录下载路径
                EventTracker.getInstance().putString(context, "apkPath", apkUrl);
                //记录apk大小
                EventTracker.getInstance().putLong(context, "apkSize", apkSize);
                //启动下载服务
                context.startService(new Intent(context, ApkDownloadService.class));
            }
        });

        confirmDialog.setNegativeButton(R.string.jm_no_update_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }
}
