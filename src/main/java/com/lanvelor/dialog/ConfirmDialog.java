package com.lanvelor.dialog;

import android.app.Activity;

import com.lanvelor.R;

/** Yes/no question before leaving the app. Built once and shown again: show() clears the answer, both buttons dismiss. */
public class ConfirmDialog extends BaseDialog {
    private boolean confirmed;

    public ConfirmDialog(Activity activity) {
        super(activity, R.style.full_screen_dialog, -1);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.confirm_yes).setOnClickListener(v -> {
            confirmed = true;
            dismiss();
        });
        findViewById(R.id.confirm_no).setOnClickListener(v -> dismiss());
    }

    @Override
    public void show() {
        confirmed = false;
        super.show();
        findViewById(R.id.confirm_no).requestFocus();
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
