/*
 * Stand-in for the camera QR scanner view (a camera device): the "camera" is the image file
 * named by the system property actiontv.qr.image; with no such image the camera cannot open.
 * Letters are the names the app calls: t open camera, x show scan frame, w start decoding,
 * y stop, j destroy; the delegate e gets m(result), o(dark), h() camera-open error.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

public abstract class QRCodeView extends RelativeLayout {
    public interface e {
        void m(String result);

        void o(boolean isDark);

        void h();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View frame;
    private final Runnable spot = this::decodeFrame;
    private e delegate;
    private File camera;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame = new View(context);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(6, Color.GREEN);
        frame.setBackground(border);
        frame.setVisibility(GONE);
        LayoutParams params = new LayoutParams(480, 480);
        params.addRule(CENTER_IN_PARENT);
        addView(frame, params);
    }

    /** Decodes one frame; null when it holds no code. Runs off the main thread. */
    protected abstract String decode(File image);

    public void setDelegate(e delegate) {
        this.delegate = delegate;
    }

    public void t() {
        String path = System.getProperty("actiontv.qr.image");
        camera = path == null || !new File(path).isFile() ? null : new File(path);
        if (camera == null && delegate != null) delegate.h();
    }

    public void x() {
        frame.setVisibility(VISIBLE);
    }

    public void w() {
        if (camera == null || spotting) return;
        spotting = true;
        handler.postDelayed(spot, 500);
    }

    public void y() {
        spotting = false;
        handler.removeCallbacks(spot);
        frame.setVisibility(GONE);
        camera = null;
    }

    public void j() {
        y();
        delegate = null;
    }

    private void decodeFrame() {
        final File image = camera;
        if (!spotting || image == null) return;
        new Thread(() -> {
            String result = decode(image);
            handler.post(() -> {
                if (!spotting) return;
                if (result == null) {
                    handler.postDelayed(spot, 500);
                } else {
                    spotting = false;
                    if (delegate != null) delegate.m(result);
                }
            });
        }, "qr-decode").start();
    }
}
