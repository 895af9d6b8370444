package com.lanvelor.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.util.ImageLoader;

import java.util.Locale;

/**
 * The VOD seek strip: one cell per 10 s of the duration, with PADDING empty cells at each end so
 * that the first and the last cell can stand in the middle of the five shown. A thumbs URL with
 * "%d" gets the second of each cell; without it every cell shows the same image.
 */
public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.Holder> {
    public static final int PADDING = 2;
    private String thumbs;
    private long duration;

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
        notifyDataSetChanged();
    }

    /** 0 means not known yet. */
    public void setDuration(long duration) {
        this.duration = duration;
        notifyDataSetChanged();
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getItemCount() {
        return TextUtils.isEmpty(thumbs) || duration <= 0 ? 0 : (int) ((duration + 9999) / 10000) + 2 * PADDING;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int width = Math.max(parent.getWidth() / (2 * PADDING + 1), 40);
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new LinearLayout.LayoutParams(width - 4, width * 9 / 16));
        TextView time = new TextView(parent.getContext());
        time.setTextColor(0xFFFFFFFF);
        time.setGravity(Gravity.CENTER);
        cell.addView(time, new LinearLayout.LayoutParams(width - 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(cell, image, time);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int slot = position - PADDING;
        boolean pad = slot < 0 || position >= getItemCount() - PADDING;
        holder.itemView.setVisibility(pad ? View.INVISIBLE : View.VISIBLE);
        if (pad) return;
        int second = slot * 10;
        holder.time.setText(String.format(Locale.US, "%02d:%02d", second / 60, second % 60));
        String url = thumbs.contains("%d") ? String.format(Locale.US, thumbs, second) : thumbs;
        ImageLoader.display(holder.itemView.getContext(), holder.image, url, R.drawable.vod_cover_placeholder, R.drawable.vod_cover_placeholder);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView time;

        Holder(View itemView, ImageView image, TextView time) {
            super(itemView);
            this.image = image;
            this.time = time;
        }
    }
}
