/*
 * Shows a non-cancelable dialog with one text field prefilled with a given name. It hands the
 * entered text back through an IndexMessageCallback, together with the caller's target id. The
 * constructor shows the dialog first, and only then installs the custom layout and click
 * listeners, so the window already exists when its content is replaced. Confirming with text that
 * CommonUtils.isEmpty accepts as empty shows a toast and keeps the dialog open. Confirming with
 * text, or cancelling, hides the keyboard and dismisses.
 */
package com.norrorix.work.store.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.IndexMessageCallback;

public class NameEditDialog extends AlertDialog implements View.OnClickListener {

    private TextView sureBtn;
    private TextView cancelBtn;
    private EditText nameEdit;

    private String initialName = "";

    private Activity activity;
    /**
     * Passed back unchanged as the first argument of callback.onMessage, alongside the entered
     * text.
     */
    private int targetId;
    /**
     * String resource id used as the edit field's hint.
     */
    private int hintResId;

    /**
     * When true, dismiss() also hides the soft keyboard from the edit field's window; the
     * constructor always overwrites this default.
     */
    private boolean closeKeyboardOnDismiss = true;
    private IndexMessageCallback callback;

    public NameEditDialog(Activity activity, IndexMessageCallback callback, boolean closeKeyboard, String name, int targetId, int hintId) {
        super(activity);

        show();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // AlertDialog sets this flag when its own content has no text-editing view, and the flag
        // keeps the soft keyboard from appearing; clearing it lets the keyboard show for the edit
        // field installed later by setContentView.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.activity = activity;
        this.closeKeyboardOnDismiss = closeKeyboard;
        this.callback = callback;
        this.targetId = targetId;
        this.initialName = name;
        this.hintResId = hintId;
        initViews();
        bindListeners();
    }

    private void initViews() {
        Window window = this.getWindow();
        window.setContentView(R.layout.dialog_set_name);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sureBtn = (TextView) window.findViewById(R.id.sure_btn);
        cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        nameEdit = (EditText) window.findViewById(R.id.name_edit);
        nameEdit.setHint(hintResId);
        nameEdit.setText(initialName);
        // Puts the cursor after the last character; name must be non-null because its length is
        // read here.
        nameEdit.setSelection(initialName.length());
    }

    private void bindListeners() {
        sureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public void closeDialog() {
        CommonUtils.hideKeyboard(activity);
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Taps for which CommonUtils.isFastClick() reports true are dropped before either button
        // is handled.
        if (CommonUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.cancel_btn:
                closeDialog();
                break;
            case R.id.sure_btn:
                if (CommonUtils.isEmpty(nameEdit.getText().toString())) {
                    CommonUtils.showToast(activity, "不能为空");
                } else {
                    // The callback runs before the dialog closes and receives the text exactly as
                    // typed, without trimming.
                    callback.onMessage(targetId, nameEdit.getText().toString());
                    closeDialog();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on each start so the keyboard is requested as soon as the dialog window is
        // shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void dismiss() {
        // This hiding is separate from closeDialog's CommonUtils.hideKeyboard call, so a dismiss
        // triggered by any other path still closes the keyboard while the flag is set.
        if (closeKeyboardOnDismiss) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
