package com.norrorix.work.store.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.work.store.R;
import com.norrorix.work.store.dialog.ConfirmDialog;
import com.norrorix.work.store.thread.download.ApkDownloadService;
import com.norrorix.work.store.utils.EventTracker;

public class UpdateNotifier {
    public void showUpdateDialog(final Context con, final String AppUrl, String message, final long apksize, String ver) {
        ConfirmDialog confirmDialog = new ConfirmDialog(con);
        String convertStr = message.replace("\\n", "\n").replace("\\", "");
        convertStr = convertStr.trim();
        String[] lines = convertStr.split("\n");

        StringBuffer sb = new StringBuffer();
        sb.append(con.getResources().getString(R.string.jm_current_update_version_str) + ":" + ver + "\n");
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
                confirmDialog.dismiss();
                //记录下载路径
                EventTracker.getInstance().putString(con, "apkPath", AppUrl);
                //记录apk大小
                EventTracker.getInstance().putLong(con, "apkSize", apksize);
                //启动下载服务
                con.startService(new Intent(con, ApkDownloadService.class));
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
