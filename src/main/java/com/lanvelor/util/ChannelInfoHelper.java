/*
 * Builds and shows a details dialog for one live channel. A format string is filled with the
 * channel's number, id, category, alias and two yes/no flags, and the channel name is the title.
 */
package com.lanvelor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;

/** The F8 channel details dialog. */
public class ChannelInfoHelper {

    public static void show(Context context, LiveChannelInfo channel) {
        // The category starts as the favourites label for id -2, or else the raw id. It is then
        // replaced by the name of any matching category in MyApplication.liveCateList, the last
        // match winning. For example, classify id 5 with no listed category shows "5".
        String category = channel.getClassifyId() == AppConstants.CateIds.favoriteCateId
                ? context.getString(R.string.live_favourites) : String.valueOf(channel.getClassifyId());
        for (LiveCateInfo cate : MyApplication.liveCateList) {
            if (cate.getCateid() == channel.getClassifyId()) category = cate.getClassify();
        }
        // Catch-up counts as available only when the EPG URL starts with "http"; HD counts only
        // when hd is exactly "1".
        boolean catchUp = channel.getEpgurl() != null && channel.getEpgurl().startsWith("http");
        String text = context.getString(R.string.live_channel_info, channel.getSeq(), channel.getId(), category,
                TextUtils.isEmpty(channel.getAlias()) ? "-" : channel.getAlias(),
                context.getString(catchUp ? R.string.live_yes : R.string.live_no),
                context.getString("1".equals(channel.getHd()) ? R.string.live_yes : R.string.live_no));
        new AlertDialog.Builder(context).setTitle(channel.getDname()).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
