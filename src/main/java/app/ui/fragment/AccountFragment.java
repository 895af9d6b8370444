/*
 * Shows the signed-in user's name, remaining VIP days and a version label, and offers update-check
 * and logout buttons. An update check builds a request URL against the host at index
 * triedHosts.size() in AppConstants.SERVER_HOSTS. When the request's first callback runs, or the
 * reply is not valid JSON, it records that host and calls itself again for the next one until
 * every host has been tried, then clears the set. A reply with code 0 is decrypted, parsed into
 * AppInfo entries and passed to handleUpdateInfo. Logout runs LogoutTask on a single-thread
 * executor, then clears the saved credentials and restarts MainActivity.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actiontv.tv.mo.R;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.AppInfo;
import com.lanvelor.model.UserInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.DownloadManager;
import com.lanvelor.util.FileUtils;
import com.lanvelor.util.PreferenceHelper;
import com.lanvelor.util.SignHelper;
import com.common.util.CryptUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.callback.KeyEventListener;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    private TextView usernameView;
    private TextView versionView;
    private TextView vipDaysView;
    /**
     * Hosts already tried in the current update check. Its size is the index of the next host in
     * AppConstants.SERVER_HOSTS, so hosts are used in array order. Every ending path clears it;
     * otherwise the next check would start further along the array.
     */
    private final Set<String> triedHosts = new HashSet<>();
    /**
     * Created in the constructor and shut down in onDestroy. Because it has one thread, logout
     * tasks queue and run one at a time.
     */
    private ExecutorService executor;
    /**
     * Set through setKeyHandler. The update button's key listener calls it on D-pad presses, so it
     * must be set before the user can press a D-pad key there.
     */
    private KeyEventListener keyHandler;

    public AccountFragment() {
        this.executor = Executors.newSingleThreadExecutor();
    }
    /**
     * Compares the installed versionCode, parsed from AppUtil.getVersionCode() with
     * Integer.parseInt, against the server entry. For example, installed 12 and latest 12 deletes
     * any downloaded APK for that package and shows the new_version toast. Installed 11 and latest
     * 12 shows a long toast built from app_name and help_dialog_title, then starts the download.
     */
    private void handleUpdateInfo(AppInfo latest) {
        if (Integer.parseInt(AppUtil.getVersionCode()) >= latest.getVersioncode()) {
            FileUtils.deleteFile(DownloadManager.getInstance().getApkPath(latest.getPkgname()));
            showCustomToast(getContext().getResources().getString(R.string.new_version));
        } else {
            String update = getContext().getResources().getString(R.string.app_name) + " " + getContext().getResources().getString(R.string.help_dialog_title);
            Toast.makeText(getContext(), update, Toast.LENGTH_LONG).show();
            DownloadManager.getInstance().download(latest);
        }
    }

    /**
     * Needs rootView to be inflated already, which is why onCreateView calls it after inflating.
     * This fragment handles clicks on all three buttons.
     */
    private  void initViews() {
        usernameView = rootView.findViewById(R.id.tv_username);
        versionView = rootView.findViewById(R.id.tv_version);
        vipDaysView = rootView.findViewById(R.id.tv_vip_days);
        rootView.findViewById(R.id.btn_update).setOnClickListener(this);
        rootView.findViewById(R.id.btn_logout).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);

        versionView.setText("20260305V100");
        UserInfo user = MyApplication.getInstance().getUserInfo();
        // With no UserInfo, the username and VIP-days views keep whatever text the layout gives
        // them.
        if (user != null) {
            usernameView.setText(user.getUsername());
            int leftDays = user.getVdays();
            // The day count is joined directly to the surpluse_day string. For example, 30 gives
            // "30" followed by that string's text.
            vipDaysView.setText(leftDays + getContext().getString(R.string.surpluse_day));
        }
        // Only ACTION_DOWN of the four D-pad arrows is handed to keyHandler, and its return value
        // decides whether the event is consumed. Every other key, and every key release, returns
        // false so the view's default handling runs.
        rootView.findViewById(R.id.btn_update).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction()==KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                            keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                            keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return keyHandler.onInterceptKey(event);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Inflates the custom layout with no parent and shows it as a short toast centred on screen.
     */
    private void showCustomToast(String message) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.custom_toast_layout, null);
        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(message);
        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The sign is computed over an empty parameter map. If URL encoding throws, encryptedSign
     * stays null and String.format writes "null" into the URL.
     */
    private void requestAppVersion() {
        Map<String, String> signParam = new HashMap<>();
        String sign = SignHelper.getInstance().sign(signParam);
        String encryptedSign = null;
        try {
            CryptUtil cryptUtil = new CryptUtil();
            encryptedSign = URLEncoder.encode(cryptUtil.ifc_encrypt(sign), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The host index comes from the tried-host count. For example, after two hosts have been
        // tried, this call uses SERVER_HOSTS[2].
        String url = String.format(Locale.US, AppConstants.VERSION_URL_FORMAT,
                AppConstants.SERVER_HOSTS[triedHosts.size()], encryptedSign,
                AppUtil.getAppId(), AppUtil.getChannelId(), AppUtil.getVersionCode(), AppUtil.getDeviceId());

        logger.info("getAppVersion--->url=" + url);

        b.f.c.k.c.d request = b.f.c.a_2.n(url);

        request.w(this);
        ((b.f.c.k.b_2) request).v(2);

        ((b.f.c.k.b_2) request).f(new b.f.c.d.c_2() {
            // Marks the host just used as tried. It then retries with the next one while any
            // remain. With three hosts, adding the third makes the size 3, which is not below the
            // length, so the set is cleared and the check stops.
            @Override
            public void b(b.f.c.j.d<String> response) {
                super.b(response);
                logger.info("updateApp, strMsg=" + response.a());

                //请求失败时换下一个服务器重试
                triedHosts.add(AppConstants.SERVER_HOSTS[triedHosts.size()]);
                if (triedHosts.size() < AppConstants.SERVER_HOSTS.length) {
                    requestAppVersion();
                } else {
                    triedHosts.clear();
                }
            }

            @Override
            public void c(b.f.c.j.d<String> response) {
                // Returns without touching any view if initViews has not yet assigned the views.
                if (usernameView == null) {
                    return;
                }
                String responseData = response.a();
                logger.info("response:" + responseData);

                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // A missing or non-integer "code" throws JSONException. The catch below then
                    // moves on to the next host.
                    int errorCode = jsonObject.getInt("code");
                    logger.info("response errorCode=" + errorCode);
                    // Only code 0 is processed. Any other code ends the check with no retry and no
                    // message.
                    if (errorCode == 0) {
                        String decrypted = new CryptUtil().ifc_decrypt(jsonObject.getString("content"));
                        // An empty decrypted payload ends the check silently.
                        if (TextUtils.isEmpty(decrypted)) {
                            triedHosts.clear();
                            return;
                        }
                        Gson gson = new Gson();
                        List<AppInfo> appInfos = gson.fromJson(decrypted, new TypeToken<List<AppInfo>>() {
                        }.getType());

                        // Only the first entry whose package name equals the literal below is
                        // handled. If no entry matches, nothing is shown. An empty or null list
                        // shows the new_version toast.
                        if (appInfos != null && appInfos.size() > 0) {
                            for (AppInfo info : appInfos) {
                                if (info.getPkgname().equals("com.actiontv.tv.mo")) {
                                    handleUpdateInfo(info);
                                    break;
                                }
                            }
                        } else {
                            showCustomToast(getContext().getResources().getString(R.string.new_version));
                        }
                        // Clearing here makes the next button press start again from
                        // SERVER_HOSTS[0].
                        triedHosts.clear();
                    } else {
                        triedHosts.clear();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is handled like the retry callback above: the
                    // host is recorded and the next one is tried, if any remains.
                    triedHosts.add(AppConstants.SERVER_HOSTS[triedHosts.size()]);
                    if (triedHosts.size() < AppConstants.SERVER_HOSTS.length) {
                        requestAppVersion();
                    } else {
                        triedHosts.clear();
                    }
                }
            }
        });
    }

    public void requestInitialFocus() {
        // Callers must invoke this after onCreateView, because it looks the button up through
        // rootView.
        rootView.findViewById(R.id.btn_update).requestFocus(); // 设置固定焦点
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                // Runs on the fragment's own single-thread executor instead of the shared
                // AsyncTask pool.
                new LogoutTask().executeOnExecutor(executor);
                break;
            case R.id.btn_update:
                requestAppVersion();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView. The registration is valid because
        // BaseFragment declares an @Subscribe method for DownloadInfo.
        EventBus.getDefault().register(this);
        // Inflates with the container's context and no parent, so container must be non-null here.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_account, null);
        logger.debug("baseFragment      onCreateView");
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // shutdown lets a queued or running logout finish but accepts no new tasks.
        executor.shutdown();
        super.onDestroy();
    }


    @Override
    protected void loadData() {

    }

    public void setKeyHandler(KeyEventListener keyHandler) {
        this.keyHandler = keyHandler;
    }

    /**
     * onPreExecute shows the loading dialog. doInBackground then runs the logout call on the
     * executor thread, and onPostExecute, back on the main thread, dismisses the dialog and
     * branches on the returned code.
     */
    class LogoutTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            return MyApplication.getInstance().getUserManager().logout();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissLoading();

            // A non-zero result is shown as the message ErrorCodes maps it to, and the user stays
            // on this screen.
            if (result != 0) {
                Toast.makeText(getContext(), com.lanvelor.jni.ErrorCodes.getErrorMessage(getContext(), result), Toast.LENGTH_LONG).show();
            } else {
                PreferenceHelper preferenceHelper = new PreferenceHelper(getContext());
                // Saved credentials are overwritten with empty strings rather than removed.
                preferenceHelper.putString("user_account", "");
                preferenceHelper.putString("user_pwd", "");

                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("is_relogin", true);
                startActivity(intent);
                // Finishing the current activity after starting MainActivity keeps Back from
                // returning to this account screen.
                getActivity().finish();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

}
