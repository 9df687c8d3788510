package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.work.store.a.user.LoginsActivity;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.thread.login.CodeLoginTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.UserInfoCallback;
import com.norrorix.work.store.utils.json.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StoreServer;

/**
 * Starts the server replacement once and points the app's HttpClient at it; the steps a user takes
 * (tap a view or a text, open the screen the last tap started). A tall screen shows whole pages.
 */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class StoreTestBase {
    /**
     * Static and shared by every test class in the same run, so users and enrolments made by one
     * test stay on the server for the next.
     */
    protected static StoreServer server;
    /** Sits between the app and the server while a test gives replies of its own (see answer). */
    private static HttpServer proxy;
    /**
     * Synchronized because relay() reads it on the proxy's own threads while the test thread puts
     * and clears.
     */
    private static final Map<String, String> answers = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds only activities started through next(), so turn() and leaveAndReturn() accept only
     * those.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            // Port 0 lets the system pick a free port, and the property gives the app that port.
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
        // The result is ignored. Only the stored click time matters here.
        CommonUtils.isFastClick();
    }

    /** Sends the app to the server again, as before the test's answers. */
    @After
    public void stopAnswers() {
        answers.clear();
        // The proxy stays up across tests, but with the answers cleared and the property reset,
        // later tests go straight to the server.
        System.setProperty("norrorix.server", "http://127.0.0.1:" + server.port());
    }

    /** Lets go of the screens that next() started, so that a test's stopAnswers() keeps them for turn(). */
    @After
    public void forgetScreens() {
        controllers.clear();
    }

    /**
     * From now on the app's requests for ca (its c/a, e.g. "CourseWork/QueryCourseWork") get body as
     * the reply, or HTTP 500 where body is null; every other request reaches the server.
     */
    protected static void answer(String ca, String body) throws IOException {
        if (proxy == null) {
            // Built once on first use, on loopback and a free port. Backlog 0 takes the system
            // default.
            proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            proxy.createContext("/", StoreTestBase::relay);
            proxy.start();
        }
        // Both sides are lowercased, so "CourseWork/QueryCourseWork" and
        // "coursework/querycoursework" name the same request.
        answers.put(ca.toLowerCase(Locale.ROOT), body);
        System.setProperty("norrorix.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
    }

    private static void relay(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Query first, then body, so a c or a in the query wins over the body's. A request with no
        // query starts the text with "null&", which the patterns still read past.
        String form = exchange.getRequestURI().getRawQuery() + "&" + new String(body, StandardCharsets.UTF_8);
        // The (^|&) anchor keeps a name such as "abc=" from matching as c=. Values stay
        // URL-encoded.
        Matcher c = Pattern.compile("(^|&)c=([^&]*)").matcher(form), a = Pattern.compile("(^|&)a=([^&]*)").matcher(form);
        // A request lacking c or a gets the key "", so it reaches the server unless "" was
        // answered.
        String ca = c.find() && a.find() ? (c.group(2) + "/" + a.group(2)).toLowerCase(Locale.ROOT) : "";
        byte[] reply;
        int code = 200;
        if (answers.containsKey(ca)) {
            // A null answer is sent as the text "null" with status 500.
            reply = String.valueOf(answers.get(ca)).getBytes(StandardCharsets.UTF_8);
            code = answers.get(ca) == null ? 500 : 200;
        } else {
            // Same path and query as the app sent. Of the request headers, only Content-Type goes
            // along.
            HttpURLConnection to = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                    + exchange.getRequestURI()).openConnection();
            to.setRequestMethod(exchange.getRequestMethod());
            if (body.length > 0) {
                to.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                to.setDoOutput(true);
                to.getOutputStream().write(body);
            }
            code = to.getResponseCode();
            // HttpURLConnection throws on getInputStream() for codes of 400 and up, so their body
            // comes from the error stream.
            try (InputStream in = code < 400 ? to.getInputStream() : to.getErrorStream()) {
                reply = in.readAllBytes();
            }
        }
        // An empty reply gives length 0, which HttpServer sends chunked with no bytes.
        exchange.sendResponseHeaders(code, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** Taps a view (past CommonUtils.isFastClick's 500 ms) and runs what the tap posted. */
    protected static void click(View view) {
        // This moves Robolectric's clock, not the real one, so taps in a row never look fast to
        // the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        // This runs only tasks that are due now. Posts delayed by the tap stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the nearest clickable view around the text shown under root. */
    protected static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Some ancestor must have a click listener. Climbing past the decor view ends in a
        // ClassCastException.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The text view shown under view with exactly text, or null. */
    protected static View find(View view, String text) {
        // Depth-first in child order, so the first shown match wins and hidden copies are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows the text. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows the list has laid out and that are on screen are searched. The tall screen
            // keeps whole pages laid out.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the edit dialog that the view opens, types text and confirms. */
    protected static void editIn(Activity activity, int viewId, String text) {
        click(activity.findViewById(viewId));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_edit)).setText(text);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn));
    }

    /** Opens the list popup that the view opens and picks the row at index. */
    protected static void pick(Activity activity, int viewId, int index) {
        click(activity.findViewById(viewId));
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_view)).performItemClick(null, index, index);
    }

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view of the main screen's page (0 home, 1 lessons, 2 study, 3 mine). */
    protected static View page(MainActivity main, int index) {
        // Follows the fragment manager's order. The mapping in the comment holds only while the
        // tabs are added in that order.
        return main.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** The activity the given one started, checked to be of class cls. */
    protected static Intent started(Activity from, Class<?> cls) {
        // This takes the intent off the queue, so a later next() or started() sees the one after
        // it. With nothing started, this throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            ActivityController<T> controller = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            // Kept so turn() and leaveAndReturn() can drive this instance's lifecycle.
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone turns: an activity that next() started is built again from its saved state. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T turn(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.get(activity);
        // recreate() yields a new instance. The old key stays in the map and the new one is added.
        T turned = controller.recreate().get();
        controllers.put(turned, controller);
        return turned;
    }

    /** The user opens another screen over an activity that next() started, then comes back to it. */
    protected static void leaveAndReturn(Activity activity) {
        controllers.get(activity).pause().resume();
        // Runs what onResume posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a mobile in through CodeLoginTask (SMS code, login, default avatar) and saves it. */
    protected static UserInfo login(String mobile) {
        // Serves only as the context for the task and its dialog, and is finished afterwards.
        Activity activity = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        UserInfo[] result = new UserInfo[1];
        try {
            // The server must have sent a code before smsCode(mobile) can give it.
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
        // The task answers asynchronously, so the result is awaited.
        await(() -> result[0] != null);
        // Saved so that reply() sends this user's uid afterwards.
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
        // A status of 400 or more throws here, and callers turn that into an AssertionError.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A form POST of the logged-in user (uid as the app sends it) to the server replacement. */
    protected static String reply(String form) {
        try {
            return post(form + "&uid=" + CommonUtils.getUserId(RuntimeEnvironment.getApplication()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The id of a share link the user asked for (type=1, or type=2 with a coursework_id). */
    protected static String share(String form) {
        // Example: {"list":[],"share_id":42} gives "42". A reply with no share_id, or one spanning
        // lines, comes back unchanged.
        return reply("c=CourseWork&a=QueryCourseShareLink&" + form).replaceAll(".*\"share_id\":(\\d+).*", "$1");
    }

    /** A work of the catalogue as the app parses it, with the logged-in user's progress. */
    protected static WorkInfo work(int id) throws Exception {
        ArrayList<WorkInfo> works = new ArrayList<>();
        // Only the first 50 works are searched, so a work beyond that fails as missing.
        JSONObject page = new JSONObject(reply("c=CourseWork&a=QueryCourseWork&pagesize=50"));
        JsonParser.getInstance().parseWorks(RuntimeEnvironment.getApplication(), page.getJSONArray("list"), works, "");
        for (WorkInfo work : works) {
            if (work.mWorkId == id) {
                return work;
            }
        }
        throw new AssertionError("no work " + id);
    }

    /** The user as the server has it now (an SMS-code login answers the whole record). */
    protected static JSONObject serverUser(String mobile) {
        try {
            post("c=sendMessage&a=sendSms&mobile=" + mobile);
            return new JSONObject(post("c=User&a=loginByMobile&mobile=" + mobile + "&code=" + server.smsCode(mobile)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A picture file placed on the device (the MediaStore of Robolectric is empty). */
    protected static File placePicture() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // 400 × 300, solid red. PNG ignores the quality argument.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Crops the picture in the UserClipActivity that from started and saves the crop. */
    protected static void crop(Activity from) {
        Activity clip = next(from);
        // The tap is made only once the crop view shows.
        await(() -> clip.findViewById(R.id.operate_view).getVisibility() == View.VISIBLE);
        click(clip.findViewById(R.id.operate_view));
        await(clip::isFinishing);
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void await(BooleanSupplier condition) {
        // Ten seconds of real time, because the server threads run on the real clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs only tasks due now and never moves the fake clock, so delayed posts
            // don't run while waiting.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the change that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger drag over a refresh layout: down (dy > 0, pull to refresh) or up (load more); answers
     * the texts its header and footer show from then on (they show a result only briefly).
     */
    protected static List<String> drag(View view, float dy) {
        List<String> shown = new ArrayList<>();
        // Child 0 is skipped as the content. Every later child must be a TextView.
        for (int i = 1; i < ((ViewGroup) view).getChildCount(); i++) {
            ((TextView) ((ViewGroup) view).getChildAt(i)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    shown.add(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // a finished refresh/load-more closes after 300 ms
        // Robolectric's clock, the same one the looper uses, so the events line up with idleFor.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of dy/5, 10 ms apart. For dy = 300, that is +60, +120, … +300, with the up at
        // t + 60.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The list keeps filling after return, as the watchers fire.
        return shown;
    }

    /** How often text is on screen. */
    protected static long count(View root, String text) {
        return texts(root).stream().filter(text::equals).count();
    }

    /** The texts the user sees under a view, in screen order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view fully outside its parents' visible area or the window is skipped with its whole
        // subtree, so scrolled-out rows don't count.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out.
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
