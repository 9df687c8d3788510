/*
 * Robolectric tests of the main screen. They cover tab order and switching; the home page's
 * banners, work types and work list with refresh and paging; reload views after failed loads; and
 * that cancelled home loaders report nothing. Most tests start MainActivity against the server
 * named by the norrorix.server property and wait on texts visible on screen. One test points that
 * property at an unreachable address, and another scripts a reply with answer.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norrorix.work.store.a.work.WorkDetailsActivity;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.fragment.HomepagerFragment;
import com.norrorix.work.store.fragment.LessonFragment;
import com.norrorix.work.store.fragment.MineFragment;
import com.norrorix.work.store.fragment.StudyFragment;
import com.norrorix.work.store.thread.home.HomeBannerLoader;
import com.norrorix.work.store.thread.home.LessonTypeLoader;
import com.norrorix.work.store.thread.home.WorkTypeLoader;
import com.norrorix.work.store.utils.callback.PositionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StoreTestBase {
    @Test
    public void mainShowsFourTabsThatSwitch() {
        MainActivity main = startMain();
        View screen = screen(main);
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getClass());
        }
        // The first four fragments follow tab order: home, lesson, study, mine; page indexes in
        // the other tests follow this order.
        assertEquals(Arrays.asList(HomepagerFragment.class, LessonFragment.class, StudyFragment.class, MineFragment.class), pages.subList(0, 4));
        ViewPager pager = screen.findViewById(R.id.main_pager);
        // Ordered so that clicking tabs[i] shows page (i + 1) % 4: lesson 1, study 2, mine 3, then
        // home 0, ending where it began.
        int[] tabs = {R.id.lesson_tab_text, R.id.study_tab_text, R.id.mine_tab_text, R.id.home_tab_text};
        for (int i = 0; i < 4; i++) {
            click(screen.findViewById(tabs[i]));
            int shown = (i + 1) % 4;
            assertEquals(shown, pager.getCurrentItem());
            for (int p = 0; p < 4; p++) {
                // Only the selected page has a visible area; the other three report no visible
                // rect.
                assertEquals(p == shown, page(main, p).getGlobalVisibleRect(new Rect()));
            }
        }
    }

    @Test
    public void homeShowsBannersTypesAndWorksOfTheChosenTypeWithPagingAndOpensAWork() {
        MainActivity main = startMain();
        View screen = screen(main);
        await(() -> texts(screen).contains("人教版语文"));
        // Three banner pages.
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The three work types come first, then each work's name and grade.
        assertEquals(Arrays.asList("语文", "数学", "英语", "人教版语文", "三年级上册", "人教版语文", "四年级上册"),
                texts(screen).subList(0, 7));

        clickText(screen, "数学");
        await(() -> texts(screen).contains("北师大版数学"));
        // Choosing 数学 replaces the list instead of adding to it.
        assertFalse(texts(screen).contains("人教版语文"));

        View refresh = screen.findViewById(R.id.refresh_layout);
        // A downward drag of 400 triggers a refresh, which must not duplicate the work already
        // shown.
        List<String> shown = drag(refresh, 400);
        await(() -> shown.contains("刷新完成"));
        assertEquals(1, count(screen, "北师大版数学"));
        // the first page is only partly filled: load-more asks for page 2, which is empty
        List<String> loaded = drag(refresh, -400);
        await(() -> loaded.contains("加载完成"));
        // The empty second page surfaces as this toast, and the list keeps its single work.
        assertEquals("jsonWorkData data is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(screen, "北师大版数学"));

        clickText(screen, "北师大版数学");
        WorkInfo work = (WorkInfo) started(main, WorkDetailsActivity.class).getSerializableExtra("mWorkInfo");
        // The tapped work reaches WorkDetailsActivity as the mWorkInfo extra with id 2.
        assertEquals(2, work.mWorkId);
    }

    @Test
    public void failedLoadsShowReloadViewsThatLoadAgain() {
        // Saved so the finally block can restore the real server for the rest of the test, even if
        // the wait fails.
        String address = System.getProperty("norrorix.server");
        MainActivity main;
        try {
            System.setProperty("norrorix.server", "http://127.0.0.1:1"); // nothing listens there
            main = startMain();
            main.selectTab(1); // the lesson page loads when first shown
            // Home loads at start and the lesson page when first shown; both must end on their
            // reload views.
            await(() -> page(main, 0).findViewById(R.id.reload_view).getVisibility() == View.VISIBLE
                    && page(main, 1).findViewById(R.id.reload_view).isShown());
        } finally {
            System.setProperty("norrorix.server", address);
        }
        // The connection error appears as a toast that names the exception.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        View screen = screen(main);
        // With the property restored, each reload view fetches again and fills its page.
        click(page(main, 1).findViewById(R.id.reload_view));
        await(() -> texts(screen).contains("图形化编程入门"));
        main.selectTab(0);
        click(page(main, 0).findViewById(R.id.reload_view));
        await(() -> texts(screen).contains("人教版语文"));
    }

    @Test
    public void reloadAfterAFailedWorksLoadLoadsAgain() throws Exception {
        answer("CourseWork/QueryCourseWork", null); // banners and types come, the works fail
        MainActivity main = startMain();
        View home = page(main, 0);
        await(() -> home.findViewById(R.id.reload_view).getVisibility() == View.VISIBLE);
        // Stops the scripted answer so the reload reaches the server and succeeds.
        stopAnswers();
        click(home.findViewById(R.id.reload_view));
        await(() -> texts(home).contains("人教版语文"));
    }

    @Test
    public void cancelledBannerAndTypeLoadsReportNothing() {
        // A bare Activity hosts the loaders, so no screen consumes their results.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] reported = {0};
        // Counts every report from the three loaders that are cancelled below.
        PositionCallback count = (what, position) -> reported[0]++;
        HomeBannerLoader banners = new HomeBannerLoader(host, count, 1);
        banners.loadBanners(new ArrayList<>());
        // Each load is cancelled right after it starts, and the count must stay 0.
        banners.onCancel(null);
        WorkTypeLoader workTypes = new WorkTypeLoader(host, count, 0);
        workTypes.loadWorkTypes(new ArrayList<>());
        workTypes.onCancel(null);
        LessonTypeLoader lessonTypes = new LessonTypeLoader(host, count, 3, LessonTypeLoader.MAIN_LIST_KEY);
        lessonTypes.loadLessonTypes(new ArrayList<>());
        lessonTypes.onCancel(null);
        boolean[] done = {false};
        // An uncancelled load whose report marks the point by which the cancelled ones would have
        // had time to answer.
        new WorkTypeLoader(host, (what, position) -> done[0] = true, 0).loadWorkTypes(new ArrayList<>());
        await(() -> done[0]);
        assertEquals(0, reported[0]);
    }
}
