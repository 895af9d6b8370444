package com.lanvelor.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.DownloadInfo;

/** "The update has downloaded: install now?" Dialog id 101; BaseActivity installs when it was confirmed. */
public class DownloadConfirmDialog extends BaseDialog {
    private final DownloadInfo downloadInfo;
    private boolean confirmed;

    public DownloadConfirmDialog(Context context, DownloadInfo downloadInfo) {
        super(context, R.style.full_screen_dialog, 101);
        this.downloadInfo = downloadInfo;
        setContentView(R.layout.dialog_download_confirm);
        ((TextView) findViewById(R.id.download_confirm_message)).setText(
                context.getString(R.string.download_confirm_message, downloadInfo.getVersioncode()));
        findViewById(R.id.download_install_button).setOnClickListener(v -> {
            confirmed = true;
            dismiss();
        });
        findViewById(R.id.download_cancel_button).setOnClickListener(v -> dismiss());
    }

    @Override
    public void show() {
        confirmed = false;
        super.show();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
