/*
 * Builds the main screen against the local server, waits for the catalogue to load, then prints
 * every visible text in screen order.
 */
package com.norrorix.work.store;

import android.view.View;

import com.norrorix.work.store.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Example start: the server replacement, then MainActivity; prints the texts of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StoreTestBase {
    @Test
    public void showHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // await idles the main looper until this title shows, failing after ten seconds.
        await(() -> texts(screen).contains("人教版语文"));
        for (String text : texts(screen)) {
            System.out.println(text);
        }
    }
}
