/*
 * Hosts a scan view with this activity as its delegate. When m receives a string of the form
 * "...?a=X&b=Y", it decrypts X and Y with CryptUtil, posts them as a UserEvent on the default
 * EventBus, and closes the screen one second later.
 */
package com.lanvelor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lanvelor.R;
import com.lanvelor.model.UserEvent;
import com.common.util.CryptUtil;

import org.greenrobot.eventbus.EventBus;

public class ScanQRCodeActivity extends BaseActivity implements QRCodeView.e {
    private ZXingView scanView;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);

        // Created on the main thread in onCreate and used only to delay finish.
        handler = new Handler();

        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackClick(view));
        scanView = findViewById(R.id.zv_scan_view);
        scanView.setDelegate(this);
    }

    private void onBackClick(View v) {
        ScanQRCodeActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        scanView.j();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startScan();
    }

    private void startScan() {
        scanView.t();
        scanView.x();
        scanView.w();
    }

    @Override
    protected void onStop() {
        super.onStop();
        scanView.y();
    }

    @Override
    public void m(String result) {
        // the scanned content carries login credentials, so it is not logged
        logger.info("onScanQRCodeSuccess");


        // Empty input or input without '?' is ignored.
        if (TextUtils.isEmpty(result) || !result.contains("?")) {
            return;
        }

        // The '?' is escaped because split takes a regex. Only the text after the first '?' is
        // used, so "x?u=A&p=B" gives "u=A&p=B".
        String[] split = result.split("\\?");
        if (split.length >= 2) {
            String paramsString = split[1];
            if (split[1].contains("&")) {
                String[] paramsList = paramsString.split("&");
                if (paramsList.length >= 2) {

                    // The value is the text after the first '='. With no '=', indexOf returns -1
                    // and 0 is used, so the whole pair is taken. The two pairs are read by
                    // position, not by key.
                    int indexOfEqual = paramsList[0].indexOf("=") + 1;
                    String username = paramsList[0].substring(indexOfEqual);

                    int indexOfEqual2 = paramsList[1].indexOf("=") + 1;
                    String password = paramsList[1].substring(indexOfEqual2);

                    CryptUtil cryptUtil = new CryptUtil();
                    EventBus.getDefault().post(new UserEvent(cryptUtil.ifc_decrypt(username), cryptUtil.ifc_decrypt(password)));

                    // Finishes 1000 ms after posting the event.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },1000);
                }
            }
        }

    }

    @Override
    public void o(boolean isDark) {

    }

    @Override
    public void h() {
        logger.info("onScanQRCodeOpenCameraError");
    }
}
