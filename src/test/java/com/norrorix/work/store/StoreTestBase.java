package com.norrorix.work.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.work.store.a.user.LoginsActivity;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.thread.login.CodeLoginTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.UserInfoCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import server.StoreServer;

/** Starts the server replacement once and points the app's HttpClient at it. */
public abstract class StoreTestBase {
    protected static StoreServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StoreServer.start(0);
            System.setProperty("norrorix.server", "http://127.0.0.1:" + server.port());
        }
    }

    /**
     * The fast-click guard is static and keeps the time of an earlier test's last click, taken on
     * that test's clock: one call puts it on this test's clock, so click() below always passes it.
     */
    @Before
    public void startClickGuard() {
        CommonUtils.isFastClick();
    }

    /** Taps a view (past CommonUtils.isFastClick's 500 ms) and runs what the tap posted. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a mobile in through CodeLoginTask (SMS code, login, default avatar) and saves it. */
    protected static UserInfo login(String mobile) {
        Activity activity = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        UserInfo[] result = new UserInfo[1];
        try {
            post("c=sendMessage&a=sendSms&mobile=" + mobile);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        new CodeLoginTask(activity, new UserInfoCallback() {
            @Override
            public void onUserInfo(UserInfo userInfo) {
                result[0] = userInfo;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        }, mobile, server.smsCode(mobile), new UserInfo(), new LoadingDialog(activity)).login();
        await(() -> result[0] != null);
        CommonUtils.saveUserInfo(activity, result[0]);
        activity.finish();
        return result[0];
    }

    /** A form POST straight to the server replacement, answered with its reply text. */
    protected static String post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/indexapp.php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the user sees under a view, in screen order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
