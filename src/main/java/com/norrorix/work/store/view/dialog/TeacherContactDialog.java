/*
 * Builds a title-less dialog that shows a teacher's name, WeChat id and phone from TeacherInfo,
 * each behind a fixed label, and routes both of its buttons to the Context, which must therefore
 * implement View.OnClickListener.
 */
package com.norrorix.work.store.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.TeacherInfo;

/**
 * 老师联系方式；按钮 menu_cancel_btn / phone_btn 交给宿主 Activity 的点击处理
 */
public class TeacherContactDialog extends Dialog {

    public TeacherContactDialog(Context context, TeacherInfo teacherInfo) {
        super(context);
        // Must come before setContentView, because a window feature can no longer be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_teacher_contact);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.name_text)).setText("老师：" + teacherInfo.mTeacherName);
        ((TextView) findViewById(R.id.wx_text)).setText("微信：" + teacherInfo.mWeChat);
        ((TextView) findViewById(R.id.phone_text)).setText("电话：" + teacherInfo.mPhone);
        // The host's onClick receives both buttons and tells them apart by view id; nothing here
        // dismisses the dialog.
        findViewById(R.id.phone_btn).setOnClickListener((View.OnClickListener) context);
        findViewById(R.id.menu_cancel_btn).setOnClickListener((View.OnClickListener) context);
    }
}
