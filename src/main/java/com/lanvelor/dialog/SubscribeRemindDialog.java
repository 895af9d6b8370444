/*
 * Shows a reminder with the channel name, the programme title and its start time. It records
 * whether the user pressed Watch, and callers read isConfirmed after the dialog closes.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.SubscribeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** "Your programme starts now": Watch or Cancel. Reused: each show clears the previous answer. */
public class SubscribeRemindDialog extends BaseDialog {
    private final TextView message;
    private final TextView watch;
    private boolean confirmed;

    public SubscribeRemindDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_live_prompt);
        message = findViewById(R.id.prompt_text);
        watch = findViewById(R.id.prompt_ok);
        watch.setText(R.string.live_watch);
        // Only Watch sets the flag; Cancel, or any other way of closing, leaves it false.
        watch.setOnClickListener(v -> {
            confirmed = true;
            dismiss();
        });
        findViewById(R.id.prompt_cancel).setOnClickListener(v -> dismiss());
    }

    public void showInfo(SubscribeInfo info) {
        confirmed = false;
        // The start time is epoch milliseconds formatted as hours and minutes in the device zone,
        // e.g. 20:30; the string resource takes channel, title and time in that order.
        message.setText(getContext().getString(R.string.live_remind_text, info.getChannelInfo().getDname(), info.getTitle(),
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(info.getStartTime()))));
        show();
        // Focus moves to Watch after show, so the first OK key press confirms.
        watch.requestFocus();
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
