/*
 * show sets the message before making the view visible, so the text that appears is the one just
 * passed; hide only makes the view GONE.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.R;

/** The live player's loading spinner with its message. */
public class NewLoadingView extends LinearLayout {
    private final TextView message;

    public NewLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_new_loading, this);
        message = findViewById(R.id.loading_message);
    }

    public void show(String text) {
        message.setText(text);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
