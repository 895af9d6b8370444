/*
 * Finishes one programme load on the main thread: clears the owner's loading flag, hides its
 * spinner, and merges the list, prepending the first load and scrolling it to the shown time,
 * appending later pages.
 */
package com.lanvelor.view;

import android.view.View;

/**
 * 加载Epg数据完成后主线程执行的任务
 */
class EpgLoadDoneTask implements Runnable {

    final EpgLoadCallback.EpgLoadPostTask postTask;

    EpgLoadDoneTask(EpgLoadCallback.EpgLoadPostTask postTask) {
        this.postTask = postTask;
    }

    @Override
    public void run() {
        // Without a spinner view nothing runs, not even clearing loading.
        if (postTask.callback.owner.loadingProgressBar != null) {
            postTask.callback.owner.loading = false;
            postTask.callback.owner.loadingProgressBar.setVisibility(View.GONE);
            if (postTask.callback.isInitData) {
                postTask.callback.owner.programAdapter.prependPrograms(postTask.callback.programList);
            } else {
                postTask.callback.owner.programAdapter.appendPrograms(postTask.callback.programList);
            }
            if (postTask.callback.isInitData) {
                postTask.callback.owner.scrollEpgListToNow();
            }
        }
    }
}
