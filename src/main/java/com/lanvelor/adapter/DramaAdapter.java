/*
 * Feeds one section of a vlayout home grid, with the LayoutHelper passed in placing the cells;
 * getItemCount, getItemViewType and onBindViewHolder shift positions by one when a header cell
 * leads. Tiles bind a title and a poster and, on click, call openDrama, which asks the server for
 * the drama's videos and starts VodPlayerActivity. The header starts NewCategoryActivity with
 * cateID as its cpid. Subclasses such as CardAdapter choose the view types and the tile height.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.lanvelor.R;
import com.lanvelor.activity.NewCategoryActivity;
import com.lanvelor.activity.VodPlayerActivity;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.HttpUtil;
import com.lanvelor.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.callback.ResponseCallback;

/**
 * Base of the home's drama grids: a poster tile per drama that opens the player on it, and, when
 * headerType >= 0, a first cell for the grid's whole category that opens NewCategoryActivity.
 */
public abstract class DramaAdapter extends DelegateAdapter.Adapter<DramaAdapter.Holder> {
    private final LayoutHelper helper;
    private final List<NewDramaInfo> dramas;
    /**
     * tileHeight is a dimension resource id, not pixels; a headerType below zero means there is no
     * header.
     */
    private final int itemType, tileHeight, headerType, cateID;
    private final String category;

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.tile_image);
            title = view.findViewById(R.id.tile_title);
        }
    }

    DramaAdapter(LayoutHelper helper, List<NewDramaInfo> dramas, int itemType, int tileHeight, int headerType, String category, int cateID) {
        this.helper = helper;
        this.dramas = dramas;
        this.itemType = itemType;
        this.tileHeight = tileHeight;
        this.headerType = headerType;
        this.category = category;
        this.cateID = cateID;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return helper;
    }

    /**
     * The header count, 0 or 1, by which every drama position is shifted.
     */
    private int headers() {
        return headerType >= 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Eight dramas with a header give 9 cells; a null list gives just the header, or nothing.
        return (dramas == null ? 0 : dramas.size()) + headers();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header; every other cell gets itemType.
        return position < headers() ? headerType : itemType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_tile, parent, false);
        // Each subclass sets the tile height here, so all of its tiles share one height.
        view.getLayoutParams().height = parent.getResources().getDimensionPixelSize(tileHeight);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Context context = holder.itemView.getContext();
        if (position < headers()) {
            // Clearing the tag and the image means a reused tile shows no poster under the header
            // text.
            holder.image.setTag(null);
            holder.image.setImageDrawable(null);
            holder.title.setText(context.getString(R.string.home_all, category == null ? "" : category));
            // The listener is set on every bind because a reused holder would otherwise keep the
            // click of the cell it showed last.
            holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, NewCategoryActivity.class).putExtra("cpid", cateID)));
            return;
        }
        // With a header, position 3 reads dramas.get(2).
        final NewDramaInfo drama = dramas.get(position - headers());
        holder.title.setText(drama.getAlbumTitle());
        ImageLoader.display(context, holder.image, drama.getPosterpath(), R.drawable.home_poster_loading, R.drawable.home_poster_error);
        // Tiles pass season and episode -1, so openDrama starts from the first video unless a
        // video carries those numbers.
        holder.itemView.setOnClickListener(v -> openDrama(context, drama, -1, -1));
    }

    /**
     * Fetches the drama's videos and starts the player on the given season and episode (the first
     * video when none matches), with the list from there on for the next episodes.
     */
    public static void openDrama(final Context context, final NewDramaInfo drama, final int season, final int episode) {
        Map<String, String> params = new HashMap<>();
        params.put("contentId", drama.getContentId());
        HttpUtil.request("video/api/getDramaDetail", params, new ResponseCallback<DramaDetailBean>() {
            @Override
            public void onSuccess(DramaDetailBean detail) {
                List<DramaDetailBean.VideoInfosDTO> videos = detail.getVideoInfos();
                if (videos == null || videos.isEmpty()) {
                    Toast.makeText(context, R.string.no_source, Toast.LENGTH_LONG).show();
                    return;
                }
                // The loop keeps the last match, and with no match the first video is used. For
                // ten videos of season 1, episodes 1 to 10, season 1 episode 4 gives first = 3 and
                // a list of seven videos starting at episode 4.
                int first = 0;
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getSeason() == season && videos.get(i).getEpisode() == episode) first = i;
                }
                // the player counts its episodes from the first of the list it gets
                context.startActivity(new Intent(context, VodPlayerActivity.class).putExtra("dramaInfo", drama).putExtra("videoInfo", videos.get(first))
                        .putParcelableArrayListExtra("series_season", new ArrayList<>(videos.subList(first, videos.size()))));
            }

            @Override
            public void onFailure(String message) {
                // A failure only shows a toast; no player starts.
                Toast.makeText(context, R.string.home_load_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
