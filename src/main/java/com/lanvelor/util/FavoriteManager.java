/*
 * Keeps the favourite channels, identified by display name, in step across a shared-preferences
 * string set, MyApplication's in-memory set and the channel list of the favourites category.
 * isFavorite reads only the in-memory set, while toggle updates all three.
 */
package com.lanvelor.util;

import android.content.Context;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveChannelInfo;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Favourite channels by display name: prefs "FavoriteSet"/"isFavoriteChannel", mirrored in MyApplication and the favourites category. */
public class FavoriteManager {

    public static boolean isFavorite(String dname) {
        Set<String> set = MyApplication.getInstance().getFavoriteSet();
        return set != null && set.contains(dname);
    }

    public static void toggle(Context context, LiveChannelInfo channel) {
        Set<String> old = MyApplication.getInstance().getFavoriteSet();
        // A new set is built and stored, so the one held by MyApplication is replaced rather than
        // changed in place.
        Set<String> set = old == null ? new HashSet<>() : new HashSet<>(old);
        // remove returns false when the name was absent, so add is true exactly when the channel
        // was not yet a favourite.
        boolean add = !set.remove(channel.getDname());
        if (add) set.add(channel.getDname());
        context.getSharedPreferences("FavoriteSet", Context.MODE_PRIVATE).edit().putStringSet("isFavoriteChannel", set).apply();
        MyApplication.getInstance().setFavoriteSet(set);

        // The favourites category list must already exist in cateChannelMap.
        List<LiveChannelInfo> list = MyApplication.cateChannelMap.get(AppConstants.CateIds.favoriteCateId);
        // Any entry with the same name is removed first, so adding never leaves a duplicate.
        list.removeIf(c -> c.getDname().equals(channel.getDname()));
        if (add) {
            try {
                // A clone gets the favourites classify id, so the original channel keeps its own;
                // the list is then ordered by seq, which must parse as an int.
                LiveChannelInfo info = channel.clone();
                info.setClassifyId(AppConstants.CateIds.favoriteCateId);
                list.add(info);
                list.sort(Comparator.comparingInt(c -> Integer.parseInt(c.getSeq())));
            } catch (CloneNotSupportedException ignored) {
            }
        }
    }
}
