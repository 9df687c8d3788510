/*
 * Robolectric tests of WorkUnlockActivity, the screen that unlocks one section of a course work
 * either by a share, allowed once a day, or by spending points. Each test logs in its own user and
 * starts the work with a direct server request, then opens the screen through unlock(). Results
 * are read from toasts, from the screen closing itself, and from the unlock counts in the
 * QueryUserCourseWork reply.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.norrorix.work.store.a.work.WorkUnlockActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkUnlockTest extends StoreTestBase {
    /** The unlock screen of a section of a work, once it shows the user's points. */
    private static WorkUnlockActivity unlock(int workId, int sectionId, int points) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WorkUnlockActivity.start(from, work(workId), sectionId);
        WorkUnlockActivity unlock = next(from);
        await(() -> texts(screen(unlock)).contains("已有" + points + "积分"));
        return unlock;
    }

    @Test
    public void shareUnlocksTheSection() throws Exception {
        login("13700030021");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=1");
        // 103 is the first section of work 1 after its two free ones, and a new user is expected
        // to hold 20 points.
        WorkUnlockActivity unlock = unlock(1, 103, 20);
        assertTrue(texts(screen(unlock)).containsAll(List.of("分享解锁", "10积分")));
        click(unlock.findViewById(R.id.shared_text));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Only QQ Zone and Moments are offered here, unlike the four targets of the details
        // screen.
        assertEquals("[QQ空间, 朋友圈, 取消]", texts(share).toString());
        click(share.findViewById(R.id.qzone_share_text));
        await(unlock::isFinishing);
        assertEquals("解锁成功！", ShadowToast.getTextOfLatestToast());
        // 3 unlocked: the two free sections plus 103.
        assertTrue(reply("c=CourseWork&a=QueryUserCourseWork").contains("\"unlockcount\":3"));
    }

    @Test
    public void shareUnlocksOnceADayAndPointsMustSuffice() throws Exception {
        login("13700030022");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=1");
        reply("c=CourseWork&a=AddUserCourseWork&coursework_id=2");
        // Unlocks 103 by a share of work 1 before the screen opens, which uses up today's share
        // unlock while leaving the 20 points untouched.
        reply("c=CourseWork&a=HandleUserUnlockDaily&type=1&section_id=103&share_id=" + share("type=2&coursework_id=1"));
        WorkUnlockActivity unlock = unlock(1, 104, 20);
        View shared = unlock.findViewById(R.id.shared_text);
        // With today's share used, the share button reads as already shared and ignores clicks.
        assertTrue(texts(shared).contains("已分享"));
        assertFalse(shared.isClickable());

        reply("c=CourseWork&a=HandleUserUnlockDaily&type=2&section_id=104"); // 10 of the 20 points spent
        WorkUnlockActivity exact = unlock(1, 105, 10); // exactly the 10 points needed
        click(exact.findViewById(R.id.change_text));
        await(exact::isFinishing);
        assertEquals("解锁成功！", ShadowToast.getTextOfLatestToast());

        WorkUnlockActivity poor = unlock(2, 202, 0);
        click(poor.findViewById(R.id.change_text));
        // No await here: the refusal is expected as soon as the click is handled.
        assertEquals("积分不足！", ShadowToast.getTextOfLatestToast());
        // 5 for work 1: the two free sections plus 103, 104 and 105.
        assertTrue(reply("c=CourseWork&a=QueryUserCourseWork").contains("\"unlockcount\":5"));
    }
}
