/*
 * Shows the message for one StateEvent return code. Code 232 gets special handling: a
 * not-connected message, a non-cancelable dialog, cleared stored account and password, and a
 * logout; confirming then restarts into another activity with is_relogin set. For any other code
 * the text comes from ErrorCodes and confirming only dismisses. The constructor just stores the
 * event; display() binds it and shows the dialog.
 */
package com.lanvelor.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actiontv.tv.mo.R;
import com.lanvelor.activity.BaseActivity;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorCodes;
import com.lanvelor.model.StateEvent;
import com.lanvelor.util.CacheManager;
import com.lanvelor.util.PreferenceHelper;
import com.lanvelor.util.SessionManager;

public class StateEventDialog extends BaseDialog {
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private BaseActivity activity;
    private StateEvent stateEvent;

    public StateEventDialog(BaseActivity activity, int dialogId, StateEvent event) {
        super(activity, R.style.full_screen_dialog,dialogId);
        setContentView(R.layout.dialog_state_event);
        this.activity = activity;
        titleView = findViewById(R.id.state_title);
        messageView = findViewById(R.id.state_message);
        confirmButton = findViewById(R.id.confirm_button);
        stateEvent = event;
    }

    private void bindStateEvent () {

        // For 232 the credentials are cleared and the logout runs as soon as the dialog is
        // displayed, before the user presses confirm.
        if(stateEvent.retCode == 232) {
            messageView.setText(context.getString(R.string.view_not_connect));
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            new PreferenceHelper(getContext()).putString("user_account", "");
            new PreferenceHelper(getContext()).putString("user_pwd", "");
            MyApplication.getInstance().getLoginManager().logout();
        } else {
            messageView.setText(ErrorCodes.getErrorMessage(context,stateEvent.retCode));
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateEvent.retCode == 232) {
                    // From NewVodHomeActivity, session and cache are reset and the app goes to
                    // MainActivity; from any other activity it goes to NewVodHomeActivity. In both
                    // cases the current activity finishes.
                    if (activity instanceof NewVodHomeActivity) {
                        SessionManager.getInstance().reset();
                        CacheManager.getInstance().clear();
                        Intent relogin = new Intent(getContext(), MainActivity.class);
                        relogin.putExtra("is_relogin", true);
                        activity.startActivity(relogin);
                        activity.finish();
                    }else {
                        Intent relogin = new Intent(getContext(), NewVodHomeActivity.class);
                        relogin.putExtra("is_relogin", true);
                        activity.startActivity(relogin);
                        activity.finish();
                    }
                }
                // Runs for every code, after any activity switch.
                dismiss();
            }
        });
    }

    public void display() {
        bindStateEvent();
        show();
    }
}
