package com.lanvelor.util;

import android.widget.Toast;

import com.lanvelor.application.MyApplication;

/** Short toasts shown through the application context. */
public class ToastUtil {

    public static void show(int stringResId) {
        Toast.makeText(MyApplication.getInstance(), stringResId, Toast.LENGTH_SHORT).show();
    }
}
