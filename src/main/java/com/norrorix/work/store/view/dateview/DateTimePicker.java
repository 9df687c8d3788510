/*
 * A dialog of five number pickers for choosing a date and time between a start and an end, both
 * given as yyyy-MM-dd HH:mm strings. The constructor parses the bounds and takes the year range
 * from them; setSelectedDate places the pickers on a clamped date and shows the dialog. Year and
 * month changes set the day picker's maximum to that month's length. On confirm the chosen values
 * are clamped to the bounds again and passed to the listener, with the time part dropped after
 * setShowTime(false).
 */
package com.norrorix.work.store.view.dateview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.norrorix.work.store.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择（"yyyy-MM-dd HH:mm"），限制在起止时间之内；setSelectedDate 显示对话框
 */
public class DateTimePicker extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface OnDateTimeSelectedListener {
        void onDateTimeSelected(String dateTime);
    }

    /**
     * The same pattern parses the bounds and formats the result, so the listener gets this layout
     * or its first 10 characters.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private OnDateTimeSelectedListener listener;
    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate = Calendar.getInstance();
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;
    private boolean showTime = true;

    public DateTimePicker(Context context, OnDateTimeSelectedListener listener, String start, String end) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_time_picker);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listener = listener;
        // start and end must parse: parse gives null on failure and Calendar.setTime throws on
        // null.
        startDate.setTime(parse(start));
        endDate.setTime(parse(end));
        // Only the year range follows the bounds; the other pickers cover their full ranges, and
        // limit pulls a chosen value back inside afterwards.
        yearPicker = initPicker(R.id.year_picker, startDate.get(Calendar.YEAR), endDate.get(Calendar.YEAR));
        monthPicker = initPicker(R.id.month_picker, 1, 12);
        // 31 is a starting ceiling; onValueChange lowers it to the actual month length.
        dayPicker = initPicker(R.id.day_picker, 1, 31);
        hourPicker = initPicker(R.id.hour_picker, 0, 23);
        minutePicker = initPicker(R.id.minute_picker, 0, 59);
        // Only year and month listen, as only they change how many days the month has.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        findViewById(R.id.sure_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    private NumberPicker initPicker(int id, int min, int max) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    private Date parse(String date) {
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private Calendar limit(Calendar c) {
        // Returns the bound calendar itself, not a copy, when c lies outside; callers only read
        // from it. With start 2020-01-01 00:00, a pick of 2019-06-01 yields the start.
        return c.before(startDate) ? startDate : c.after(endDate) ? endDate : c;
    }

    public void setCyclic(boolean cyclic) {
        // Wrapping lets a wheel roll from its maximum straight back to its minimum.
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
        hourPicker.setWrapSelectorWheel(cyclic);
        minutePicker.setWrapSelectorWheel(cyclic);
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
        // The flag also makes onClick use 00:00 for the time and return only the date.
        findViewById(R.id.time_view).setVisibility(showTime ? View.VISIBLE : View.GONE);
    }

    /**
     * 选中 date（无法解析时用 defaultDate）并显示
     */
    public void setSelectedDate(String date, String defaultDate) {
        Date selected = parse(date);
        Calendar c = Calendar.getInstance();
        // If date and defaultDate both fail to parse, setTime receives null and throws.
        c.setTime(selected != null ? selected : parse(defaultDate));
        // Clamped before reading fields, so the pickers start inside the bounds.
        c = limit(c);
        yearPicker.setValue(c.get(Calendar.YEAR));
        monthPicker.setValue(c.get(Calendar.MONTH) + 1);
        // The day maximum is updated before the day is set; otherwise NumberPicker would cap a
        // 31st at the previous month's length.
        onValueChange(monthPicker, 0, 0);
        dayPicker.setValue(c.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(c.get(Calendar.MINUTE));
        show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // 年、月变化时更新当月天数
        Calendar c = Calendar.getInstance();
        // Day 1 keeps the calendar in the chosen month, since the old day could overflow into the
        // next one. February 2024 gives 29 and February 2023 gives 28; setMaxValue lowers a
        // current day of 31 to that maximum.
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure_btn) {
            Calendar c = Calendar.getInstance();
            // clear zeroes seconds and milliseconds, so the clamp compares whole minutes.
            c.clear();
            c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(),
                    showTime ? hourPicker.getValue() : 0, showTime ? minutePicker.getValue() : 0);
            String dateTime = format.format(limit(c).getTime());
            // substring(0, 10) keeps just the yyyy-MM-dd part of the formatted value.
            listener.onDateTimeSelected(showTime ? dateTime : dateTime.substring(0, 10));
        }
        // Both buttons close the dialog; only the sure button reports a value.
        dismiss();
    }
}
