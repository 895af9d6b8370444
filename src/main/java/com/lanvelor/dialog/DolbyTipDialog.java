package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lanvelor.R;

/** A notice shown before switching to a Dolby (AC3-family) audio track; any dismissal goes on. */
public class DolbyTipDialog extends Dialog {

    public DolbyTipDialog(Context context) {
        super(context, R.style.full_screen_dialog);
        setContentView(R.layout.dialog_dolby_tip);
        findViewById(R.id.dolby_tip_ok).setOnClickListener(v -> dismiss());
    }
}
