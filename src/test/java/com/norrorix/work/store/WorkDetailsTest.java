/*
 * Robolectric tests of the work details screen. Each test logs in with its own user and opens
 * WorkDetailsActivity through its own start method. It waits for the loaded texts and then clicks,
 * checking labels, the lock button, the next started activity's extras and toasts. Progress is
 * changed by sending requests straight to the server, followed by pause().resume() on the
 * controller, because the screen is expected to load its data again when resumed.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;

import com.norrorix.work.store.a.work.WorkDetailsActivity;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.bean.WorkUnitInfo;
import com.norrorix.work.store.utils.json.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkDetailsTest extends StoreTestBase {
    /**
     * Builds the intent the way the app does, by calling WorkDetailsActivity.start from a
     * throwaway host activity, and then builds the details screen from that intent. setup() runs
     * it through create, start and resume before the controller is returned, so callers can pause
     * and resume it later.
     */
    private static ActivityController<WorkDetailsActivity> details(WorkInfo work) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WorkDetailsActivity.start(from, work);
        return Robolectric.buildActivity(WorkDetailsActivity.class, started(from, WorkDetailsActivity.class)).setup();
    }

    @Test
    public void detailsStartTheWorkShowTheIntroductionAndShare() throws Exception {
        // Each test logs in with a different mobile number, so progress the server keeps for one
        // user cannot change the counts another test expects.
        login("13700030011");
        ActivityController<WorkDetailsActivity> controller = details(work(1));
        WorkDetailsActivity details = controller.get();
        View screen = screen(details);
        // The screen fills in asynchronously, so the first unit's title is awaited before any text
        // is checked.
        await(() -> texts(screen).contains("第一单元 学校生活"));
        // Work 1 is expected to have 2 units and 3 sections, and to show the start label because
        // this user has not begun it.
        assertTrue(texts(screen).containsAll(List.of("人教版语文", "共2个单元", "共3课时", "开始学习")));

        click(screen.findViewById(R.id.control_text));
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        // Only the end of the URL is compared, because the host part depends on where the server
        // listens; section 101 is the first section the started work opens.
        assertTrue(shadowOf(details).getNextStartedActivity().getStringExtra("url").endsWith("/page?t=play&id=101"));
        // back from the play page: started, its first section finished
        await(() -> reply("c=CourseWork&a=QueryUserCourseWork").contains("\"finishcount\":1"));
        // Pausing and resuming makes the screen load the progress again; with one section
        // finished, its button turns to the continue label.
        controller.pause().resume();
        await(() -> texts(screen).contains("继续学习"));
        ((ExpandableListView) screen.findViewById(R.id.list_view)).expandGroup(0);
        await(() -> texts(screen).contains("已学完"));

        click(screen.findViewById(R.id.detail_text));
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Advancing the main looper by a second lets the pager's smooth scroll to the introduction
        // page run out its timed steps.
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the frame that ends the page scroll
        await(() -> texts(screen).contains("作品简介"));
        assertTrue(texts(screen).contains("三年级上册语文同步讲解，每课十分钟。"));

        click(screen.findViewById(R.id.shared_view));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The details share offers four targets and a cancel entry, in this order, compared
        // through the list's string form.
        assertEquals("[QQ好友, QQ空间, 微信好友, 朋友圈, 取消]", texts(share).toString());
        click(share.findViewById(R.id.qq_share_text));
        // This is checked without waiting: the Tencent stub calls onComplete inside the share call
        // itself, so the toast is already up when the click returns.
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsFollowTheFinishedAndUnlockedCounts() throws Exception {
        login("13700030012");
        ActivityController<WorkDetailsActivity> controller = details(work(3)); // 2 sections, 1 free
        View screen = screen(controller.get());
        View lock = screen.findViewById(R.id.lock_text);
        await(() -> texts(screen).contains("开始学习"));
        // Before the work is started, the lock button stays hidden.
        assertFalse(lock.isShown());

        // Progress is changed on the server directly, not through the screen; starting work 3
        // unlocks only its one free section, 301.
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=3");
        controller.pause().resume();
        await(() -> texts(screen).contains("继续学习")); // finished 0 < unlocked 1
        // The lock button shows while a section is still locked, here with 1 of 2 unlocked.
        assertTrue(lock.isShown());
        reply("c=CourseWork&a=UpdateUserUnitSectionStatus&section_id=301");
        controller.pause().resume();
        await(() -> texts(screen).contains("复习")); // all unlocked finished
        assertTrue(lock.isShown());
        click(lock);
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        // 302 is the first section of work 3 that is still locked, so the lock button starts a
        // screen for it. The default of 0 makes a missing extra fail the check.
        assertEquals(302, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("mSection_Id", 0));

        // type=2 unlocks 302 with points, so unlocked becomes 2 of 2 while finished stays at 1.
        reply("c=CourseWork&a=HandleUserUnlockDaily&type=2&section_id=302");
        controller.pause().resume();
        await(() -> texts(screen).contains("继续学习"));
        reply("c=CourseWork&a=UpdateUserUnitSectionStatus&section_id=302");
        controller.pause().resume();
        await(() -> texts(screen).contains("复习"));
        assertFalse(lock.isShown()); // all sections unlocked
    }

    @Test
    public void lockedSectionsDoNotOpen() throws Exception {
        login("13700030013");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=1");
        // Starting work 1 first gives the list a mix of unlocked and locked rows.
        WorkDetailsActivity details = details(work(1)).get();
        View screen = screen(details);
        await(() -> texts(screen).contains("第一单元 学校生活"));
        ExpandableListView list = screen.findViewById(R.id.list_view);
        list.expandGroup(0);
        await(() -> texts(screen).contains("未解锁"));
        click(row(list, "不懂就要问"));
        // The condition holds at once, so this wait only lets pending work be processed before the
        // check that no screen was started.
        await(() -> true);
        assertNull(shadowOf(details).getNextStartedActivity());

        // 花的学校 is section 102, one of the unlocked sections, so its row opens the play page.
        click(row(list, "花的学校"));
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertTrue(shadowOf(details).getNextStartedActivity().getStringExtra("url").endsWith("/page?t=play&id=102"));
    }

    @Test
    public void errorRepliesReachTheUser() {
        login("13700030014");
        // A work built by hand with only an id the catalogue does not hold; its other fields keep
        // their defaults.
        WorkInfo unknown = new WorkInfo();
        unknown.mWorkId = 99;
        WorkDetailsActivity details = details(unknown).get();
        View screen = screen(details);
        // The static unit-list heading is awaited as the sign that the screen is laid out.
        await(() -> texts(screen).contains("单元目录"));
        click(screen.findViewById(R.id.control_text));
        // The server's error message for an unknown work is passed on as the toast text.
        await(() -> "作品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void repliesWithACodeOf200AndNoSuccessFlagCount() throws Exception {
        login("13700030015");
        // answer replaces the reply for a route with a fixed body that has code 200 but no success
        // flag, so the screen has to accept code 200 alone as success.
        answer("CourseWork/AddUserCourseWork", "{\"code\":200,\"obj\":{\"id\":101,\"playurl\":\"http://127.0.0.1/work\"}}");
        answer("CourseWork/QueryOneCourseUnitSection", "{\"code\":200,\"list\":[{\"playurl\":\"http://127.0.0.1/section\"}]}");
        WorkDetailsActivity details = details(work(1)).get();
        View screen = screen(details);
        await(() -> texts(screen).contains("开始学习"));
        click(screen.findViewById(R.id.control_text));
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        // The URL comes from the canned obj's playurl, not from a section the server would pick.
        assertEquals("http://127.0.0.1/work", shadowOf(details).getNextStartedActivity().getStringExtra("url"));

        ExpandableListView list = screen.findViewById(R.id.list_view);
        list.expandGroup(0);
        await(() -> texts(screen).contains("花的学校"));
        click(row(list, "花的学校"));
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1/section", shadowOf(details).getNextStartedActivity().getStringExtra("url"));
        answer("CourseWork/QueryOneCourseUnitSection", "{\"code\":200}"); // nothing to play
        click(row(list, "花的学校"));
        // A reply with no list makes parsing throw, and the exception's text, class name first,
        // becomes the toast. String.valueOf turns a missing toast into "null" instead of failing
        // inside the await.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("org.json.JSONException"));
        assertNull(shadowOf(details).getNextStartedActivity());

        ArrayList<WorkUnitInfo> units = new ArrayList<>(); // a unit without its section list
        JsonParser.getInstance().parseWorkUnits(details, new JSONArray("[{\"id\":1,\"unit_name\":\"第一单元\"}]"), units, true);
        // A unit without a section list parses to an empty chapter list rather than throwing.
        assertEquals(0, units.get(0).mChapters.size());
    }
}
