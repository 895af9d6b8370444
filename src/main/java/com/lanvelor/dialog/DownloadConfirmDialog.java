package com.lanvelor.dialog;

import android.content.Context;

import com.lanvelor.R;
import com.lanvelor.model.DownloadInfo;

/** "The update has downloaded: install now?" Type 101: BaseActivity installs the APK when it was confirmed. */
public class DownloadConfirmDialog extends ConfirmDialog {
    private final DownloadInfo downloadInfo;

    public DownloadConfirmDialog(Context context, DownloadInfo downloadInfo) {
        super(context, R.string.download_confirm_message, R.string.download_install, R.string.download_later);
        this.downloadInfo = downloadInfo;
    }

    @Override
    public int getType() {
        return 101;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
