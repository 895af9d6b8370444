package com.lanvelor.dialog;

import android.content.Context;

import com.lanvelor.R;

/** Asks whether to leave time-shift for live TV. Built once and shown again: show() clears the answer, both buttons dismiss. */
public class PlaybackExitDialog extends BaseDialog {
    private boolean confirmed;

    public PlaybackExitDialog(Context context) {
        super(context, R.style.full_screen_dialog, -1);
        setContentView(R.layout.dialog_playback_exit);
        findViewById(R.id.playback_exit_yes).setOnClickListener(v -> {
            confirmed = true;
            dismiss();
        });
        findViewById(R.id.playback_exit_no).setOnClickListener(v -> dismiss());
    }

    @Override
    public void show() {
        confirmed = false;
        super.show();
        findViewById(R.id.playback_exit_no).requestFocus();
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
