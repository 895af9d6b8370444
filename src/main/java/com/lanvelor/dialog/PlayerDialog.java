/*
 * Lets the user view and edit one URL in a text prompt. setUrl fills the field and shows the
 * dialog. OK records whether the trimmed entry differs from what setUrl supplied, and Cancel only
 * closes. The caller reads isChanged and getUrl once the dialog is gone.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelor.R;

/** Shows and edits the stream URL of the channel; OK with another URL marks it changed. */
public class PlayerDialog extends BaseDialog {
    private final EditText input;
    private String original;
    private boolean changed;

    public PlayerDialog(Context context, int dialogId) {
        super(context, dialogId);
        setContentView(R.layout.dialog_live_prompt);
        ((TextView) findViewById(R.id.prompt_text)).setText(R.string.live_player_title);
        input = findViewById(R.id.prompt_input);
        input.setVisibility(View.VISIBLE);
        findViewById(R.id.prompt_ok).setOnClickListener(v -> {
            changed = !getUrl().equals(original);
            dismiss();
        });
        findViewById(R.id.prompt_cancel).setOnClickListener(v -> dismiss());
    }

    /** Shows the dialog with the channel's URL. */
    public void setUrl(String url) {
        // A null URL becomes an empty string, so leaving an empty field untouched counts as
        // unchanged rather than as a new value.
        original = url == null ? "" : url;
        // Reset on every show so a reused dialog does not report the previous answer; Cancel
        // leaves it false.
        changed = false;
        input.setText(original);
        show();
    }

    public boolean isChanged() {
        return changed;
    }

    public String getUrl() {
        return input.getText().toString().trim();
    }
}
