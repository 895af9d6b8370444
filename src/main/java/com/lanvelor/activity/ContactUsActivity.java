/*
 * Screen that shows a QR code image built from AppConstants.SHARE_URL with a package parameter,
 * using the default logo drawable as the loading and error image.
 */
package com.lanvelor.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.lanvelor.R;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.ImageLoader;

public class ContactUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);

        loadShareImage();
    }

    private void loadShareImage() {
        ImageView shareLinkQrCode = findViewById(R.id.share_link_qr_code);

        // 分享二维码
        String shareImageUrl = AppConstants.SHARE_URL + "pkg=com.actiontv.tv.mo&t" + System.currentTimeMillis();
        // The millisecond timestamp follows "&t" with no "=", so the URL differs on every call.
        ImageLoader.display(activity, shareLinkQrCode, shareImageUrl, R.drawable.app_default_logo, R.drawable.app_default_logo);
    }
}
