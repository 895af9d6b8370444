/*
 * Fills a horizontal RecyclerView with one fixed-width cell per hour start time, supplied as epoch
 * milliseconds. Each cell is labelled with HH:mm, or with MM-dd when the hour starts at midnight.
 * Every cell is exactly oneHourPixels wide, so a pixel offset along the ruler maps linearly to a
 * time.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The catch-up bar's hour ruler: one cell per hour, newest first, labelled at its start. */
public class HourRulerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Width in pixels given to every hour cell. The same scale must be used by whatever places
     * marks against the ruler.
     */
    private final int oneHourPixels;
    /**
     * The adapter's own copy of the hour starts, in milliseconds and in display order.
     */
    private final List<Long> hours = new ArrayList<>();
    /**
     * Both formatters use the default locale and time zone, and they are only used while binding.
     */
    private final SimpleDateFormat hourFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat dayFmt = new SimpleDateFormat("MM-dd", Locale.getDefault());

    public HourRulerAdapter(int oneHourPixels) {
        this.oneHourPixels = oneHourPixels;
    }

    /**
     * Replaces the hours with a copy, so later changes to the caller's list are not seen until
     * this is called again.
     */
    public void setHours(List<Long> hourTimes) {
        hours.clear();
        hours.addAll(hourTimes);
        notifyDataSetChanged();
    }

    public void clear() {
        hours.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_hour, parent, false);
        // The width is overridden after inflation, so the layout file's width never applies.
        view.getLayoutParams().width = oneHourPixels;
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A cell at local midnight formats as "00:00" and gets the date label instead.
        Date hour = new Date(hours.get(position));
        String label = hourFmt.format(hour);
        // Midnight shows the day it starts.
        ((TextView) holder.itemView).setText("00:00".equals(label) ? dayFmt.format(hour) : label);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
