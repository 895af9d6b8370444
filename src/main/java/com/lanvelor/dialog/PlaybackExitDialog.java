package com.lanvelor.dialog;

import android.content.Context;

import com.lanvelor.R;

/** Asks whether to leave time-shift for live TV. */
public class PlaybackExitDialog extends ConfirmDialog {

    public PlaybackExitDialog(Context context) {
        super(context, R.string.playback_exit_question, R.string.playback_exit_yes, R.string.playback_exit_no);
    }
}
