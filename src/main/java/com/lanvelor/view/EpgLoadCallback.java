package com.lanvelor.view;

import android.os.Handler;
import android.os.Looper;

import com.lanvelor.model.EpgItem;
import com.lanvelor.util.EpgDataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes one EPG load for the bar: keeps the programmes that overlap startTimeMillis (the day's
 * 00:00) to curShowTimeMillis (the load's end time), newest first as the bar's lists run, and
 * has EpgLoadDoneTask hand them to the bar on the UI thread.
 */
class EpgLoadCallback implements EpgDataLoader.Callback {
    final EpgBarBackView owner;
    final boolean isInitData;
    final long curShowTimeMillis;
    final long startTimeMillis;
    final ArrayList<EpgItem> programList;

    EpgLoadCallback(EpgBarBackView owner, boolean isInitData, long curShowTimeMillis, long startTimeMillis, ArrayList<EpgItem> programList) {
        this.owner = owner;
        this.isInitData = isInitData;
        this.curShowTimeMillis = curShowTimeMillis;
        this.startTimeMillis = startTimeMillis;
        this.programList = programList;
    }

    @Override
    public void onLoaded(List<EpgItem> programs) {
        for (int i = programs.size() - 1; i >= 0; i--) {
            EpgItem item = programs.get(i);
            if (item.getStartTime() < curShowTimeMillis && item.getEndTime() > startTimeMillis) programList.add(item);
        }
        new EpgLoadPostTask(this).run();
    }

    /** Puts the done task on the UI thread. */
    static class EpgLoadPostTask implements Runnable {
        final EpgLoadCallback callback;

        EpgLoadPostTask(EpgLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new EpgLoadDoneTask(this));
        }
    }
}
