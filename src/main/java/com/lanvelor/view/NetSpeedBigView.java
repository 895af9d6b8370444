package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Large status or download-speed text under the live loading view. */
public class NetSpeedBigView extends TextView {

    public NetSpeedBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNetSpeed(String text) {
        setText(text);
    }
}
