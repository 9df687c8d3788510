/*
 * Walks the settings screen of a logged-in user from the Mine tab. The cache size is shown, kept
 * after a turn, and cleared through a confirm dialog. The password, profile, about and help
 * entries each start their screens. On the about screen an update dialog is shown, including one
 * with escaped line breaks, and its confirm button starts ApkDownloadService. That service is
 * built by hand with the captured intent, and it writes update.apk. Logging out finishes settings
 * and returns the Mine tab to its login prompt.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.norrorix.work.store.a.user.UserAmendActivity;
import com.norrorix.work.store.a.user.UserChangePasswordActivity;
import com.norrorix.work.store.a.user.WebUrlActivity;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.dialog.UpdateNotifier;
import com.norrorix.work.store.thread.download.ApkDownloadService;
import com.norrorix.work.store.utils.CacheUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StoreTestBase {

    @Test
    public void settingsClearTheCacheCheckForUpdatesAndLogOut() throws Exception {
        login("13900000401");
        Application app = RuntimeEnvironment.getApplication();
        // A 3072-byte file in the image cache shows as 3.00KB, since 3072 / 1024 is 3.
        Files.write(new File(CacheUtils.getImageCacheDir(app), "a.jpg").toPath(), new byte[3072]);
        MainActivity main = startMain();
        main.selectTab(3);
        await(() -> texts(screen(main)).contains("用户0401"));
        clickText(screen(main), "设置");
        Activity opened = next(main);
        await(() -> texts(screen(opened)).contains("3.00KB"));
        Activity settings = turn(opened); // the phone turns: the size is shown again and clearing still deletes
        await(() -> texts(screen(settings)).contains("3.00KB"));
        click(settings.findViewById(R.id.clear_view));
        // The clear entry first asks for confirmation in a dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要清理吗？"));
        click(confirm.findViewById(R.id.sure_btn));
        // After clearing, the size reads 0B.
        await(() -> texts(screen(settings)).contains("0B"));

        click(settings.findViewById(R.id.password_view));
        started(settings, UserChangePasswordActivity.class);
        // update_view opens the profile editor.
        click(settings.findViewById(R.id.update_view));
        started(settings, UserAmendActivity.class);
        click(settings.findViewById(R.id.us_view));
        Activity about = next(settings);
        assertTrue(texts(screen(about)).contains("V 1.0.0"));
        click(about.findViewById(R.id.helps_view));
        started(about, WebUrlActivity.class);
        click(about.findViewById(R.id.version_text));
        // The update dialog is told apart from the earlier confirm dialog by identity and must be
        // showing.
        await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains("最新版本:1.1.0\n1.修复已知问题\n2.优化学习进度显示"));
        new UpdateNotifier().showUpdateDialog(about, "", "1.Fix sign in\\n2.New icons", 22, "1.1.0"); // escaped line breaks
        await(() -> ShadowDialog.getLatestDialog() != update);
        Dialog escaped = ShadowDialog.getLatestDialog();
        // The notes held backslash and n pairs; the dialog shows them as real line breaks.
        assertTrue(texts(escaped.getWindow().getDecorView()).contains("最新版本:1.1.0\n1.Fix sign in\n2.New icons"));
        // Dismissed so that the first update dialog's button is the one tapped below.
        escaped.dismiss();
        click(update.findViewById(R.id.sure_btn));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        // The service is created and started by hand from the captured intent, with start id 1.
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
        await(() -> "新版本下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The download writes update.apk into the download directory, 22 bytes long.
        assertEquals(22, new File(CacheUtils.getDownloadDir(app), "update.apk").length());

        click(settings.findViewById(R.id.exit_text));
        assertTrue(settings.isFinishing());
        // The Mine tab of main shows the login prompt again.
        assertTrue(texts(screen(main)).contains("点击登录"));
    }
}
