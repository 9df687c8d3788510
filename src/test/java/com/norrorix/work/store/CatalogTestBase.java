package com.norrorix.work.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.work.store.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Screen helpers for the home, lesson and lesson-detail tests. */
public abstract class CatalogTestBase extends StoreTestBase {

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list item (a RecyclerView's child) that shows exactly text. */
    protected static View item(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        View view = found.get(0);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The view of the main screen's page (0 home, 1 lessons, 2 study, 3 mine). */
    protected static View page(MainActivity main, int index) {
        return main.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** How often text is on screen. */
    protected static long count(View root, String text) {
        return texts(root).stream().filter(text::equals).count();
    }

    /**
     * A finger drag over a refresh layout: down (dy > 0, pull to refresh) or up (load more); answers
     * the texts its header and footer show from then on (they show a result only briefly).
     */
    protected static List<String> drag(View view, float dy) {
        List<String> shown = new ArrayList<>();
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
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // a finished refresh/load-more closes after 300 ms
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        return shown;
    }

    /** The activity the given one started, checked to be of class cls. */
    protected static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
