/*
 * Collects account and password in a dialog that touch and cancel cannot close, and reports the
 * user's choice through EventBus instead of callbacks. Login posts a UserEvent with the trimmed
 * credentials, the login-code button posts a LoginCodeEvent, and both then dismiss. Close or back
 * dismisses the dialog and finishes the owning activity. The login-code button is hidden when
 * ClickUtil.isAllowed() is false. Focus listeners swap the background and text colour so D-pad
 * focus is visible.
 */
package com.lanvelor.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actiontv.tv.mo.R;
import com.lanvelor.model.LoginCodeEvent;
import com.lanvelor.model.UserEvent;
import com.lanvelor.util.ClickUtil;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class LoginDialog extends BaseDialog {
	private Activity activity;
	private EditText accountInput;
	private EditText passwordInput;
	private Button loginButton;
    private Button closeButton;
	private Button loginCodeButton;
	/**
	 * One listener is shared by all three buttons and dispatches on the view id.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.login_button:
				String account = accountInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();

				// Emptiness is tested after trimming, so whitespace-only input counts as empty; a
				// toast appears and the dialog stays open.
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
					Toast.makeText(activity,"please check your input", Toast.LENGTH_SHORT).show();
				} else {
					// Only a subscriber registered on the default bus acts on this event. The
					// dialog closes right after posting and does not wait for the login result.
					EventBus.getDefault().post(new UserEvent(account, password));
					dismiss();
				}
				break;
            case R.id.close_button:
                dismiss();
                // Closing the dialog also ends the activity behind it, so the user cannot get past
                // login without signing in.
                activity.finish();
                break;
			case R.id.login_code_button:
                EventBus.getDefault().post(new LoginCodeEvent());
				dismiss();
				break;
			}
		}
	};
	public LoginDialog(Activity activity, int dialogId) {
		super(activity, R.style.full_screen_dialog, dialogId);
		this.activity = activity;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_login);
		initViews();
	}

	private void initViews() {
		loginButton = findViewById(R.id.login_button);
        closeButton = findViewById(R.id.close_button);

		loginButton.setOnClickListener(buttonClickListener);
		loginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					loginButton.setBackground(activity.getResources().getDrawable(R.drawable.button_selected));
					loginButton.setTextColor(Color.parseColor("#FFFFFF"));
				}else {
					loginButton.setBackground(activity.getResources().getDrawable(R.drawable.button_normal));
					loginButton.setTextColor(Color.parseColor("#000000"));
				}

			}
		});
		loginCodeButton = findViewById(R.id.login_code_button);
        // GONE also removes the button's space, but its listeners are still attached below.
        if(!ClickUtil.isAllowed()){
			loginCodeButton.setVisibility(View.GONE);
		}
		loginCodeButton.setOnClickListener(buttonClickListener);
		loginCodeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Casts only after the type check, so the listener recolours whatever Button it is
				// attached to.
				if(v instanceof Button) {
					Button button = (Button)v;
					if(hasFocus) {
						button.setBackground(activity.getResources().getDrawable(R.drawable.button_selected));
						button.setTextColor(Color.parseColor("#FFFFFF"));
					}else {
						button.setBackground(activity.getResources().getDrawable(R.drawable.button_normal));
						button.setTextColor(Color.parseColor("#000000"));
					}
				}

			}
		});
        closeButton.setOnClickListener(buttonClickListener);
		// The fields are looked up last; they are read only when the login button is clicked.
		accountInput = findViewById(R.id.account_input);
		passwordInput = findViewById(R.id.password_input);
	}




	/**
	 * Ends the activity as well. super finds the dialog not cancelable and does not cancel it.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
		activity.finish();
        super.onBackPressed();
	}

    /**
     * Acts on the back key's down event, then still hands the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            activity.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
