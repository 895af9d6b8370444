/*
 * Switches between a loading state, an error state and hidden by setting the spinner's visibility,
 * the message text and its own visibility.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvelor.R;

/** The catch-up player's loading indicator; an error replaces the spinner with its message. */
public class BackLoadingView extends LinearLayout {
    private final ProgressBar spinner;
    private final TextView message;

    public BackLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_back_loading, this);
        spinner = findViewById(R.id.back_loading_spinner);
        message = findViewById(R.id.back_loading_text);
    }

    public void show() {
        // show() has to turn the spinner back on and restore the loading text, because showError()
        // hides the spinner and overwrites the message.
        spinner.setVisibility(VISIBLE);
        message.setText(R.string.loading_text);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showError(String text) {
        spinner.setVisibility(GONE);
        message.setText(text);
        setVisibility(VISIBLE);
    }
}
