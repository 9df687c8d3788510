/*
 * Drives the study tab, the review screen and the my-works list against the local server
 * replacement, each test logging in its own mobile so that server-side progress stays apart
 * between tests. Setup goes straight to the server through reply(), which appends the logged-in
 * uid, so the app only reads back state the test has prepared. Each test then waits for server-fed
 * text to appear and checks which activity a tap started, through Robolectric's record of started
 * intents.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.norrorix.work.store.a.user.LoginsActivity;
import com.norrorix.work.store.a.user.WebUrlActivity;
import com.norrorix.work.store.a.work.MyWorkActivity;
import com.norrorix.work.store.a.work.WorkDetailsActivity;
import com.norrorix.work.store.a.work.WorkReViewActivity;
import com.norrorix.work.store.a.work.WorkUnlockActivity;
import com.norrorix.work.store.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StudyTest extends StoreTestBase {
    @Test
    public void studyTabContinuesUnlocksAndReviews() {
        login("13700030001");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.selectTab(2);
        View screen = screen(main);
        await(() -> texts(screen).contains("学习进度：0%"));
        assertFalse(texts(screen).contains("复习"));

        // The play page opens only after the app's request returns, so the test waits for a
        // started intent before checking its url.
        click(screen.findViewById(R.id.goon_text));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(started(main, WebUrlActivity.class).getStringExtra("url").endsWith("/page?t=play&id=101"));
        // opening the section finishes it: back on the tab, 1 of 5 sections
        await(() -> reply("c=CourseWork&a=QueryUserCourseWork").contains("\"finishcount\":1"));
        // Pausing and resuming stands for coming back from the play page; the test expects the tab
        // to reload progress on resume, so 1 of 5 sections gives 20%.
        controller.pause().resume();
        await(() -> texts(screen).contains("学习进度：20%"));

        click(screen.findViewById(R.id.lock_text));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The unlock screen reads its section from the mSection_Id extra, so a missing extra would
        // show up here as 0.
        assertEquals(103, started(main, WorkUnlockActivity.class).getIntExtra("mSection_Id", 0));
        click(screen.findViewById(R.id.review_text));
        started(main, WorkReViewActivity.class);
    }

    @Test
    public void loggedOutStudyTabAsksForLogin() {
        MainActivity main = startMain();
        main.selectTab(2);
        View screen = screen(main);
        await(() -> texts(screen).contains("登录后查看我的学习"));
        click(screen.findViewById(R.id.login_text));
        started(main, LoginsActivity.class);
    }

    @Test
    public void reviewShowsTheFinishedSections() throws Exception {
        login("13700030002");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=1");
        reply("c=CourseWork&a=UpdateUserUnitSectionStatus&section_id=102");
        // A bare Activity only serves as the starter, so that next() can build the review screen
        // from the intent start() records.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WorkReViewActivity.start(from, work(1));
        WorkReViewActivity review = next(from);
        View screen = screen(review);
        await(() -> texts(screen).contains("花的学校"));
        // Only section 102 was marked finished, so the list shows a single section row, while the
        // unit header still counts its 3 sections.
        assertEquals("[返回, 复习, 第一单元 学校生活, 共3课时, 花的学校, 复习]", texts(screen).toString());

        click(row(screen.findViewById(R.id.list_view), "花的学校"));
        await(() -> shadowOf(review).peekNextStartedActivity() != null);
        assertTrue(shadowOf(review).getNextStartedActivity().getStringExtra("url").endsWith("/page?t=play&id=102"));
    }

    @Test
    public void myWorksListsTheFinishedWorks() {
        login("13700030003");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=1");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=3");
        reply("c=CourseWork&a=UpdateUserUnitSectionStatus&section_id=301");
        reply("c=CourseWork&a=HandleUserUnlockDaily&type=2&section_id=302");
        reply("c=CourseWork&a=UpdateUserUnitSectionStatus&section_id=302");
        MainActivity main = startMain();
        main.selectTab(3);
        await(() -> texts(screen(main)).contains("我的积分"));
        click(main.findViewById(R.id.work_view));
        MyWorkActivity works = next(main);
        View screen = screen(works);
        await(() -> texts(screen).contains("人教版英语"));
        // Work 1 was added but none of its sections was finished, so it must not appear among the
        // finished works.
        assertFalse(texts(screen).contains("人教版语文"));

        click(row(screen.findViewById(R.id.recycler_view), "人教版英语"));
        started(works, WorkDetailsActivity.class);
    }
}
