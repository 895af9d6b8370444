package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The VOD loading animation: a spinner with an optional message. */
public class LoadingView extends LinearLayout {
    private final TextView message;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(new ProgressBar(context));
        message = new TextView(context);
        message.setTextColor(0xFFFFFFFF);
        message.setTextSize(20);
        addView(message);
    }

    /** Shows the animation with the message. */
    public void setMessage(String text) {
        message.setText(text);
        setVisibility(VISIBLE);
    }

    /** Stops the animation. */
    public void dismiss() {
        setVisibility(INVISIBLE);
    }
}
