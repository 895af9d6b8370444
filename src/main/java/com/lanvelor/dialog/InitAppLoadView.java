/*
 * Builds a vertical, horizontally centred layout in code: a ProgressBar above a white TextView.
 * The start screen updates the text through setMessage and calls release when done.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The start screen's progress: a spinner over the current step or error text. */
public class InitAppLoadView extends LinearLayout {
    private final ProgressBar progress;
    private final TextView message;

    public InitAppLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        // The plain setTextSize call takes sp units, so 26 scales with the user's font size.
        message.setTextSize(26);
        // 24 raw pixels of top padding separate the text from the spinner.
        message.setPadding(0, 24, 0, 0);
        addView(progress);
        addView(message);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /** Stops the spinner when the screen goes. */
    public void release() {
        // GONE also frees the spinner's space, so the text moves up.
        progress.setVisibility(GONE);
    }
}
