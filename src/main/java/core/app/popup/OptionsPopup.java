/*
 * Rebuilds the rows on every show, each a title plus a horizontally scrolling strip of focusable
 * labels. Category numbers are handed out in order as rows are added, so they shift by one
 * depending on whether an episode row exists. A click dismisses the popup and records a chosen
 * speed or aspect index, so the next show highlights it. It then passes the category, position and
 * shown label to the listener.
 */
package core.app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.DramaDetailBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The VOD options panel at the bottom of the player: one row per category (episodes when there is
 * a list, subtitles, audio, speed, aspect, feedback), moved through with the D-pad. A choice is
 * reported as (category number, position in its row, label); a label ending "_cur" marks the
 * current item and is shown highlighted, without the suffix.
 */
public class OptionsPopup extends PopupWindow {
    private static final List<String> SPEEDS = Arrays.asList("0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "2.0x");
    private static final String CUR = "_cur";
    private final Activity activity;
    private final OptionsListener listener;
    private final LinearLayout rows;
    /**
     * Index into SPEEDS of the current speed; 2 is "1.0x".
     */
    private int speed = 2;
    /**
     * Index into the aspect labels; 0 is the fit entry.
     */
    private int aspect = 0;
    /**
     * Set during show to the first item of the first row added, so focus can start there.
     */
    private View first;

    public interface OptionsListener {
        void onOptionSelected(int category, int position, String text);
    }

    public OptionsPopup(Activity activity, OptionsListener listener) {
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.listener = listener;
        rows = (LinearLayout) getContentView();
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(48, 24, 48, 24);
        rows.setBackgroundColor(0xE0101820);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View anchor, int gravity, List<String> subtitles, List<String> audios, List<DramaDetailBean.VideoInfosDTO> episodes) {
        rows.removeAllViews();
        // With episodes, the rows are 0 episodes, 1 subtitles, 2 audio, 3 speed, 4 aspect and 5
        // feedback. Without episodes, subtitles are 0 and feedback is 4.
        int category = 0;
        if (episodes != null && !episodes.isEmpty()) {
            List<String> labels = new ArrayList<>();
            for (DramaDetailBean.VideoInfosDTO video : episodes) labels.add(video.getSeason() + " - " + video.getEpisode());
            addRow(category++, R.string.vod_episodes, labels);
        }
        // Copies the list so that appending the off entry leaves the caller's list unchanged; off
        // sits at position subtitles.size().
        List<String> subs = new ArrayList<>(subtitles);
        subs.add(activity.getString(R.string.off));
        addRow(category++, R.string.vod_subtitles, subs);
        addRow(category++, R.string.vod_audio, audios);
        addRow(category++, R.string.vod_speed, mark(SPEEDS, speed));
        addRow(category++, R.string.vod_aspect, mark(Arrays.asList(activity.getString(R.string.vod_aspect_fit), "16:9", "4:3",
                activity.getString(R.string.vod_aspect_zoom)), aspect));
        addRow(category, R.string.vod_feedback, Collections.singletonList(activity.getString(R.string.feedback_title)));
        showAtLocation(anchor, gravity, 0, 0);
        first.requestFocus();
    }

    /**
     * Returns a copy with "_cur" appended to the current label, so speed 2 gives "1.0x_cur".
     * current must be a valid index.
     */
    private static List<String> mark(List<String> labels, int current) {
        List<String> marked = new ArrayList<>(labels);
        marked.set(current, marked.get(current) + CUR);
        return marked;
    }

    private void addRow(int category, int titleRes, List<String> labels) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = text(activity.getString(titleRes));
        title.setTextColor(0xFFB0B8C0);
        row.addView(title, new LinearLayout.LayoutParams(260, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout items = new LinearLayout(activity);
        for (int i = 0; i < labels.size(); i++) {
            String label = String.valueOf(labels.get(i));
            boolean current = label.endsWith(CUR);
            // Strips the suffix for both the display and the value reported, so "1.0x_cur" shows
            // and reports "1.0x".
            String value = current ? label.substring(0, label.length() - CUR.length()) : label;
            // Only the shown text gets " (Dolby)"; the listener receives value with "_Dolby" kept.
            TextView item = text(value.replace("_Dolby", " (Dolby)"));
            int normal = current ? 0xFFFFB300 : 0xFFFFFFFF;
            item.setTextColor(normal);
            item.setFocusable(true);
            // rows stays empty only while the first row is being built, so only that row's first
            // item becomes first.
            if (i == 0 && rows.getChildCount() == 0) first = item;
            // When focus leaves, the item returns to normal, so the current item gets its
            // highlight colour back.
            item.setOnFocusChangeListener((v, focused) -> {
                v.setBackgroundColor(focused ? 0xFFFFB300 : 0);
                ((TextView) v).setTextColor(focused ? 0xFF000000 : normal);
            });
            int position = i;
            item.setOnClickListener(v -> {
                dismiss();
                // Matching on the title resource finds the speed and aspect rows whatever category
                // number they got.
                if (titleRes == R.string.vod_speed) speed = position;
                if (titleRes == R.string.vod_aspect) aspect = position;
                listener.onOptionSelected(category, position, value);
            });
            items.addView(item);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        scroll.setFocusable(false);
        scroll.addView(items);
        row.addView(scroll);
        rows.addView(row);
    }

    private TextView text(String value) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(22);
        view.setPadding(24, 12, 24, 12);
        return view;
    }
}
