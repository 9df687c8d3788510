/*
 * Counts down the seconds on a text view while keeping the click view disabled on every tick, then
 * re-enables it with a retry label when the time runs out. Counting begins with CountDownTimer's
 * start().
 */
package com.norrorix.work.store.utils.timer;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.norrorix.work.store.R;

/**
 * Countdown on the "get SMS code" button; the button is disabled until it ends.
 */
public class SmsCountDownTimer extends CountDownTimer {

    private final TextView textView;
    private final View clickView;
    private final Context context;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval, TextView textView, View clickView,
                             Context context) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.clickView = clickView;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        clickView.setEnabled(false);
        // Seconds are truncated, so 59 500 ms left shows 59 and the last tick can show 0.
        textView.setText(context.getString(R.string.jm_sms_countdown_str, (int) (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        // Enables the view again; the button text becomes the retry label rather than the
        // countdown.
        clickView.setEnabled(true);
        textView.setText(R.string.jm_get_sms_again_str);
    }
}
