/*
 * Covers login from the Mine tab of a logged-out MainActivity. In the first test, a new account
 * logs in by SMS code and the profile screen it opens is then filled in, avatar crop included.
 * After the screen is saved, the Mine tab and the server's user record both show the new name, sex
 * and avatar. The second test checks the login screen's input messages and its switch from code to
 * password login. Password login succeeds only with the password set through a direct server
 * update.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.work.store.a.img.ImageCategoryActivity;
import com.norrorix.work.store.a.img.UserClipActivity;
import com.norrorix.work.store.a.user.UserPerfectActivity;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.file.Md5Util;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StoreTestBase {

    /** The login screen, opened from the Mine tab of a logged-out user. */
    static Activity openLogin(MainActivity main) {
        // Tab 3 is the Mine tab, whose logged-out view offers 点击登录.
        main.selectTab(3);
        clickText(screen(main), "点击登录");
        return next(main);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newAccountLogsInByCodeAndFinishesItsProfile() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Activity login = openLogin(main);
        type(login, R.id.phone_edit, "13900000301");
        click(login.findViewById(R.id.getsms_view));
        // The server records the code it sends, so the test reads it back instead of receiving an
        // SMS.
        await(() -> server.smsCode("13900000301") != null);
        // Idling the main looper for 3 seconds runs the countdown. The text must then match 5 and
        // one more digit, such as 57秒后重新获取, and the button stays disabled while it counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The actual text is the assertion message, so a failure shows what the countdown read.
        assertTrue(text(login, R.id.getsms_text), text(login, R.id.getsms_text).matches("5\\d秒后重新获取"));
        assertFalse(login.findViewById(R.id.getsms_view).isEnabled());
        type(login, R.id.sms_edit, server.smsCode("13900000301"));
        click(login.findViewById(R.id.action_text));
        // peek leaves the intent in place for next to take.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A new account is sent on to UserPerfectActivity, which shows a default name built from
        // the last four digits of the phone.
        UserPerfectActivity perfect = next(login);
        assertTrue(texts(screen(perfect)).contains("用户0301"));
        String avatar = serverUser("13900000301").getString("headimg"); // the default one, uploaded on login
        editIn(perfect, R.id.name_view, "小李");
        pick(perfect, R.id.sex_view, 1);
        click(perfect.findViewById(R.id.head_view));
        started(perfect, ImageCategoryActivity.class);
        UserClipActivity.start(perfect, placePicture().getPath()); // as the gallery does
        // crop finishes the clip screen so the new avatar reaches the profile screen.
        crop(perfect);
        assertTrue(texts(screen(perfect)).containsAll(List.of("小李", "女")));
        click(perfect.findViewById(R.id.operate_view));
        await(perfect::isFinishing);
        // Saving the profile also finishes the login screen that opened it.
        assertTrue(login.isFinishing());
        // Pause and resume make the Mine tab read the stored user again, and idle runs the posted
        // work before the name is checked.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(screen(main)).contains("小李"));
        JSONObject user = serverUser("13900000301");
        assertEquals("小李 女", user.getString("uname") + " " + user.getString("sex"));
        // The cropped picture replaced the avatar stored at login.
        assertNotEquals(avatar, user.getString("headimg"));
    }

    @Test
    public void loginChecksItsInputsAndLogsInByPassword() throws Exception {
        String id = login("13900000302").mUserId; // an account, then logged out and its avatar taken away
        // Saving an empty user id logs the app out.
        CommonUtils.saveUserId(RuntimeEnvironment.getApplication(), "");
        // The update clears the avatar and stores the MD5 of abc123 as the password, so the
        // account can log in by password below.
        post("c=User&a=updateuser&uid=" + id + "&id=" + id + "&headimg=&password=" + Md5Util.md5OfString("abc123"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity login = openLogin(controller.get());
        // Ten digits fail the phone check before any code is asked for.
        type(login, R.id.phone_edit, "1390000030");
        click(login.findViewById(R.id.getsms_view));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_edit, "13900000302");
        click(login.findViewById(R.id.action_text));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // type_text switches to password login; its label then offers code login back, and the SMS
        // button hides.
        click(login.findViewById(R.id.type_text));
        assertEquals("验证码登录", text(login, R.id.type_text));
        assertFalse(login.findViewById(R.id.getsms_view).isShown());
        click(login.findViewById(R.id.action_text));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // In password mode sms_edit takes the password.
        type(login, R.id.sms_edit, "abc124");
        click(login.findViewById(R.id.action_text));
        // A wrong password is reported in the error text, not in a toast.
        await(() -> "密码错误".equals(text(login, R.id.error_text)));
        type(login, R.id.sms_edit, "abc123");
        click(login.findViewById(R.id.action_text));
        await(login::isFinishing);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(screen(controller.get())).contains("用户0302"));
    }
}
