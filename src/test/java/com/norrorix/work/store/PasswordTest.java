/*
 * Tests UserChangePasswordActivity for a logged-in user. Each test opens the screen, asks for an
 * SMS code, and reads it back from the test server. Inputs are submitted through a helper that
 * returns the toast shown at once. After a successful change, PasswordLoginTask is run directly,
 * and it must log in with the new password.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norrorix.work.store.a.user.LoginsActivity;
import com.norrorix.work.store.a.user.UserChangePasswordActivity;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.thread.login.PasswordLoginTask;
import com.norrorix.work.store.utils.callback.UserInfoCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends StoreTestBase {

    /**
     * Logs in, opens the change screen from main, and checks that the phone number shows. It then
     * requests a code and returns once the server holds one; callers read it with server.smsCode.
     */
    private static Activity openChangePassword(String mobile) {
        login(mobile);
        MainActivity main = startMain();
        UserChangePasswordActivity.start(main);
        Activity change = next(main);
        assertTrue(texts(screen(change)).contains(mobile));
        click(change.findViewById(R.id.getsms_view));
        await(() -> server.smsCode(mobile) != null);
        return change;
    }

    /** Fills code, new password and its repeat, taps 完成; answers the toast. */
    private static String submit(Activity change, String code, String password, String confirm) {
        ((EditText) change.findViewById(R.id.sms_edit)).setText(code);
        ((EditText) change.findViewById(R.id.password_edit)).setText(password);
        ((EditText) change.findViewById(R.id.confirm_edit)).setText(confirm);
        // Reset first, so a null result means no toast was shown during the tap.
        ShadowToast.reset();
        click(change.findViewById(R.id.operate_view));
        // Only checks made before the request show a toast at once; the server's answer is awaited
        // by the caller.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changedPasswordLogsIn() {
        Activity change = openChangePassword("13900000601");
        submit(change, server.smsCode("13900000601"), "newpass1", "newpass1");
        await(change::isFinishing);
        String[] answer = new String[1];
        // The task runs with a LoginsActivity as host. The callback stores either the returned
        // phone or the error in a one-slot array, which the wait polls.
        new PasswordLoginTask(Robolectric.buildActivity(LoginsActivity.class).setup().get(), new UserInfoCallback() {
            @Override
            public void onUserInfo(UserInfo userInfo) {
                answer[0] = userInfo.mPhone;
            }

            @Override
            public void onError(String msg) {
                answer[0] = msg;
            }
        }, "13900000601", "newpass1", new UserInfo()).login();
        await(() -> answer[0] != null);
        // The phone comes back only if the new password was accepted.
        assertEquals("13900000601", answer[0]);
    }

    @Test
    public void passwordChangeChecksItsInputs() {
        Activity change = openChangePassword("13900000602");
        String code = server.smsCode("13900000602");
        assertEquals("请输入验证码", submit(change, "", "newpass1", "newpass1"));
        assertEquals("请输入新密码", submit(change, code, "", ""));
        // A three-letter password fails the format check.
        assertEquals("密码格式不正确", submit(change, code, "new", "new"));
        assertEquals("请再次输入新密码", submit(change, code, "newpass1", ""));
        assertEquals("两次输入的密码不一致", submit(change, code, "newpass1", "newpass2"));
        // A code that surely differs from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        submit(change, "000000".equals(code) ? "111111" : "000000", "newpass1", "newpass1");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
