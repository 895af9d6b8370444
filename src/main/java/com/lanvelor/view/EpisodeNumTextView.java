package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The "season - episode" label over the VOD player; its look comes from the layout. */
public class EpisodeNumTextView extends AppCompatTextView {

    public EpisodeNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
