package com.lanvelor.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lanvelor.R;

/** The listening overlay of voice search: shows "listening", the recognised text or "did not hear anything". */
public class VoiceSearchDialog extends BaseDialog {
    private final TextView textView;

    public VoiceSearchDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_voice_search);
        textView = findViewById(R.id.voice_text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
