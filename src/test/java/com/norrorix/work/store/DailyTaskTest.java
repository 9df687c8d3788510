/*
 * Robolectric tests of the daily-task and wealth screens that open from the Mine tab. Each test
 * logs in with its own phone number and may first set up server state with reply calls. It then
 * opens the screen through fromMine and checks row texts, toasts and the points the server
 * reports.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.work.store.a.user.UserDaliyTaskActivity;
import com.norrorix.work.store.a.user.UserWealthActivity;
import com.norrorix.work.store.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DailyTaskTest extends StoreTestBase {
    private MainActivity main;

    /** Opens a screen from the Mine tab by its row. */
    private <T extends android.app.Activity> T fromMine(int rowId) {
        // Kept in a field so a test can inspect the main pager after the opened screen finishes.
        main = startMain();
        // Index 3 is the Mine tab; its rows are present once 我的积分 is shown.
        main.selectTab(3);
        await(() -> texts(screen(main)).contains("我的积分"));
        click(main.findViewById(rowId));
        return next(main);
    }

    @Test
    public void tasksShareToQzoneAndMomentsAndStudyOne() {
        login("13700030031");
        UserDaliyTaskActivity tasks = fromMine(R.id.mission_view);
        View screen = screen(tasks);
        ViewGroup list = tasks.findViewById(R.id.recycler_view);
        await(() -> texts(screen).contains("分享到QQ空间"));
        // Rows read as name, reward and state; the study task starts out open.
        assertEquals("[学习一课, +5积分, 去完成]", texts(row(list, "学习一课")).toString());

        click(row(list, "分享到QQ空间"));
        // A successful Qzone share shows 分享成功！, marks its row done, and leaves the server
        // reporting 30 points.
        await(() -> texts(screen).contains("已完成"));
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("[分享到QQ空间, +10积分, 已完成]", texts(row(list, "分享到QQ空间")).toString());
        assertTrue(reply("c=CourseWork&a=QueryUserWealth").contains("\"points\":30"));
        // no WeChat on this machine: the moments share fails and the task stays open
        click(row(list, "分享到朋友圈"));
        await(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));

        click(row(list, "学习一课"));
        // Tapping the study task turns the main pager to page 1 and finishes the task screen.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        assertTrue(tasks.isFinishing());
    }

    @Test
    public void aTaskDoneTodayDoesNothing() {
        login("13700030032");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=1"); // else the study tab toasts that it has none
        // Hands in task 3 beforehand, so the Qzone share row already reads 已完成 when the list
        // opens.
        reply("c=CourseWork&a=HandleUserTaskDaily&task_id=3&share_id=" + share("type=1"));
        UserDaliyTaskActivity tasks = fromMine(R.id.mission_view);
        ViewGroup list = tasks.findViewById(R.id.recycler_view);
        await(() -> texts(list).contains("分享到QQ空间"));
        assertEquals("[分享到QQ空间, +10积分, 已完成]", texts(row(list, "分享到QQ空间")).toString());
        click(row(list, "分享到QQ空间"));
        await(() -> true);
        // No toast at all shows that tapping a finished task did nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHandInReplyThatIsNoJsonShowsItsError() throws Exception {
        login("13700030034");
        // A non-JSON reply to the hand-in request makes the screen toast the text of the parse
        // exception.
        answer("CourseWork/HandleUserTaskDaily", "error");
        UserDaliyTaskActivity tasks = fromMine(R.id.mission_view);
        ViewGroup list = tasks.findViewById(R.id.recycler_view);
        await(() -> texts(list).contains("分享到QQ空间"));
        click(row(list, "分享到QQ空间"));
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("org.json.JSONException"));
    }

    @Test
    public void wealthShowsThePointsFromTheServer() {
        login("13700030033");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=1");
        // After this unlock the wealth screen must show 10 current, 10 spent and 20 earned points.
        reply("c=CourseWork&a=HandleUserUnlockDaily&type=2&section_id=103");
        UserWealthActivity wealth = fromMine(R.id.wealth_view);
        View screen = screen(wealth);
        await(() -> texts(screen).contains("20"));
        // The first two texts come before the three label and value pairs.
        assertEquals(List.of("当前积分", "10", "已消耗积分", "10", "累计获得积分", "20"), texts(screen).subList(2, 8));
        click(screen.findViewById(R.id.action_text));
        // action_text leads to the daily task list.
        started(wealth, UserDaliyTaskActivity.class);
    }
}
