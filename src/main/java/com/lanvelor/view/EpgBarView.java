/*
 * Adds no state of its own. Each public method forwards to one EpgBarBackView member under the
 * name the live player uses. showChannel without a time passes the current clock.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvelor.model.LiveChannelInfo;

/**
 * The live player's time-shift bar: EpgBarBackView under the names the live player uses.
 */
public class EpgBarView extends EpgBarBackView {

    public interface AutoPlayListener {
        void onAutoPlay();
    }

    public EpgBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The live player reports only a settled seek; the end of the day is not its concern. */
    public void setAutoPlayLis(final AutoPlayListener listener) {
        // Wraps the live listener in the parent's two-callback form. A null listener is wrapped as
        // it is and fails only when a seek settles.
        setAutoPlayLis(new EpgBarBackView.AutoPlayListener() {
            @Override
            public void onReachEnd() {
            }

            @Override
            public void onSeekSettled() {
                listener.onAutoPlay();
            }
        });
    }

    public boolean isSelectionPlayable() {
        return canMoveForward();
    }

    public void enterTimeShift() {
        resetAutoPlayCountdown();
    }

    public void exitTimeShift() {
        reset();
    }

    public void pauseProgress() {
        pauseClock();
    }

    public void resumeProgress() {
        pauseAutoPlay();
    }

    public void showChannel(LiveChannelInfo channel) {
        showChannel(channel, System.currentTimeMillis());
    }

    /**
     * Unlike showChannel(channel), the bar opens at the given startTime instead of at now.
     */
    public void showChannelAt(LiveChannelInfo channel, long startTime) {
        showChannel(channel, startTime);
    }

    public void selectPrevious() {
        rewindOneMinute();
    }

    public void selectNext() {
        forwardOneMinute();
    }

    public void release() {
        cancelTimers();
    }
}
