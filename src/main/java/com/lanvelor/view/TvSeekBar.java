package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The catch-up bar's fixed centre marker: shown only, it never takes D-pad focus. */
public class TvSeekBar extends SeekBar {

    public TvSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }
}
