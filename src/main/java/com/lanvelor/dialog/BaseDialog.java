/*
 * Holds a dialog's Context and an integer type id on top of Dialog. The two-argument constructor
 * applies the full-screen dialog style. Subclasses such as DownloadConfirmDialog may override
 * getType instead of passing an id.
 */
package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lanvelor.R;

public class BaseDialog extends Dialog {
    protected Context context;
    /**
     * Fixed at construction. Callers can tell which dialog was shown through getType.
     */
    private final int type;

    public BaseDialog(Context context, int dialogId) {
        // Callers that give no theme get R.style.full_screen_dialog.
        this(context, R.style.full_screen_dialog, dialogId);
    }

    public BaseDialog(Context context, int themeResId, int dialogId) {
        super(context, themeResId);
        this.context = context;
        this.type = dialogId;
    }

    /** The dialog id given at construction (101 update, 102 state event, -1 none). */
    public int getType() {
        return type;
    }
}
