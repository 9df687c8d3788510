/*
 * Checks the Lessons tab of MainActivity against the test server. The lesson list is filtered by
 * the type tabs, and a tapped row starts LessonDetailsActivity with the lesson as a serializable
 * extra. Search goes through UserSearchActivity. The tabs must survive recreation, a reload after
 * a failed load, and a detach and attach of the page's fragment without being doubled. A further
 * test follows pull-to-refresh and load-more and the server's showprice flag. It then binds single
 * rows of LessonAdapter and HomeLessonAdapter to check how missing prices are shown.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrorix.work.store.a.lesson.LessonDetailsActivity;
import com.norrorix.work.store.a.user.UserSearchActivity;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.adapter.home.HomeLessonAdapter;
import com.norrorix.work.store.adapter.home.LessonAdapter;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.utils.AppConfig;
import com.norrorix.work.store.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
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
public class LessonTest extends StoreTestBase {
    @Test
    public void lessonTabShowsLessonsByTypeOpensDetailsAndSearches() {
        // The controller is kept so the same activity can be recreated later, as after a turn.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.selectTab(1);
        View lessons = page(main, 1);
        await(() -> texts(lessons).contains("Python 少儿进阶"));
        assertTrue(texts(lessons).containsAll(Arrays.asList("全部", "少儿编程", "美术", "音乐",
                "图形化编程入门", "儿童创意绘画", "钢琴启蒙")));

        TabLayout tabs = lessons.findViewById(R.id.tab_view);
        // The strip's first child holds the tab views, so index 2 is the third tab, after 全部 and
        // 少儿编程.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(2)); // 美术, the first tab the user taps
        // Filtering is asynchronous: the wait ends once the programming lesson has left the list.
        await(() -> !texts(lessons).contains("图形化编程入门"));
        assertTrue(texts(lessons).contains("儿童创意绘画"));
        assertFalse(texts(lessons).contains("钢琴启蒙"));
        clickText(lessons, "儿童创意绘画");
        // started checks that a LessonDetailsActivity was launched; the lesson travels in the
        // mLessonInfo extra.
        LessonInfo lesson = (LessonInfo) started(main, LessonDetailsActivity.class).getSerializableExtra("mLessonInfo");
        assertEquals(2, lesson.mLessonId);

        click(lessons.findViewById(R.id.search_view));
        UserSearchActivity search = next(main);
        View screen = screen(search);
        EditText keyword = screen.findViewById(R.id.search_edit);
        keyword.setText("数学");
        // A keyword with no match is searched first, so the hint must hide again once a match
        // comes back.
        click(screen.findViewById(R.id.search_text));
        await(() -> screen.findViewById(R.id.hint_text).isShown()); // no lesson matches
        keyword.setText("钢琴");
        click(screen.findViewById(R.id.search_text));
        await(() -> texts(screen).contains("钢琴启蒙"));
        assertFalse(screen.findViewById(R.id.hint_text).isShown());
        assertFalse(texts(screen).contains("儿童创意绘画"));
        clickText(screen, "钢琴启蒙");
        lesson = (LessonInfo) started(search, LessonDetailsActivity.class).getSerializableExtra("mLessonInfo");
        // The lesson from the search result carries id 3, just as the row from the list carried id
        // 2.
        assertEquals(3, lesson.mLessonId);

        // the phone turns: the type tabs come back and a tap on one still filters
        View turned = page(controller.recreate().get(), 1);
        TabLayout restored = turned.findViewById(R.id.tab_view);
        // Four tabs after recreation means the types come back once, not added on top of restored
        // ones.
        assertEquals(4, restored.getTabCount());
        // Index 3 is the fourth tab; the wait proves the restored tabs still filter.
        click(((ViewGroup) restored.getChildAt(0)).getChildAt(3)); // 音乐
        await(() -> texts(turned).contains("钢琴启蒙") && !texts(turned).contains("儿童创意绘画"));
    }

    @Test
    public void reloadAfterAFailedLoadAndANewPageViewKeepOneSetOfTabs() throws Exception {
        answer("Lesson/QueryLessonCanOrder", null); // the types come, the lessons fail
        MainActivity main = startMain();
        main.selectTab(1);
        View lessons = page(main, 1);
        // The reload view shows only after the lesson load has failed.
        await(() -> lessons.findViewById(R.id.reload_view).isShown());
        // From here the server answers normally, so the reload succeeds.
        stopAnswers();
        click(lessons.findViewById(R.id.reload_view));
        await(() -> texts(lessons).contains("钢琴启蒙"));
        TabLayout tabs = lessons.findViewById(R.id.tab_view);
        // Four tabs, not eight: reloading must not add the types a second time.
        assertEquals(4, tabs.getTabCount());

        // the page's view is made again from the lessons it holds, as a pager may do
        FragmentManager manager = main.getSupportFragmentManager();
        // The fragment at index 1 is the lessons page, the same one page(main, 1) shows.
        Fragment page = manager.getFragments().get(1);
        // Detach and attach with commitNow rebuild the page's view at once from the lessons the
        // fragment holds.
        manager.beginTransaction().detach(page).commitNow();
        manager.beginTransaction().attach(page).commitNow();
        await(() -> texts(page.getView()).contains("钢琴启蒙"));
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void lessonGridRefreshesPagesAndFollowsTheServersShowPrice() throws Exception {
        // The flag is cleared before start, so the assertion below proves the type loaders set it
        // from the server.
        AppConfig.showPrice = false;
        MainActivity main = startMain();
        main.selectTab(1);
        View lessons = page(main, 1);
        await(() -> texts(lessons).contains("Python 少儿进阶"));
        assertTrue(AppConfig.showPrice); // the type loaders took the server's showprice 1
        assertTrue(texts(lessons).containsAll(Arrays.asList("100", "80", "150", "120")));
        // Cleared again, so the refreshed rows are bound with prices hidden and all 4 lessons show
        // 免费.
        AppConfig.showPrice = false;
        // drag collects the texts shown during the gesture; 400 pulls down to refresh, and -400
        // below pulls up to load more.
        List<String> shown = drag(lessons.findViewById(R.id.refresh_layout), 400);
        await(() -> shown.contains("刷新完成"));
        assertEquals(4, count(lessons, "免费"));
        // One 钢琴启蒙 after a refresh means refreshing replaces the rows rather than appending them.
        assertEquals(1, count(lessons, "钢琴启蒙"));
        List<String> loaded = drag(lessons.findViewById(R.id.refresh_layout), -400); // 4 lessons: page 2 is asked for, and is empty
        await(() -> loaded.contains("加载完成"));
        // An empty second page shows this toast, and the count below staying at 1 shows nothing
        // was added.
        assertEquals("jsonLessonData data is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(lessons, "钢琴启蒙"));

        // a row with only id and name: no prices means free, in both lesson adapters
        AppConfig.showPrice = true;
        ArrayList<LessonInfo> rows = new ArrayList<>();
        // A row with only id and lessonname yields one LessonInfo whose prices and view count keep
        // their defaults.
        JsonParser.getInstance().parseLessons(main, new JSONArray("[{\"id\":9,\"lessonname\":\"新课\"}]"), rows, "", 0);
        View grid = bind(new LessonAdapter(main, rows));
        // With no view count the grid shows 0 participants, and with no price it shows 免费 even
        // though showPrice is true.
        assertEquals("0人参与", text(grid, R.id.viewcount_text));
        assertEquals("免费", text(grid, R.id.price_text));
        View hot = bind(new HomeLessonAdapter(main, rows));
        // The hot-lesson row shows its free label and hides the price field.
        assertEquals(View.VISIBLE, hot.findViewById(R.id.freeprice_text).getVisibility());
        assertEquals(View.GONE, hot.findViewById(R.id.price_text).getVisibility());
    }

    /**
     * Creates and binds the first row of an adapter without any RecyclerView, using a bare
     * FrameLayout as parent and view type 0.
     */
    private static View bind(RecyclerView.Adapter adapter) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    /**
     * Reads the text of the TextView with that id inside a bound row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
