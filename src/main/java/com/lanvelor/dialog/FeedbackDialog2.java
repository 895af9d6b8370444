/*
 * Lets the viewer report a problem with a live channel, either by picking one of six fixed reasons
 * in a grid or, when the last grid cell is selected, by typing free text. showFeedback builds the
 * reason list and shows the dialog. Selecting or clicking a cell sets selectedFeedback, and a
 * click or the submit button calls submitFeedback. submitFeedback packs channel, app and device
 * fields into JSON, encrypts them with CryptoUtil into one form parameter, shows a toast,
 * schedules a dismiss through the handler and posts to the feedback URL. The same handler also
 * redraws the adapter's highlight shortly after the grid regains focus.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actiontv.tv.mo.R;
import com.lanvelor.adapter.FeedbackGridAdapter;
import com.lanvelor.model.FeedbackInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.CryptoUtil;
import com.lanvelor.util.HttpRequest;
import com.lanvelor.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackDialog2 extends BaseDialog {
    private TextView titleView;
    private GridView gridView;
    private EditText feedbackInput;
    private TextView submitView;

    private FeedbackGridAdapter adapter;
    private int selectedIndex;
    /**
     * The reason that submitFeedback sends. It stays null until a cell is selected or text is
     * submitted, and submitFeedback dereferences it without a check.
     */
    private FeedbackInfo selectedFeedback = null;
    private LiveChannelInfo channelInfo;
    /**
     * Filled by buildFeedbackList with ids 1 to 6 in grid order, so position p holds id p+1. The
     * entry at the last position is the one tied to the free-text field.
     */
    private List<FeedbackInfo> feedbackList = new ArrayList<>();

    public FeedbackDialog2(Context context, LiveChannelInfo channel, int dialogId) {
        super(context, R.style.full_screen_dialog, dialogId);
        setContentView(R.layout.dialog_feedback);
        this.channelInfo = channel;
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_dialog_title);
        titleView.setText(R.string.feedback_title);

        gridView = findViewById(R.id.gridview);
        feedbackInput = findViewById(R.id.feedback_input);
        submitView = findViewById(R.id.menu_send);

        // Hides the grid's own highlight; the selection look is drawn by the adapter through
        // updateSelection instead.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new FeedbackItemClickListener());
        gridView.setOnItemSelectedListener(new FeedbackItemSelectedListener());
        gridView.setOnFocusChangeListener(gridFocusListener);
        gridView.setFocusable(true);

        feedbackInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, moves the caret after any existing text and asks for the soft keyboard
                // implicitly.
                if (hasFocus) {
                    feedbackInput.setSelection(feedbackInput.getText().length());
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(feedbackInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        feedbackInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // D-pad up from the text field selects the first grid cell and consumes the key,
                // so the field never passes it on.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    gridView.setSelection(0);
                    return true;
                }
                return false;
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is ignored. Otherwise the text is stored untrimmed under id
                // 6, the same id as the last grid reason, and the keyboard is hidden before
                // sending.
                if (feedbackInput.getText().toString().trim().length() > 0) {
                    selectedFeedback = new FeedbackInfo();
                    selectedFeedback.setText(feedbackInput.getText().toString());
                    selectedFeedback.setId(6);
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(feedbackInput.getWindowToken(), 0);
                    submitFeedback();
                }
            }
        });
    }

    /**
     * Needs channelInfo and selectedFeedback to be non-null. If building the JSON or encrypting it
     * throws, the trace is printed and params stays empty, but the toast, the dismiss and the post
     * still follow.
     */
    private void submitFeedback() {
        Map<String, String> params = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("exceptionId", "" + selectedFeedback.getId());
            json.put("programId", channelInfo.getSeq());
            json.put("programType", "1");
            json.put("programName", channelInfo.getDname());
            json.put("appName", context.getResources().getString(R.string.app_name));
            json.put("appPackage", "com.actiontv.tv.mo");
            json.put("appVersion", "20260305V100");
            json.put("boxModel", Build.MODEL);
            json.put("mac", AppUtil.getMacAddress());
            json.put("text", selectedFeedback.getText());
            json.put("pathPos", String.valueOf(SessionManager.getInstance().getPathPos()));
            params.put("JSONObject", CryptoUtil.getInstance().encrypt(json.toString(), "YOUR_16_CHAR_KEY"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Message 2008 dismisses the dialog 1.5 seconds later through the handler. The success
        // toast, reading "(id)name" plus the success string, appears before the request is sent
        // and does not wait for a reply.
        handler.sendEmptyMessageDelayed(2008, 1500);
        showToast("(" + channelInfo.getId() + ")" + channelInfo.getDname() + getContext().getResources().getString(R.string.feedback_success));

        // The callback is empty, so the server's response is never examined.
        new HttpRequest().post(AppConstants.FEEDBACK_URL, params, new HttpRequest.Callback() {
        });
    }

    private void setupFeedbackList() {
        buildFeedbackList();
    }

    /**
     * Appends six reasons without clearing the list, so it expects one call per dialog instance.
     * The adapter wraps this same list, which keeps feedbackList.get(position) in step with the
     * grid.
     */
    private void buildFeedbackList() {
        FeedbackInfo feInfo1 = new FeedbackInfo();
        FeedbackInfo feInfo2 = new FeedbackInfo();
        FeedbackInfo feInfo3 = new FeedbackInfo();
        FeedbackInfo feInfo4 = new FeedbackInfo();
        FeedbackInfo feInfo5 = new FeedbackInfo();
        FeedbackInfo feInfo6 = new FeedbackInfo();
        feInfo1.setId(1);
        feInfo1.setName(context.getResources().getString(R.string.feedback_item1));
        feInfo2.setId(2);
        feInfo2.setName(context.getResources().getString(R.string.feedback_item2));
        feInfo3.setId(3);
        feInfo3.setName(context.getResources().getString(R.string.feedback_item3));
        feInfo4.setId(4);
        feInfo4.setName(context.getResources().getString(R.string.feedback_item4));
        feInfo5.setId(5);
        feInfo5.setName(context.getResources().getString(R.string.feedback_item5));
        feInfo6.setId(6);
        feInfo6.setName(context.getResources().getString(R.string.feedback_item6));
        feedbackList.add(feInfo1);
        feedbackList.add(feInfo2);
        feedbackList.add(feInfo3);
        feedbackList.add(feInfo4);
        feedbackList.add(feInfo5);
        feedbackList.add(feInfo6);

        adapter = new FeedbackGridAdapter(context, feedbackList);
        gridView.setAdapter(adapter);
    }

    /**
     * Inflates a custom toast layout and places it at the right edge, offset 50 px horizontally
     * and 500 px vertically.
     */
    private void showToast(String message) {

        Toast toast = new Toast(getContext());
        View view = View.inflate(getContext(), R.layout.toast_custom, null);

        TextView textView = view.findViewById(R.id.tx);
        textView.setText(message);//设置要显示的内容
        toast.setView(view);
        //设置Toast的显示位置
        toast.setGravity(Gravity.RIGHT, 50, 500);
        //显示Toast
        toast.show();

    }


    /**
     * Builds the list before show(), so the grid has its adapter when it is first laid out.
     */
    public void showFeedback(int time) {
        setupFeedbackList();
        show();
    }

    /**
     * A click selects and submits in one step, the last cell included, so a single press sends
     * that reason.
     */
    private class FeedbackItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            selectedFeedback = feedbackList.get(position);
            submitFeedback();
        }
    }

    /**
     * Cancels any pending 1001 refresh so it cannot overwrite this newer selection. With six
     * items, position 5 equals getCount()-1: the input and submit views appear and focus moves
     * into the field. Any other position hides them with INVISIBLE, which keeps their layout
     * space.
     */
    private class FeedbackItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // 处理选中事件
            handler.removeMessages(1001);
            adapter.updateSelection(position, gridView.isFocused(), gridView.getFirstVisiblePosition());
            selectedFeedback = feedbackList.get(position);

            Log.e("11111", "handleMessage: mProgramGridAdapter.getSelectPosition()=" + adapter.getSelectPosition());
            Log.e("11111", "handleMessage: mGridVodShow.getSelectedItemPosition()=" + gridView.getSelectedItemPosition());
            if (adapter.getSelectPosition() == adapter.getCount() - 1) {
                feedbackInput.setVisibility(View.VISIBLE);
                submitView.setVisibility(View.VISIBLE);
                feedbackInput.requestFocus();
            } else {
                feedbackInput.setVisibility(View.INVISIBLE);
                submitView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Losing focus redraws the current cell as unfocused. Gaining focus posts 1001 after 200 ms,
     * and that message redraws the adapter's remembered cell as focused and sets the input's
     * visibility to match.
     */
    private View.OnFocusChangeListener gridFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                adapter.updateSelection(gridView.getSelectedItemPosition(), hasFocus, -1);
            } else {
                handler.sendEmptyMessageDelayed(1001, 200);
            }

        }
    };

    /**
     * Created with no explicit Looper, so it runs on the thread that builds the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("111", "++handleMessage: " + msg.arg1);
            switch (msg.what) {
                case 1001:
                    // Uses the adapter's remembered position rather than the grid's, so the
                    // highlight returns to the last cell the adapter drew.
                    adapter.updateSelection(adapter.getSelectPosition(), true, -1);
                    if (adapter.getSelectPosition() == adapter.getCount() - 1) {
                        feedbackInput.setVisibility(View.VISIBLE);
                        submitView.setVisibility(View.VISIBLE);
                    } else {
                        feedbackInput.setVisibility(View.INVISIBLE);
                        submitView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2008:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };


}
