/*
 * Holds programmes in display order and binds each to a text block with its start and end times
 * and its title, sized by pixelsPerMinute. prependPrograms puts a list before the current
 * programmes and appendPrograms after them; each notifies only the inserted range. clear empties
 * everything and redraws the strip.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.model.EpgItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The catch-up bar's programme strip: newest first, each block as wide as its minutes. */
public class EpgProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int pixelsPerMinute;
    private final List<EpgItem> programs = new ArrayList<>();
    /**
     * Times are formatted in the device's default time zone and locale.
     */
    private final SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public EpgProgramAdapter(int pixelsPerMinute) {
        this.pixelsPerMinute = pixelsPerMinute;
    }

    /** A first load: its programmes are the newest. */
    public void prependPrograms(List<EpgItem> list) {
        // The list keeps its own order at the front: its first item becomes position 0.
        programs.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
    }

    /** A later page: earlier programmes. */
    public void appendPrograms(List<EpgItem> list) {
        int start = programs.size();
        programs.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void clear() {
        programs.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_program, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EpgItem item = programs.get(position);
        // A 30-minute programme at 4 pixels a minute is 120 px wide. Anything shorter than a
        // minute, or ending before it starts, counts as one minute.
        long minutes = Math.max(1, (item.getEndTime() - item.getStartTime()) / 60000);
        holder.itemView.getLayoutParams().width = (int) (minutes * pixelsPerMinute);
        ((TextView) holder.itemView).setText(timeFmt.format(new Date(item.getStartTime())) + "-"
                + timeFmt.format(new Date(item.getEndTime())) + "\n" + item.getTitle());
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }
}
