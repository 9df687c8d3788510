/*
 * Drives the lesson details screen end to end under Robolectric against the base class's local
 * server. The Lessons tab is opened, a lesson row tapped, and the started LessonDetailsActivity is
 * checked for its classes, teacher, introductions and the hot list of the same school. Share taps
 * open a popup, which is found as the application's latest popup window. The demo button is
 * checked through the ACTION_VIEW intent it starts. Other tests cover recreation after a turn, a
 * lesson with no teacher, a lesson the server lacks, and WebUrlActivity loading a page and handing
 * downloads to a viewer.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.norrorix.work.store.a.lesson.LessonDetailsActivity;
import com.norrorix.work.store.a.user.WebUrlActivity;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.bean.LessonInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonDetailsTest extends StoreTestBase {
    @Test
    public void detailsShowClassesTeacherIntroductionsHotLessonsShareAndDemo() {
        MainActivity main = startMain();
        main.selectTab(1);
        // Lessons arrive asynchronously, so the row is waited for before it is clicked; clicking
        // earlier would find no such text.
        await(() -> texts(page(main, 1)).contains("图形化编程入门"));
        clickText(page(main, 1), "图形化编程入门");
        // next takes the activity that main has just started, so it must follow the click that
        // starts it.
        LessonDetailsActivity details = next(main);
        View screen = screen(details);
        await(() -> texts(screen).contains("Python 少儿进阶"));
        assertTrue(texts(screen).containsAll(Arrays.asList("已开设2个班级", "王老师", "一对一_试听班", "小班_周末班",
                "擅长用游戏带孩子理解编程。", "用积木块搭出自己的小游戏，培养逻辑思维。", "儿童创意绘画", "Python 少儿进阶", "观看示范课")));
        // hot lessons: the other lessons of the same school, without this one
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_hot)).getAdapter().getItemCount());

        click(screen.findViewById(R.id.share_view));
        // A null previous lets any popup count, since none has been shown yet in this test.
        PopupWindow share = awaitPopup(null);
        click(share.getContentView().findViewById(R.id.qq_share_text));
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.share_view));
        // The toast is reset after the popup reopens, so the wait below sees only the WeChat
        // answer and not the earlier QQ one.
        ShadowToast.reset();
        // Passing the first popup makes the helper wait for a different window, so the used one is
        // not clicked again.
        click(awaitPopup(share).getContentView().findViewById(R.id.wechat_share_text));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享失败！", ShadowToast.getTextOfLatestToast()); // no WeChat on this device

        click(screen.findViewById(R.id.demo_view));
        // getNextStartedActivity takes the intent off the queue, so each started activity is read
        // only once.
        Intent demo = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, demo.getAction());
        // The demo link ends with id 1, the id of the lesson that was tapped.
        assertTrue(demo.getDataString().endsWith("/page?t=lesson&id=1"));
    }

    @Test
    public void detailsComeBackWhenThePhoneTurnsAndShowWithoutATeacher() throws Exception {
        MainActivity main = startMain();
        main.selectTab(1);
        await(() -> texts(page(main, 1)).contains("图形化编程入门"));
        clickText(page(main, 1), "图形化编程入门");
        LessonDetailsActivity loaded = next(main);
        await(() -> texts(screen(loaded)).contains("王老师"));
        // turn rebuilds the activity, and the wait shows that the new instance gets the classes
        // and teacher again.
        View turned = screen(turn(loaded));
        await(() -> texts(turned).containsAll(Arrays.asList("已开设2个班级", "王老师", "一对一_试听班", "儿童创意绘画")));

        // The server is made to answer the teacher query with an empty list, so a lesson that
        // holds no teacher of its own shows none.
        answer("Teacher/QueryLessonTeacher", "{\"success\":true,\"code\":200,\"imgprefix\":\"\",\"list\":[]}");
        LessonInfo fresh = new LessonInfo(); // the list's own lesson already holds the first teacher
        fresh.mLessonId = 1;
        fresh.mSchoolId = 1;
        LessonDetailsActivity.start(main, fresh);
        View alone = screen(next(main));
        await(() -> texts(alone).containsAll(Arrays.asList("已开设2个班级", "一对一_试听班")));
        // With an empty teacher list the classes still show, but no teacher name does.
        assertFalse(texts(alone).contains("王老师"));
    }

    @Test
    public void shareOfALessonTheServerNoLongerHasShowsTheServersMessage() {
        // A plain Activity serves as host, so no tab or list is involved; lesson 99 goes straight
        // to start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LessonInfo gone = new LessonInfo();
        gone.mLessonId = 99;
        gone.mSchoolId = 1;
        LessonDetailsActivity.start(host, gone);
        LessonDetailsActivity details = next(host);
        click(details.findViewById(R.id.share_view));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the message the server returns for the unknown lesson id.
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webUrlActivityShowsTheTitleAndLoadsThePage() {
        // The url points at the test server's port, so the page load stays inside the test.
        String url = "http://127.0.0.1:" + server.port() + "/page?t=lesson&id=3";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebUrlActivity.start(host, R.string.jm_play_activity_str, url);
        WebUrlActivity web = next(host);
        assertTrue(texts(screen(web)).contains(web.getString(R.string.jm_play_activity_str)));
        // The last loaded url equals the one given, so the activity loads exactly what start was
        // passed.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.about_webView)).getLastLoadedUrl());
        // a download the page starts goes to the app that views it, over https as over http
        shadowOf((WebView) web.findViewById(R.id.about_webView)).getDownloadListener()
                .onDownloadStart("https://127.0.0.1/store.apk", "", "", "application/vnd.android.package-archive", 22);
        // The arguments after the url are user agent, content disposition, mime type and length,
        // in the order DownloadListener takes them.
        assertEquals("https://127.0.0.1/store.apk", shadowOf(web).getNextStartedActivity().getDataString());
        click(web.findViewById(R.id.back_view));
        // The back view finishes the web screen.
        assertTrue(web.isFinishing());
    }

    /**
     * Waits until the application's latest popup is a different object from previous, then checks
     * that it is showing. Comparing by identity tells a second popup of the same kind apart from
     * the first.
     */
    private static PopupWindow awaitPopup(PopupWindow previous) {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != previous);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }
}
