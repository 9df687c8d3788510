package com.norrorix.work.store;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norrorix.work.store.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends StoreTestBase {
    @Test
    public void mineTabShowsTheLoggedInUser() {
        login("13900000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(3);
        View screen = activity.getWindow().getDecorView();
        await(() -> texts(screen).contains("用户0001"));
        assertTrue(texts(screen).contains("我的积分"));
    }
}
