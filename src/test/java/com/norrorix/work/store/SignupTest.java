/*
 * Tests signing up for a class from the lesson details screen. A free demo class is booked with a
 * start time and a length, and the success screen shows the teacher and places a call. A paid
 * class shows its prices, and cancelling payment starts nothing. Demo input checks, a time span
 * that passes midnight, and a second order of the same class are refused. The last tests call the
 * price, date and JSON helpers directly, and they bind one ClassSignupAdapter row.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.bean.ClassInfo;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.bean.SchoolInfo;
import com.norrorix.work.store.signup.adapter.ClassSignupAdapter;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.DateUtils;
import com.norrorix.work.store.utils.json.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends StoreTestBase {

    /** Lesson details of the lesson with that name, opened from the Lessons tab; its classes listed. */
    private static Activity openLesson(String lesson, String klass) {
        MainActivity main = startMain();
        main.selectTab(1);
        await(() -> texts(screen(main)).contains(lesson));
        clickText(screen(main), lesson);
        Activity details = next(main);
        // find returns null until the class row has been listed.
        await(() -> find(screen(details), klass) != null);
        return details;
    }

    /** Taps 报名 on the class row named klass and opens the confirm screen. */
    private static Activity confirm(Activity details, String klass) {
        // The loop climbs from the class name to the nearest ancestor holding a signup button,
        // that is the class row, and stops there.
        View row = find(screen(details), klass);
        while (row.findViewById(R.id.signup_text) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(R.id.signup_text));
        return next(details);
    }

    /** Picks the demo date and time in DateTimePicker: next year, hour:minute; answers the year. */
    private static int pickDemoTime(Activity confirm, int hour, int minute) {
        click(confirm.findViewById(R.id.audiodate_view));
        Dialog picker = ShadowDialog.getLatestDialog();
        // Next year is chosen so the picked time always lies in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.hour_picker)).setValue(hour);
        ((NumberPicker) picker.findViewById(R.id.minute_picker)).setValue(minute);
        click(picker.findViewById(R.id.sure_btn));
        return year;
    }

    private static void signupShows(Activity confirm, String toast) {
        click(confirm.findViewById(R.id.signup_text));
        // The wait ends only when this exact toast is the latest one.
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void freeDemoClassSignsUpAndShowsTheTeacher() {
        login("13900000201");
        Activity details = openLesson("图形化编程入门", "一对一_试听班");
        Activity confirm = confirm(details, "一对一_试听班");
        assertTrue(texts(screen(confirm)).containsAll(List.of("图形化编程入门", "试听班", "免费")));
        editIn(confirm, R.id.username_view, "小明");
        // 10:30 plus 45 minutes ends at 11:15, within one day, so the order goes through.
        int year = pickDemoTime(confirm, 10, 30);
        pick(confirm, R.id.audiotime_view, 1); // 45 minutes
        assertTrue(texts(screen(confirm)).contains("45分钟"));
        click(confirm.findViewById(R.id.signup_text));
        await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Activity success = next(confirm);
        List<String> shown = texts(screen(success));
        assertTrue(shown.toString(), shown.containsAll(List.of("图形化编程入门", "试听班", "免费", "用户0201")));
        // The start date line must begin with the year picked.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("开课日期：" + year)));

        Activity turned = turn(success); // the phone turns: the class and the teacher come back
        await(() -> texts(screen(turned)).containsAll(List.of("图形化编程入门", "试听班", "用户0201")));
        click(turned.findViewById(R.id.contact_view));
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(texts(contact.getWindow().getDecorView()).containsAll(List.of("老师：王老师", "电话：13900000001")));
        // The permission is granted before the tap, so the call intent is started at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(contact.findViewById(R.id.phone_btn));
        Intent call = shadowOf(turned).getNextStartedActivity();
        // The phone button dials the teacher's number shown in the dialog.
        assertEquals("tel:13900000001", call.getDataString());
        click(turned.findViewById(R.id.homepager_text));
        started(turned, MainActivity.class);
    }

    @Test
    public void paidClassShowsItsPricesAndTheUnpaidAnswer() {
        login("13900000202");
        Activity details = openLesson("图形化编程入门", "小班_周末班");
        // The row must show the class's date as five days from today.
        String date = LocalDate.now().plusDays(5).toString();
        // Two levels up from the class name is the row holding its date and prices.
        View row = (View) find(screen(details), "小班_周末班").getParent().getParent();
        assertTrue(texts(row).toString(), texts(row).containsAll(List.of(date + "   14:00", "90分钟", "¥900",
                "/共10课", "原价：¥1000", "限时优惠¥100")));
        Activity confirm = confirm(details, "小班_周末班");
        // The confirm screen shows the class price, the original price, the amount 900.0 and the
        // date with the start time.
        assertTrue(texts(screen(confirm)).containsAll(List.of("¥900", "¥1000", "900.0", date + "  14:00")));
        pick(confirm, R.id.chartime_view, 0);
        editIn(confirm, R.id.username_view, "小红");
        leaveAndReturn(confirm); // as to the notes page and back: the student's name stays
        assertEquals("小红", ((TextView) confirm.findViewById(R.id.username_text)).getText().toString());
        // Cancelling the payment shows this toast, and no activity is started.
        signupShows(confirm, "已取消支付");
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void demoSignupChecksItsInputsAndRefusesASecondOrder() {
        login("13900000203");
        Activity confirm = confirm(openLesson("图形化编程入门", "一对一_试听班"), "一对一_试听班");
        editIn(confirm, R.id.username_view, " ");
        // A name of one space is rejected as empty.
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        editIn(confirm, R.id.username_view, "小刚");
        click(confirm.findViewById(R.id.audiodate_view));
        ShadowDialog.getLatestDialog().cancel(); // closed without a choice
        signupShows(confirm, "请选择上课时间");
        // 23:30 is set, but no length has been chosen yet.
        pickDemoTime(confirm, 23, 30);
        signupShows(confirm, "请选择上课时长");
        pick(confirm, R.id.audiotime_view, 2); // 60 minutes: past midnight
        signupShows(confirm, "请缩短上课时长或将开课时间往前调整，确保上课时间段在一天之内");
        // 22:00 plus 60 minutes ends at 23:00, so this order is accepted.
        pickDemoTime(confirm, 22, 0);
        click(confirm.findViewById(R.id.signup_text));
        await(() -> shadowOf(confirm).getNextStartedActivity() != null);
        // Signing up again for the same class is refused.
        signupShows(confirm, "您已报名该班级");
    }

    @Test
    public void classPricesFallBackToUnitPricesAndNeverShowANegativeDiscount() {
        ClassInfo order = new ClassInfo(); // as JsonParser leaves a class without total and actual prices
        order.mUnitPrice = "80.00";
        order.mTotalNumber = 8;
        // formatPrice of NaN stands for the missing total.
        order.mTotalPrice = CommonUtils.formatPrice(Double.NaN);
        order.mActualPrice = "0.00";
        order.mStartDate = "2025-03-01";
        CommonUtils.computeOrderPrice(order);
        // 80.00 × 8 gives a total of 640, the actual price 0.00 falls back to 640 too, so the
        // discount is 0. The start date is shown unchanged.
        assertEquals("640 640 0 2025-03-01", order.mTotalPrice + " " + order.mActualPrice + " "
                + order.mDiscount + " " + order.mStartDateShow);
        ClassInfo demo = new ClassInfo(); // dearer than its listed total
        demo.mTotalPrice = "100";
        demo.mActualPrice = "120.5";
        CommonUtils.computeDemoPrice(demo);
        // An actual price of 120.5 above the total of 100 gives a discount of 0, not -20.5, and
        // the actual price is formatted with two decimals.
        assertEquals("100 120.50 0", demo.mTotalPrice + " " + demo.mActualPrice + " " + demo.mDiscount);
    }

    @Test
    public void aClassWithAShortStartDateIsListed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ClassInfo> rows = new ArrayList<>();
        // The start date has a one-digit month.
        JsonParser.getInstance().parseClasses(host, new JSONArray("[{\"id\":2,\"classname\":\"周末班\","
                + "\"startdate\":\"2025-3-01\",\"starttime\":\"14:00:00\",\"endtime\":\"15:30:00\",\"totalprice\":900}]"),
                rows, null, "", 0);
        assertEquals("2025-3-01", rows.get(0).mStartDate);
        ClassSignupAdapter adapter = new ClassSignupAdapter(host, rows, new LessonInfo(), new SchoolInfo());
        ClassSignupAdapter.ClassViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(row, 0);
        // The date shows as given, then three spaces, then the start time cut to hours and
        // minutes.
        assertEquals("2025-3-01   14:00", row.dateText.getText().toString());
    }

    @Test
    public void planEndDatesAndPictureDatesAreCalendarDays() {
        // 70 days after 30 January 2025: 1 day left in January, 28 in February and 31 in March
        // make 60, and 10 more is 10 April.
        assertEquals("2025-04-10", DateUtils.getEndDate("2025-01-30 00:00:00", 70));
        // A date without a time part gives an empty string.
        assertEquals("", DateUtils.getEndDate("2025-01-30", 7));
        Calendar day = Calendar.getInstance();
        day.set(2025, Calendar.MARCH, 1, 23, 59);
        Map<String, String> shown = DateUtils.getDateAndWeek(day.getTimeInMillis());
        // 1 March 2025 is a Saturday, and 23:59 stays on that day.
        assertEquals("2025-03-01 星期六", shown.get("date") + " " + shown.get("week"));
    }
}
