/*
 * Base activity for the app's screens, sharing voice search, a loading dialog, self-update
 * installation and event-driven dialogs. onCreate registers the activity with EventBus and a
 * receiver for system-dialog-close broadcasts, then builds one SpeechRecognizer; onDestroy undoes
 * all of this. Its listener drives a VoiceSearchDialog and a Handler timer, where message 3000
 * submits the shown text and message 4000 shows a "nothing heard" prompt. Recognized text goes to
 * FullScreenPlayerActivity.showSearchMenu, to NewSearchActivity.search, or to a newly started
 * NewSearchActivity. DownloadInfo events update an UpdateDialog and record apkPath, which
 * installApkIfAllowed reads, and the resumed flag keeps those dialogs from being shown while the
 * activity is paused.
 */
package com.lanvelor.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.BaseDialog;
import com.lanvelor.dialog.DownloadConfirmDialog;
import com.lanvelor.dialog.MarqueeTipDialog;
import com.lanvelor.dialog.StateEventDialog;
import com.lanvelor.dialog.UpdateDialog;
import com.lanvelor.dialog.VoiceSearchDialog;
import com.lanvelor.model.AppInfo;
import com.lanvelor.model.DownloadInfo;
import com.lanvelor.model.StateEvent;
import com.lanvelor.service.HomeWatcherReceiver;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.DownloadManager;
import com.lanvelor.util.FileUtils;
import com.lanvelor.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate; the listener, the handler and the input-method lookup use it as the
     * context and to test which subclass is running.
     */
    protected AppCompatActivity activity;
    AppLogger logger = AppLogger.getInstance();

    /**
     * Built lazily with type 101 by DownloadInfo events and dismissed in onDestroy.
     */
    protected UpdateDialog downloadDialog;
    /**
     * Path of the last downloaded package, written by DownloadInfo status-1 events and by a
     * confirmed type-101 dialog, and read by installApkIfAllowed.
     */
    private String apkPath;

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private HomeWatcherReceiver homeWatcher = null;
    /**
     * At most one is shown at a time: a StateEvent that arrives while it is showing is ignored.
     */
    StateEventDialog stateDialog;

    /**
     * True when an enabled input method belongs to the Google search package; it picks "zh_CN"
     * instead of "zh-CN" as the recognition language.
     */
    private boolean hasGoogleSearchBox;

    /**
     * Nulled on dismiss, so the next show builds a fresh dialog.
     */
    protected MarqueeTipDialog loadingDialog;

    /**
     * onRequestPermissionsResult matches this code to chain a storage permission request after the
     * audio one.
     */
    public static final Integer PERMISSION_REQUEST_CODE = 10000;// 动态申请权限

    /**
     * Runtime permissions exist only from API 23. The request is asynchronous, so
     * initSpeechRecognizer creates the recognizer before the user has answered.
     */
    private void requestAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Does nothing when apkPath is empty. From Android O, installing needs the per-app "install
     * unknown apps" permission. If that is missing, the system settings screen opens with request
     * code 257, and onActivityResult calls back here once the permission is granted. Older
     * versions install at once.
     */
    private void installApkIfAllowed() {
        logger.info("checkVersionO path=" + apkPath);
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
            logger.info("hasInstallPermission=" + hasInstallPermission);

            if (hasInstallPermission) {
                installApk(apkPath);
            } else {
                Intent installPermissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:com.actiontv.tv.mo"));
                // onActivityResult does not read this extra; it uses the apkPath field.
                installPermissionIntent.putExtra("install_apk_path", apkPath);
                startActivityForResult(installPermissionIntent, 257);
            }
        } else {
            installApk(apkPath);
        }
    }

    private void installApk(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any earlier flags, so the grant flags must be added after it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The authority string must match a FileProvider registered for the app, or
            // getUriForFile throws.
            data = FileProvider.getUriForFile(this, "com.actiontv.tv.mo.fileProvider", file);
            logger.info("uriPath =" + data.getPath());
        } else {
            data = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 开启广播
     */
    private void registerHomeWatcher(Context context) {
        // Listens only for ACTION_CLOSE_SYSTEM_DIALOGS; onDestroy must unregister it.
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, filter);
    }

    private SpeechRecognizer speechRecognizer;
    private VoiceSearchDialog voiceDialog;

    private Handler handler;

    /**
     * Runs once per activity, guarded by the null check. It creates the recognizer and its handler
     * and checks the enabled input methods. The handler, made without a Looper, binds to the
     * calling thread, which is the main thread when called from onCreate.
     */
    private void initSpeechRecognizer() {
        if (speechRecognizer == null) {
            requestAudioPermission();
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(recognitionListener);

            // 自定义handler消息,以及显示执行
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 3000 submits the text shown in the voice dialog; 4000 turns an empty or
                    // listening prompt into the "not heard" prompt.
                    int what = msg.what;
                    if (3000 == what) {
                        // 可以手动 结束识别
                        if (voiceDialog != null && voiceDialog.isShowing()) {
                            String text = voiceDialog.getText();
                            // Both prompt strings are excluded, so only recognized speech is
                            // submitted.
                            if (!TextUtils.isEmpty(text) &&
                                    !text.equals(getString(R.string.voice_listening_text))
                                    && !text.equals(getString(R.string.voice_not_hear_anything))) {

                                // Matching is by exact class name, so a subclass of
                                // FullScreenPlayerActivity or NewSearchActivity takes the else
                                // branch and starts a new NewSearchActivity.
                                String className = activity.getClass().getName();

                                if (className.equals(FullScreenPlayerActivity.class.getName())) {
                                    ((FullScreenPlayerActivity) activity).showSearchMenu(text);
                                } else if (className.equals(NewSearchActivity.class.getName())) {
                                    ((NewSearchActivity) activity).search(text);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setClass(activity, NewSearchActivity.class);
                                    intent.putExtra("voice_search_content", text);
                                    startActivity(intent);
                                }

                                voiceDialog.dismiss();
                            }
                            // The dialog closes even when nothing was submitted; the dismiss
                            // listener set in onReadyForSpeech then cancels recognition.
                            voiceDialog.dismiss();
                        }
                    } else if (4000 == what) {
                        // Example: the dialog still shows the listening prompt, so it becomes "not
                        // heard"; one second later 3000 finds that prompt, submits nothing and
                        // closes the dialog.
                        if (voiceDialog != null) {
                            if (TextUtils.isEmpty(voiceDialog.getText()) ||
                                    voiceDialog.getText().equals(getString(R.string.voice_listening_text))) {
                                voiceDialog.setText(getResources().getString(R.string.voice_not_hear_anything));
                            }
                        }

                        handler.sendEmptyMessageDelayed(3000, 1000);
                    }
                }
            };

            // Scans only enabled input methods, not every installed package.
            InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethods = imeManager.getEnabledInputMethodList();
            for (InputMethodInfo imi : inputMethods) {
                if (imi.getPackageName().equals("com.google.android.googlequicksearchbox")) {
                    hasGoogleSearchBox = true;
                    break;
                }
            }
        }
    }

    // 语言Recognition回调
    private RecognitionListener recognitionListener = new RecognitionListener() {
        // Creates the dialog if it is absent, but without the cancel-on-dismiss listener that
        // onReadyForSpeech attaches, then shows the listening prompt.
        @Override
        public void onBeginningOfSpeech() {
            logger.info("Listening...");
            if (voiceDialog == null) {
                voiceDialog = new VoiceSearchDialog(activity);
            }
            if (!voiceDialog.isShowing()) {
                voiceDialog.show();
            }
            voiceDialog.setText(getString(R.string.voice_listening_text));
        }

        // Pending 3000 and 4000 timers are dropped here; the outcome then comes from onResults or
        // onError.
        @Override
        public void onEndOfSpeech() {
            if (speechRecognizer != null) {
                handler.removeCallbacksAndMessages(null);
                speechRecognizer.stopListening();
            }
        }

        @Override
        public void onError(int error) {
            logger.info("onerror" + error);
            // The message is used only for logging; the user sees nothing from this switch.
            String errorMessage = "";
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    errorMessage = "onerror\u97f3\u9891\u53d1\u751f\u9519\u8bef";
                    logger.info(errorMessage);
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    errorMessage = "onerror\u8fde\u63a5\u51fa\u9519";
                    logger.info(errorMessage);
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    errorMessage = "onerror\u8bf7\u8d4b\u4e88APP\u6743\u9650,\u53e6\u8bf7\uff08Android6.0\u4ee5\u4e0a\uff09\u786e\u8ba4\u52a8\u6001\u7533\u8bf7\u6743\u9650";
                    logger.info(errorMessage);
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    errorMessage = "onerror\u7f51\u7edc\u9519\u8bef\u6216\u8005\u6ca1\u6709\u6743\u9650";
                    logger.info(errorMessage);
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    errorMessage = "onerror\u7f51\u7edc\u94fe\u63a5\u8d85\u65f6";
                    logger.info(errorMessage);
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    errorMessage = "onerror\u6ca1\u6709\u5339\u914d\u5230\u5408\u9002\u7684\u7ed3\u679c";
                    logger.info(errorMessage);
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    errorMessage = "onerror\u5df2\u7ecf\u542f\u52a8,\u8bf7\u7a0d\u540e";
                    logger.info(errorMessage);
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    errorMessage = "onerror\u670d\u52a1\u5668\u51fa\u9519";
                    logger.info(errorMessage);
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    errorMessage = "onerror\u4ec0\u4e48\u4e5f\u6ca1\u6709\u542c\u5230";
                    logger.info(errorMessage);
                    break;
                default:
                    break;
            }

            // 移除消息
            handler.removeCallbacksAndMessages(null);
            // A busy recognizer is not cancelled and the dialog is left as it is.
            if (error != SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                if (speechRecognizer != null) {
                    speechRecognizer.cancel();
                }

                if (voiceDialog != null) {
                    String text = voiceDialog.getText();
                    // Text from onPartialResults counts as a result, so a partial phrase is still
                    // searched when the session ends in an error. With no such text, 4000 shows
                    // the "not heard" prompt.
                    if (!TextUtils.isEmpty(text) && !text.equals(getString(R.string.voice_listening_text))) {
                        String className = activity.getClass().getName();
                        if (className.equals(FullScreenPlayerActivity.class.getName())) {
                            ((FullScreenPlayerActivity) activity).showSearchMenu(text);
                        } else if (className.equals(NewSearchActivity.class.getName())) {
                            ((NewSearchActivity) activity).search(text);
                        } else {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(activity, NewSearchActivity.class);
                            intent.putExtra("voice_search_content", text);
                            startActivity(intent);
                        }
                        voiceDialog.dismiss();
                    } else {
                        handler.sendEmptyMessage(4000);
                    }
                }
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            logger.info("speech onEvent" + eventType);
        }

        // Shows the first candidate and restarts a three-second timer. Example: "news" arrives,
        // and if no newer result comes within 3000 ms, message 3000 submits "news". An empty
        // candidate instead schedules 4000 after three seconds.
        @Override
        public void onPartialResults(Bundle results) {
            String resultString = "";
            if (results == null) {
                return;
            }
            ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (result == null) {
                return;
            }
            // Only the first candidate is used; the intents ask for at most one result.
            resultString = result.get(0);

            String className = activity.getClass().getName();
            logger.info("onPartialResults className=" + className + ", text=" + resultString);

            if (voiceDialog != null) {
                if (!TextUtils.isEmpty(resultString)) {
                    voiceDialog.setText(resultString);
                    handler.removeMessages(3000);
                    handler.sendEmptyMessageDelayed(3000, 3000);
                } else {
                    handler.removeMessages(4000);
                    handler.sendEmptyMessageDelayed(4000, 3000);
                }
            }
        }

        // The dismiss listener attached here cancels recognition whenever the dialog closes,
        // whether the user or the code closes it.
        @Override
        public void onReadyForSpeech(Bundle params) {
            logger.info("onReadyForSpeech...");
            if (voiceDialog == null) {
                voiceDialog = new VoiceSearchDialog(activity);
                voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (speechRecognizer != null) {
                            speechRecognizer.cancel();
                        }
                    }
                });
            }
            voiceDialog.show();
            voiceDialog.setText(getString(R.string.voice_listening_text));
        }

        // A missing bundle or result list posts 4000 at once. Otherwise all timers are cleared, so
        // a pending 3000 cannot submit the same text a second time.
        @Override
        public void onResults(Bundle results) {
            String resultString = "";
            if (results == null) {
                handler.sendEmptyMessage(4000);
                return;
            }
            ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (result == null) {
                handler.sendEmptyMessage(4000);
                return;
            }

            resultString = result.get(0);
            String className = activity.getClass().getName();
            logger.info("className=" + className + ", text=" + resultString);

            handler.removeCallbacksAndMessages(null);

            if (voiceDialog != null) {
                if (TextUtils.isEmpty(resultString)) {
                    // An empty final result falls back to the last text shown, usually the latest
                    // partial result.
                    resultString = voiceDialog.getText();
                }
                voiceDialog.dismiss();
            }

            if (className.equals(FullScreenPlayerActivity.class.getName())) {
                ((FullScreenPlayerActivity) activity).showSearchMenu(resultString);
            } else if (className.equals(NewSearchActivity.class.getName())) {
                ((NewSearchActivity) activity).search(resultString);
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(activity, NewSearchActivity.class);
                intent.putExtra("voice_search_content", resultString);
                startActivity(intent);
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            logger.info("onRmsChanged..." + rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }
    };

    /**
     * Nulling the field makes the next showLoadingDialogWithMessage build a new dialog.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoadingDialog() {
        // Shows the dialog with an empty message.
        showLoadingDialogWithMessage("");
    }

    /**
     * The dialog can be closed with the back key but not by touching outside it. If it is already
     * showing, the new message is not applied.
     */
    public void showLoadingDialogWithMessage(String message) {
        if (loadingDialog == null) {
            loadingDialog = new MarqueeTipDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showMessage(message);
        }
    }

    /*
     * 启动语音识别
     */
    public void startVoiceSearch() {
        // The default here is the device language, while dispatchKeyEvent defaults to "zh-CN".
        // Example: a stored "zh" with the Google input method becomes "zh-CN" and then "zh_CN".
        PreferenceHelper preferenceHelper = new PreferenceHelper(activity);

        String language = preferenceHelper.getString("speech_recognition_language",
                Locale.getDefault().getLanguage());

        // 中文特殊处理, Google语音为zh_CN, 其它为zh-CN
        if (language.equals("zh")) {
            language = "zh-CN";
        }
        if (hasGoogleSearchBox) {
            if (language.equals("zh-CN")) {
                language = "zh_CN";
            }
        } else {
            if (language.equals("zh_CN")) {
                language = "zh-CN";
            }
        }
        logger.debug("dispatchKeyEvent language=" + language);

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // speechRecognizer is only set once onCreate has run initSpeechRecognizer.
        speechRecognizer.startListening(intent);
    }

    /**
     * 拦截输入事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A search key press starts recognition only when no voice dialog is showing; it is
        // consumed by returning true. While the dialog is showing, the press falls through to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (voiceDialog == null || !voiceDialog.isShowing()) {
                PreferenceHelper preferenceHelper = new PreferenceHelper(activity);
                // The stored language is read again on each press, so a changed preference applies
                // to the next search.
                String language = preferenceHelper.getString("speech_recognition_language", "zh-CN");

                // 中文特殊处理, Google语音为zh_CN, 其它为zh-CN
                if (language.equals("zh")) {
                    language = "zh-CN";
                }
                if (hasGoogleSearchBox) {
                    if (language.equals("zh-CN")) {
                        language = "zh_CN";
                    }
                } else {
                    if (language.equals("zh_CN")) {
                        language = "zh-CN";
                    }
                }
                logger.debug("dispatchKeyEvent language=" + language);

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                speechRecognizer.startListening(intent);

                return true;
            }
        }
        // The matching key release is always consumed, so the search key never reaches super on
        // release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.info("requestCode =" + requestCode);
        switch (requestCode) {
            // Request code 257 comes from installApkIfAllowed.
            case 257:
                // Back from the unknown-sources screen: install only if the permission was given.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
                    // installApkIfAllowed checks apkPath and the permission again before
                    // installing.
                    installApkIfAllowed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus.
        EventBus.getDefault().register(this);
        // The receiver and EventBus are registered before super.onCreate, and activity is set
        // before initSpeechRecognizer, which needs it for the input-method lookup.
        registerHomeWatcher(this);
        activity = this;

        super.onCreate(savedInstanceState);

        // Subclasses that call super.onCreate first get the recognizer before their own setup.
        initSpeechRecognizer();
    }

    @Override
    protected void onDestroy() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }

        // Pairs with registerHomeWatcher in onCreate.
        unregisterReceiver(homeWatcher);

        if (handler != null) {
            // Drops queued 3000 and 4000 messages so they cannot touch the dialog or start
            // activities after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }

        // EventBus.
        EventBus.getDefault().unregister(this);

        dismissLoadingDialog();

        if (stateDialog != null && stateDialog.isShowing()) {
            stateDialog.dismiss();
        }

        super.onDestroy();
    }

    // 在UI中执行, 不论在哪个线程中执行, 都在UI线程接收事件, 接收下載完成
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadInfo downloadInfo) {
        // Status 0 closes the update dialog, 1 checks the finished file and marks it complete, 2
        // shows progress, and 3 only shows the dialog. Each registered activity receives these
        // events, but dialogs are shown only while it is resumed.
        logger.info("onEvent...downloadInfo DownloadStatus="+downloadInfo.getDownloadStatus() + ", progress=" + downloadInfo.getProgress());
        logger.info("onEvent...downloadInfo pkgname="+downloadInfo.getPkgName());
        if (downloadInfo.getDownloadStatus() == 0) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
        } else if (downloadInfo.getDownloadStatus() == 1) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }

            if (TextUtils.isEmpty(downloadInfo.getFilePath())) {
                logger.info("onEvent...downloadInfo downloadInfo.getFilePath() isEmpty!");
                return;
            }
            //下载完成的时候，存储一个下载文件的路径
            apkPath = downloadInfo.getFilePath();
            // apkPath is stored before the existence and checksum checks, so it may point to a
            // file that fails them.
            File file = new File(downloadInfo.getFilePath());

            //文件不存在或者长度是0，直接返回
            if (!file.exists() || file.length() == 0) {
                logger.info("onEvent...downloadInfo file.length() == 0!");
                return;
            }

            // 下载完成了，校验md5是否相同, 没有md5则跳过校验
            String md5 = FileUtils.getSavedMd5(downloadInfo.getFilePath());
            // Without a saved checksum the file is accepted. An empty computed checksum is also
            // accepted.
            if (!TextUtils.isEmpty(md5)) {
                String newMd5 = FileUtils.getFileMd5(file);
                logger.info("md5=" + md5 + ", newMd5=" + newMd5);

                //比对一下Md5 校验
                if (!TextUtils.isEmpty(newMd5) && !newMd5.equals(md5)) {
                    // On a mismatch the download is deleted and an empty AppInfo is posted on
                    // EventBus for other subscribers.
                    FileUtils.delete(DownloadManager.getInstance().getDownloadPath(downloadInfo.getPkgName()));
                    EventBus.getDefault().post(new AppInfo());

                    return;
                }
            }

            if (downloadDialog == null) {
                downloadDialog = new UpdateDialog(this, 101);
            }
            // A paused activity does not show the dialog, yet onDownloadComplete is still called
            // on it.
            if (!downloadDialog.isShowing() && resumed) {
                downloadDialog.showUpdateInfo(downloadInfo);
            }
            downloadDialog.onDownloadComplete();
        } else if (downloadInfo.getDownloadStatus() == 2) {
            if (downloadDialog == null) {
                downloadDialog = new UpdateDialog(this, 101);
            }
            if (!downloadDialog.isShowing() && resumed) {
                downloadDialog.showUpdateInfo(downloadInfo);
            }
            if (downloadDialog != null && resumed) {
                // Example: a progress of 0.456 gives (int) 45.6 = 45, shown as "45%".
                downloadDialog.updateProgress((int) (downloadInfo.getProgress() * 100) + "%");
            }
        } else if (downloadInfo.getDownloadStatus() == 3) {
            if (downloadDialog == null) {
                downloadDialog = new UpdateDialog(this, 101);
            }
            if (!downloadDialog.isShowing() && resumed) {
                downloadDialog.showUpdateInfo(downloadInfo);
            }
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();

        // Cleared after super.onPause, so download events arriving from here on do not show
        // dialogs.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the audio request returns with any answer, storage permissions are requested with
        // code 1 if writing is not granted; this method does not handle code 1.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            AppConstants.STORAGE_PERMISSIONS,
                            1);
                }
            }
        }
    }

    /**
     * True only between onResume and onPause; it gates every showUpdateInfo and updateProgress
     * call.
     */
    private boolean resumed;

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();

        resumed = true;
    }

    @Override
    protected void onStop() {
        if (speechRecognizer != null) {
            // Stops recognition whenever the activity leaves the screen.
            speechRecognizer.cancel();
        }

        MyApplication.getInstance().cleanup();
        super.onStop();
    }

    /**
     * Type 101 is cast to DownloadConfirmDialog, so any type-101 dialog given this listener must
     * be one; a confirmed one starts installation. Closing a type-102 dialog finishes the
     * activity.
     */
    class DialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog == null) {
                return;
            }

            BaseDialog baseDialog = (BaseDialog) dialog;
            if (baseDialog.getType() == 101) {
                DownloadConfirmDialog downloadConfirmDialog = (DownloadConfirmDialog) dialog;
                if (downloadConfirmDialog.isConfirmed()) {
                    DownloadInfo downloadInfo = downloadConfirmDialog.getDownloadInfo();
                    //下载完成的时候，存储一个下载文件的路径
                    apkPath = downloadInfo.getFilePath();
                    installApkIfAllowed();
                }
            } else if (baseDialog.getType() == 102) {
                finish();
            }
        }
    }

    /**
     * MainActivity is skipped. Other activities show a single non-cancelable state dialog, and
     * closing it finishes the activity through DialogDismissListener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateEvent event) {
        // 如果是MainActivity, 通过MainActivity处理
        if (activity instanceof MainActivity) {
            return;
        }
        if (!isFinishing() && !isDestroyed()) {
            if (stateDialog != null && stateDialog.isShowing()) {
                return;
            }

            // A new dialog is built per event rather than reused, so it always carries the latest
            // event.
            stateDialog = new StateEventDialog(this, 102, event);
            stateDialog.setOnDismissListener(new DialogDismissListener());
            stateDialog.setCancelable(false);
            stateDialog.setCanceledOnTouchOutside(false);
            stateDialog.display();
        }
    }
}
