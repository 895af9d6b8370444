/*
 * Shows a tip message while two wave images slide back and forth, in opposite directions, across
 * the message card without end. The travel distance depends on the left image's measured width, so
 * a one-shot global-layout listener records that width and restarts the animations once it is
 * known. showMessage may have started them earlier with a width of 0. dismiss stops them, and back
 * is forwarded to the activity.
 */
package com.lanvelor.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.actiontv.tv.mo.R;

public class MarqueeTipDialog extends BaseDialog {
    private Activity activity;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView messageView;
    private ObjectAnimator leftAnimator;
    private ObjectAnimator rightAnimator;
    /**
     * Stays 0 until the first layout pass measures the left image.
     */
    private int imageWidth;

    public MarqueeTipDialog(Activity activity) {
        super(activity, -1);
        this.activity = activity;
        setContentView(R.layout.dialog_marquee_tip);

        leftImage = findViewById(R.id.wave_left);
        leftImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                leftImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                imageWidth = leftImage.getWidth(); // 获取宽度
                // showMessage may have started them before the width was known.
                stopAnimations();
                startAnimations(); // 启动动画
            }
        });
        rightImage = findViewById(R.id.wave_right);
        messageView = findViewById(R.id.marquee_message);

    }

    private void startAnimations() {
        // Reads the card's width from its layout params, so the card needs a fixed width in the
        // layout; MATCH_PARENT (-1) or WRAP_CONTENT (-2) would give a negative distance. Example:
        // a 600 px card and a 100 px image move the left image 0 to 500 to 0 in 3 s, and the right
        // image 0 to -500 to 0.
        int parentWidth = findViewById(R.id.layout_message_card).getLayoutParams().width;

        // 设置左侧图片的动画
        leftAnimator = ObjectAnimator.ofFloat(leftImage, "translationX", 0, parentWidth - imageWidth,0);
        leftAnimator.setDuration(3000);
        leftAnimator.setInterpolator(new LinearInterpolator()); // 线性插值器
        leftAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 无限循环
        leftAnimator.start();
        // 设置右侧图片的动画
        rightAnimator = ObjectAnimator.ofFloat(rightImage, "translationX", 0, -(parentWidth - imageWidth),0);
        rightAnimator.setDuration(3000);
        rightAnimator.setInterpolator(new LinearInterpolator()); // 线性插值器
        rightAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 无限循环
        rightAnimator.start();

    }

    /**
     * Only running animators are cancelled and nulled; one that is not running stays referenced.
     */
    private void stopAnimations() {
        if ( leftAnimator != null && leftAnimator.isRunning()) {
            leftAnimator.cancel();
            leftAnimator = null; // 可选：设置为null以释放资源
        }
        if ( rightAnimator != null && rightAnimator.isRunning()) {
            rightAnimator.cancel();
            rightAnimator = null; // 可选：设置为null以释放资源

        }
    }
    @Override
    public void dismiss() {
        super.dismiss();
        stopAnimations();
    }

    public void showMessage(String message) {
        show();
        if (!TextUtils.isEmpty(message))
            messageView.setText(message);
        // The null check keeps repeat shows from starting a second pair of animators, which relies
        // on dismiss having nulled them. An empty message keeps the previous text.
        if (rightAnimator == null)
            startAnimations();
    }
    @Override
    public void onBackPressed() {
        // Forwards back to the activity instead of dismissing the dialog here.
        activity.onBackPressed();
    }
}
