package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;

/** The VOD loading animation: the live player's spinner with its message. */
public class LoadingView extends NewLoadingView {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the animation with the message. */
    public void setMessage(String text) {
        show(text);
    }

    /** Stops the animation. */
    public void dismiss() {
        hide();
    }
}
