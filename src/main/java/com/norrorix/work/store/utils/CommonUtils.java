/*
 * Static helpers shared across screens: toasts, paging, and login state kept in the
 * "norrorix_login" preferences plus the user database. It also holds the list of open screens used
 * to close them all on logout, click throttling, text checks and price formatting. The price
 * methods rewrite a ClassInfo's price strings in place from whatever text the server sent.
 */
package com.norrorix.work.store.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.bean.ClassInfo;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.db.UserDao;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

    private static final int PAGE_SIZE = 10;
    private static final long FAST_CLICK_MILLIS = 500;
    /**
     * The last click time starts one interval in the past, so the very first click is never
     * treated as fast.
     */
    private static long lastClickTime = -FAST_CLICK_MILLIS;
    // open BaseActivity screens (MainActivity is not one), added in BaseActivity.onCreate
    private static final List<Activity> activities = new ArrayList<>();

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    // parameters every request carries: the saved user id ("" when logged out)
    public static HashMap<String, String> getBaseParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getUserId(context));
        return params;
    }

    // next page (pages of 10, numbered from 1) after loadedCount items; a partly filled last page counts as loaded
    public static int getPageNo(int loadedCount) {
        // For example, 0 loaded gives page 1, 10 gives page 2, and 15 gives (24 / 10) + 1 = 3, so
        // the rest of page 2 is skipped.
        return (loadedCount + PAGE_SIZE - 1) / PAGE_SIZE + 1;
    }

    /**
     * Ends whichever of the two refresh-layout animations matches the request that just finished.
     */
    public static void finishLoad(RefreshLayout layout, boolean isLoadMore, boolean success) {
        if (isLoadMore) {
            layout.finishLoadMore(success);
        } else {
            layout.finishRefresh(success);
        }
    }

    // ---- login state

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("norrorix_login", Context.MODE_PRIVATE);
    }

    /**
     * Login is judged only by whether a non-blank user id is stored.
     */
    public static boolean isLogin(Context context) {
        return !isEmpty(getUserId(context));
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("userId", "");
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString("userId", userId).apply();
    }

    public static void saveUserName(Context context, String name) {
        prefs(context).edit().putString("userName", name).apply();
    }

    public static void saveUserInfo(Context context, UserInfo user) {
        // The id and name go to preferences, and the full profile goes to the database under the
        // same id.
        saveUserId(context, user.mUserId);
        saveUserName(context, user.mName);
        UserDao.getInstance(context).saveUser(user);
    }

    public static void addActivity(Activity activity) {
        // Called from BaseActivity.onCreate; removeActivity is called from onDestroy, which keeps
        // finished screens out of the list.
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    // forgets the login and closes every screen above the main one
    public static void logout(Activity activity) {
        // clear() drops userId and userName, so isLogin returns false from here on.
        prefs(activity).edit().clear().apply();
        // Loops over a copy so that removals from BaseActivity.onDestroy cannot change the list
        // being iterated.
        for (Activity open : new ArrayList<>(activities)) {
            open.finish();
        }
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().refreshLoginState();
        }
    }

    // ---- screens

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // true for a click within 500 ms of the last accepted one
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long passed = now - lastClickTime;
        // A negative interval is not treated as fast. For example, after a click accepted at 1000
        // ms, a click at 1300 is fast and leaves lastClickTime at 1000, so a click at 1600 is
        // accepted.
        if (passed >= 0 && passed < FAST_CLICK_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void playEnterAnimation(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    public static void finishWithAnimation(Activity activity) {
        activity.finish();
        // The transition is set right after finish so that it applies to this screen's exit.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    public static void dismissDialog(Dialog dialog) {
        // Null and already hidden dialogs are skipped, so this can be called on any path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void callPhone(Context context, String phone) {
        // ACTION_CALL dials directly and needs the CALL_PHONE permission, which BaseActivity
        // requests with REQUEST_CALL.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    // ---- texts

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty.
        return text == null || text.trim().isEmpty();
    }

    // mainland mobile number: 11 digits starting with 1
    public static boolean isPhoneNumber(String phone) {
        // matches requires the whole string to fit the pattern, so spaces or a "+86" prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    // 6 to 16 letters or digits
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    public static String formatFileSize(long size) {
        // For example, 1536 gives 1.5, printed as "1.50KB". The loop stops at GB, so 1 TB is shown
        // as "1024.00GB".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    // whole prices without decimals ("300", "0"), others with two; a missing price (NaN from optDouble) is 0
    public static String formatPrice(double price) {
        double value = Double.isNaN(price) ? 0 : price;
        // For example, 300.0 gives "300" and 12.5 gives "12.50".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    // ---- class prices: total (原价), actual (to pay) and discount (限时优惠 = total - actual)

    // a demo (试听) class: its listed prices are kept; the screens show it free
    public static void computeDemoPrice(ClassInfo info) {
        // Uses the same computation as a paid class, so the listed prices are filled in the same
        // way.
        computeOrderPrice(info);
    }

    // a paid class
    public static void computeOrderPrice(ClassInfo info) {
        double total = price(info.mTotalPrice);
        // With no usable total, the total is derived: a unit price of "50" times an mTotalNumber
        // of 6 gives 300.
        if (total <= 0) {
            total = price(info.mUnitPrice) * info.mTotalNumber;
        }
        double actual = price(info.mActualPrice);
        // A missing actual price means there is no discount.
        if (actual <= 0) {
            actual = total;
        }
        info.mTotalPrice = formatPrice(total);
        info.mActualPrice = formatPrice(actual);
        // For example, a total of 300 and an actual of 240 give a discount of "60"; an actual
        // above the total gives "0" instead of a negative value.
        info.mDiscount = formatPrice(Math.max(total - actual, 0));
        // the start dates offered for sign-up, joined by "、"
        info.mStartDateShow = info.mStartDate;
    }

    private static double price(String text) {
        try {
            // Text that does not parse as a number counts as 0, which the callers treat as a
            // missing price.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
