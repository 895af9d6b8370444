/*
 * Fills a grid with six FeedbackInfo reasons whose ids run 1 to 6. Clicking a reason posts a
 * FeedbackInfo with that id and null text on EventBus, then dismisses. While the last reason is
 * selected, a text field and a send button appear. Sending non-blank text posts id 6 with that
 * text. The adapter is told of every selection and focus change so it can draw the highlight.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.adapter.FeedbackGridAdapter;
import com.lanvelor.model.FeedbackInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The VOD feedback dialog: the same six reasons as FeedbackDialog2. A pick (or the typed text of the
 * last one, "other") is posted as a FeedbackInfo on EventBus; the player sends it.
 */
public class FeedbackDialog extends BaseDialog {
    /**
     * The order defines the ids, 1 to 6, and the last entry is the one with free text.
     */
    private static final int[] ITEMS = {R.string.feedback_item1, R.string.feedback_item2, R.string.feedback_item3,
            R.string.feedback_item4, R.string.feedback_item5, R.string.feedback_item6};
    private final GridView gridView;
    private final EditText feedbackInput;
    private final TextView submitView;
    private final List<FeedbackInfo> feedbackList = new ArrayList<>();
    private final FeedbackGridAdapter adapter;

    public FeedbackDialog(Context context, int dialogId) {
        super(context, R.style.full_screen_dialog, dialogId);
        setContentView(R.layout.dialog_feedback);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(R.string.feedback_title);
        gridView = findViewById(R.id.gridview);
        feedbackInput = findViewById(R.id.feedback_input);
        submitView = findViewById(R.id.menu_send);
        // The id is the position plus one, e.g. the third entry gets id 3.
        for (int i = 0; i < ITEMS.length; i++) {
            FeedbackInfo info = new FeedbackInfo();
            info.setId(i + 1);
            info.setName(context.getString(ITEMS[i]));
            feedbackList.add(info);
        }
        adapter = new FeedbackGridAdapter(context, feedbackList);
        gridView.setAdapter(adapter);
        // A transparent selector means only the adapter's own drawing shows which reason is
        // selected.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setFocusable(true);
        // A direct pick sends no text.
        gridView.setOnItemClickListener((parent, view, position, id) -> post(feedbackList.get(position).getId(), null));
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Passes the new position, whether the grid has focus, and the first visible
                // position so the adapter can find the on-screen cell.
                adapter.updateSelection(position, gridView.isFocused(), gridView.getFirstVisiblePosition());
                // Shows the input only while the last reason is selected, and hides it otherwise.
                showInput(adapter.getSelectPosition() == adapter.getCount() - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Refreshes the highlight when the grid gains or loses focus. -1 is passed where the first
        // visible position would go.
        gridView.setOnFocusChangeListener((v, hasFocus) -> adapter.updateSelection(gridView.getSelectedItemPosition(), hasFocus, -1));
        feedbackInput.setOnKeyListener((v, keyCode, event) -> {
            // D-pad UP from the text field returns focus to the grid at the first reason. The key
            // is consumed; other keys go on as usual.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                gridView.requestFocus();
                gridView.setSelection(0);
                return true;
            }
            return false;
        });
        submitView.setOnClickListener(v -> {
            String text = feedbackInput.getText().toString();
            // Blank or whitespace-only text is ignored. ITEMS.length, which is 6, equals the last
            // reason's id.
            if (text.trim().length() > 0) post(ITEMS.length, text);
        });
    }

    /** Opens the dialog; the argument is unused here, as in FeedbackDialog2.showFeedback. */
    public void show(int time) {
        // Each opening starts with the text field and send button hidden.
        showInput(false);
        show();
    }

    private void showInput(boolean show) {
        // INVISIBLE rather than GONE keeps the layout's space, so the grid does not move.
        feedbackInput.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        submitView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // Focus moves into the field so typing can start at once.
        if (show) feedbackInput.requestFocus();
    }

    private void post(int id, String text) {
        FeedbackInfo info = new FeedbackInfo();
        info.setId(id);
        info.setText(text);
        // Posted on the calling thread, and the dialog closes right after.
        EventBus.getDefault().post(info);
        dismiss();
    }
}
