/*
 * Asks for a non-negative whole number in a full-screen dialog whose field accepts digits only.
 * Confirm parses the text into result and dismisses; empty input shows a toast and keeps the
 * dialog open. Callers read getResult() after dismissal, where -1 means nothing was confirmed.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actiontv.tv.mo.R;

public class NumberInputDialog extends BaseDialog {

    private EditText inputField;
    private Button confirmButton;
    private int result = -1; // 默认值为-1
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String input = inputField.getText().toString();

            // 检查输入是否为空
            if (!TextUtils.isEmpty(input)) {
                // The digits-only key listener means no sign or separator reaches parseInt, but a
                // value above int range, such as 3000000000, throws NumberFormatException.
                result = Integer.parseInt(input);
                dismiss();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.please_check_your_input), Toast.LENGTH_LONG).show();
            }
        }
    };

    public NumberInputDialog(Context context, int dialogId) {
       super(context, R.style.full_screen_dialog, dialogId);
        setContentView(R.layout.dialog_number_input);
        initViews();
    }

    private void initViews() {
        // 找到输入框

        inputField = findViewById(R.id.input_field);

        // 找到确定按钮
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

    }

    public int getResult() {
        return result; // 返回输入的数字
    }
}
