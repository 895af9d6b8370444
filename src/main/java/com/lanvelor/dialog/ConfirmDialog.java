/*
 * Shows a question with yes and no buttons, and both buttons dismiss the dialog. The yes button
 * also sets confirmed, which callers read after dismissal. show() resets the answer and puts focus
 * on no, so a reused instance starts every time with no answer and the safer choice focused.
 */
package com.lanvelor.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.lanvelor.R;

/** Yes/no question before leaving the app. Built once and shown again: show() clears the answer, both buttons dismiss. */
public class ConfirmDialog extends BaseDialog {
    /**
     * Only the yes button sets this, and only show() clears it.
     */
    private boolean confirmed;

    public ConfirmDialog(Activity activity) {
        this(activity, R.string.exit_question, R.string.exit_yes, R.string.exit_no);
    }

    protected ConfirmDialog(Context context, int question, int yes, int no) {
        // Type -1: no dialog id. Subclasses may override getType.
        super(context, R.style.full_screen_dialog, -1);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_question)).setText(question);
        ((TextView) findViewById(R.id.confirm_yes)).setText(yes);
        ((TextView) findViewById(R.id.confirm_no)).setText(no);
        findViewById(R.id.confirm_yes).setOnClickListener(v -> {
            confirmed = true;
            dismiss();
        });
        findViewById(R.id.confirm_no).setOnClickListener(v -> dismiss());
    }

    @Override
    public void show() {
        // Clears an answer left from an earlier showing of the same instance.
        confirmed = false;
        super.show();
        // Runs after super.show so the window exists. D-pad users start on "no".
        findViewById(R.id.confirm_no).requestFocus();
    }

    /**
     * Meaningful once the dialog has been dismissed, for example from an OnDismissListener.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}
