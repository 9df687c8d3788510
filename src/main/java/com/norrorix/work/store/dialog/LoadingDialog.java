/*
 * A title-less progress dialog whose message callers set from a string resource, before or while
 * it is showing.
 */
package com.norrorix.work.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.work.store.R;

/**
 * 加载中对话框：转圈 + 提示文字
 */
public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside do not close the dialog, but a back press still cancels it and reaches the
        // listener set through setCancelListener.
        setCanceledOnTouchOutside(false);
        messageText = (TextView) findViewById(R.id.message_text);
    }

    public void setMessageRes(int resId) {
        messageText.setText(resId);
    }

    public void setCancelListener(OnCancelListener listener) {
        setOnCancelListener(listener);
    }

    public void showWithMessage(int resId) {
        setMessageRes(resId);
        show();
    }
}
