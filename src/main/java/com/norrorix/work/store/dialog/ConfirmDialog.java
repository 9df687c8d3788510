/*
 * Shows a confirm dialog with a custom layout as soon as it is built, then lets callers fill in
 * its message and its two buttons.
 */
package com.norrorix.work.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.work.store.R;

/**
 * 确认对话框，创建即显示（同 NameEditDialog）
 */
public class ConfirmDialog extends AlertDialog {

    private TextView messageText;
    private TextView sureBtn;
    private TextView cancelBtn;

    public ConfirmDialog(Context context) {
        super(context);

        // show() runs first so the AlertDialog has already built its own window content, which
        // setContentView then replaces with the custom layout that the lookups below depend on.
        show();
        Window window = getWindow();
        window.setContentView(R.layout.dialog_confirm);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageText = (TextView) window.findViewById(R.id.message_text);
        sureBtn = (TextView) window.findViewById(R.id.sure_btn);
        cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Overrides AlertDialog's message handling so the text lands in the custom layout's view.
        messageText.setText(message);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        sureBtn.setText(textId);
        // The listener is set on the view itself, so a click does not close the dialog unless the
        // listener dismisses it.
        sureBtn.setOnClickListener(listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        cancelBtn.setText(textId);
        cancelBtn.setOnClickListener(listener);
    }
}
