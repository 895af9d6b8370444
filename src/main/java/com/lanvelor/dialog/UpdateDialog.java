/*
 * Shows the current and new app versions with download progress in a dialog the user cannot
 * cancel, then installs the downloaded APK. The host calls showUpdateInfo with a DownloadInfo,
 * then updateProgress while downloading, then onDownloadComplete, which takes the file path from
 * that same DownloadInfo and installs two seconds later. From Android O, installing needs the
 * install-unknown-apps permission; without it, the settings screen opens for result code 257 with
 * the path in an extra. Back asks for confirmation and, if the user confirms, logs out and ends
 * the process.
 */
package com.lanvelor.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.actiontv.tv.mo.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DownloadInfo;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.SessionManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UpdateDialog extends BaseDialog {
    private TextView infoView, progressView;
    private boolean downloadComplete;
    private DownloadInfo downloadInfo;
    private Activity activity;
    /**
     * Set only in onDownloadComplete; installApk does nothing while it is empty.
     */
    private String apkPath;

    public UpdateDialog(Activity activity, int dialogId) {
        super(activity, R.style.full_screen_dialog, dialogId);
        this.activity = activity;
        setContentView(R.layout.dialog_update);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        infoView = findViewById(R.id.tv_update_new_app_info);
        progressView = findViewById(R.id.tv_update_progress);
    }

    private void installApk() {
        AppLogger.getInstance().log("checkVersionO path=" +  apkPath);
        if (!TextUtils.isEmpty(apkPath)) {
            // canRequestPackageInstalls exists only from API 26, hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                boolean hasInstallPermission = getContext().getPackageManager().canRequestPackageInstalls();
                AppLogger.getInstance().log("hasInstallPermission=" +  hasInstallPermission);
                if (hasInstallPermission) {
                    openApkFile(apkPath);
                } else {
                    Uri packageUri = Uri.parse("package:com.actiontv.tv.mo");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageUri);
                    intent.putExtra("install_apk_path", apkPath);
                    // This method returns right after launching settings, so any retry after the
                    // user grants permission depends on the activity's result handling for 257.
                    activity.startActivityForResult(intent, 257);
                }
            } else {
                openApkFile(apkPath);
            }
        }
    }

    private void openApkFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File apkFile = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(getContext(), "com.actiontv.tv.mo.fileProvider", apkFile);
            AppLogger.getInstance().log("uriPath =" +  apkUri.getPath());
        } else {
            apkUri = Uri.fromFile(apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        getContext().startActivity(intent);
    }

    public void onDownloadComplete() {
        downloadComplete = true;
        progressView.setText(getContext().getString(R.string.update_download_progress) + "100%");
        // showUpdateInfo must have run first, or downloadInfo is null here.
        apkPath = downloadInfo.getFilePath();
        // Posting on a view runs the install on the UI thread after 2000 ms, which leaves the 100%
        // text visible meanwhile.
        infoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                installApk();
            }
        }, 2000);
    }

    public boolean isDownloadComplete() {
        return downloadComplete;
    }

    /** The update is mandatory (not cancelable; install runs from this dialog), so it blocks while it shows. */
    public boolean isBlocking() {
        return isShowing();
    }

    public void  updateProgress(String text) {
        progressView.setText(getContext().getString(R.string.update_download_progress) + text);
    }

    public void showUpdateInfo(DownloadInfo info) {
        downloadInfo = info;
        // The buffer is sized for the two short version lines, old version on the first and new on
        // the second.
        StringBuffer text = new StringBuffer(200);
        text.append(activity.getResources().getString(R.string.old_app_version))
                .append(" ")
                .append(AppUtil.getVersionName())
                .append("\n");
        text.append(activity.getResources().getString(R.string.new_app_version))
                .append(" ")
                .append(info.getVersioncode());
        infoView.setText(text.toString());
        show();
    }

    @Override
    public void onBackPressed() {
        // The confirm result is read only once the confirm dialog closes. If confirmed, the
        // session is reset, the user logged out, a FinishEvent posted and the process killed, in
        // that order. super is not called, so the update dialog stays up otherwise.
        final ConfirmDialog dlg = new ConfirmDialog(activity);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dlg.isConfirmed()) {
                    SessionManager.getInstance().reset();
                    MyApplication.getInstance().getLoginManager().logout();
                    EventBus.getDefault().post(new FinishEvent());
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
        dlg.show();
    }
}
