/*
 * Hosts the four main tabs in a ViewPager and keeps the tab labels in step with the page. Tab
 * clicks and swipes both go through selectTab, which moves the pager and recolors the labels. The
 * first two pages are fixed. The study and mine pages are rebuilt whenever refreshLoginState
 * increments loginVersion: getItemId then gives them new ids and getItemPosition reports
 * POSITION_NONE, so the pager drops the old fragments and asks getItem for new ones. A static
 * instance lets other screens call showPage and refreshLoginState.
 */
package com.norrorix.work.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.fragment.HomepagerFragment;
import com.norrorix.work.store.fragment.LessonFragment;
import com.norrorix.work.store.fragment.MineFragment;
import com.norrorix.work.store.fragment.StudyFragment;

//主界面：首页、课程、学习、我的四个分页
public class MainActivity extends AppCompatActivity {

    private static MainActivity instance;

    private ViewPager mainPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Labels in page order: index i matches pager position i.
     */
    private TextView[] tabTexts;

    //登录状态变化的次数，学习、我的分页的id随之改变，换成新的Fragment
    private int loginVersion;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        mainPager = (ViewPager) findViewById(R.id.main_pager);
        tabTexts = new TextView[]{findViewById(R.id.home_tab_text), findViewById(R.id.lesson_tab_text),
                findViewById(R.id.study_tab_text), findViewById(R.id.mine_tab_text)};
        for (int i = 0; i < tabTexts.length; i++) {
            // Copy of i, because the lambda can only capture effectively final locals.
            final int index = i;
            tabTexts[i].setOnClickListener(v -> selectTab(index));
        }

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new HomepagerFragment();
                    case 1:
                        return new LessonFragment();
                    case 2:
                        return new StudyFragment();
                    default:
                        return new MineFragment();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public long getItemId(int position) {
                // With loginVersion 2, page 2 gets id 10 and page 3 gets id 11, so
                // FragmentPagerAdapter finds no fragment tagged with those ids and calls getItem.
                // Pages 0 and 1 keep ids 0 and 1. The factor 4 equals getCount, so ids from
                // different versions never collide.
                return position < 2 ? position : position + 4 * loginVersion;
            }

            @Override
            public int getItemPosition(Object object) {
                // Without POSITION_NONE, notifyDataSetChanged would keep the old study and mine
                // fragments attached.
                return object instanceof StudyFragment || object instanceof MineFragment ? POSITION_NONE : POSITION_UNCHANGED;
            }
        };
        // With four pages, a limit of 3 keeps every other page loaded, so switching tabs does not
        // recreate them.
        mainPager.setOffscreenPageLimit(3);
        mainPager.setAdapter(pagerAdapter);
        mainPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Colors the labels for the start page; the pager itself already begins at position 0.
        selectTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so a late destroy of an older instance
        // cannot wipe out a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    public void selectTab(int index) {
        mainPager.setCurrentItem(index, false);
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.color_tv_blue : R.color.color_tv_666));
        }
    }

    //从其它界面回到主界面并显示指定分页
    public void showPage(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP closes the screens above an existing MainActivity and
        // reuses it instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        // The intent carries no tab index, so the tab is switched directly on this instance.
        selectTab(index);
    }

    //登录状态改变（如退出登录）：学习、我的分页换成新的Fragment，重新读取登录状态
    public void refreshLoginState() {
        // Must change before notifyDataSetChanged, which reads getItemId and getItemPosition.
        loginVersion++;
        pagerAdapter.notifyDataSetChanged();
    }
}
