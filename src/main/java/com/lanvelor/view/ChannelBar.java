/*
 * Fills the banner's child views from one ChannelBarEpgInfo and keeps the bar visible for SHOW_MS
 * after each update, through a single autoHide runnable posted on the view. Every setEpgInfo
 * restarts that countdown. dismiss, run by the timer or called directly, cancels the countdown,
 * makes the bar INVISIBLE and notifies the listener. release only cancels the pending timer and
 * leaves the visibility as it is.
 */
package com.lanvelor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.ChannelBarEpgInfo;
import com.lanvelor.util.ImageLoader;

/** The live channel banner: number, icon, name, current and next programme with progress; hides itself after a while. */
public class ChannelBar extends LinearLayout {
    private static final long SHOW_MS = 5000;

    public interface OnDismissListener {
        void onDismiss();
    }

    private final TextView number, name, current, next, playType;
    private final ImageView icon;
    private final ProgressBar progress;
    private OnDismissListener dismissListener;
    /**
     * The visibility check means the timer notifies the listener only if the bar is still showing
     * at the deadline.
     */
    private final Runnable autoHide = () -> {
        if (getVisibility() == VISIBLE) dismiss();
    };

    public ChannelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_channel_bar, this);
        number = findViewById(R.id.bar_number);
        name = findViewById(R.id.bar_name);
        current = findViewById(R.id.bar_current);
        next = findViewById(R.id.bar_next);
        playType = findViewById(R.id.bar_play_type);
        icon = findViewById(R.id.bar_icon);
        progress = findViewById(R.id.bar_progress);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setEpgInfo(ChannelBarEpgInfo info) {
        number.setText(info.getChannelOrder());
        name.setText(info.getChannelName());
        // Without a current programme, the current line is blank and the progress bar is hidden,
        // whatever getEpgProgress returns.
        boolean hasNow = !TextUtils.isEmpty(info.getStartProgram());
        current.setText(hasNow ? getContext().getString(R.string.live_now_playing, info.getStartProgram()) : "");
        next.setText(TextUtils.isEmpty(info.getNextProgram()) ? "" : getContext().getString(R.string.live_next_programme, info.getNextProgram()));
        progress.setProgress(info.getEpgProgress());
        progress.setVisibility(hasNow ? View.VISIBLE : View.GONE);
        icon.setVisibility(TextUtils.isEmpty(info.getChannelIcon()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(info.getChannelIcon())) {
            ImageLoader.display(getContext(), icon, info.getChannelIcon(), R.drawable.app_default_logo, R.drawable.app_default_logo);
        }
        setVisibility(VISIBLE);
        // Removing before posting keeps a single pending hide, so updates every 2 s push the hide
        // to 5 s after the last one.
        removeCallbacks(autoHide);
        postDelayed(autoHide, SHOW_MS);
    }

    public void dismiss() {
        removeCallbacks(autoHide);
        setVisibility(INVISIBLE);
        if (dismissListener != null) dismissListener.onDismiss();
    }

    public void setPlayType(String type) {
        playType.setText(type);
    }

    public void release() {
        removeCallbacks(autoHide);
    }
}
