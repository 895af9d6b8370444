/*
 * Shows the live categories that have channels in one list, and the channels of the category under
 * focus in a second list. Both come from MyApplication's shared category list and
 * category-to-channel map. loadData rebuilds the category rows and shows the first category's
 * channels. Focusing or clicking a category row calls showChannels, which swaps the channel list,
 * and clicking a channel row goes to openChannel. UP presses from row 0 of either list go to the
 * host through the handler given to setKeyHandler, and focusContent lets the host move focus into
 * the page.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.adapter.TextRowAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import app.ui.listener.KeyEventListener;

/**
 * Page 1 of the home: the live channel browser. Focusing a category lists its channels; picking a
 * channel saves it as the last channel and opens the live player, which plays the saved channel.
 * Locked categories are left out (the live player does not restore their channels).
 */
public class ChannelPage extends BaseFragment {
    /**
     * May stay null; the key listener then returns false and the list handles UP as usual.
     */
    private KeyEventListener keyHandler;
    private RecyclerView categoryList;
    private final List<LiveCateInfo> categories = new ArrayList<>();
    /**
     * The channels now shown in the channel list; a click indexes into it, so it must change
     * together with the rows, as showChannels does. It holds the map's own list, not a copy.
     */
    private List<LiveChannelInfo> channels = new ArrayList<>();
    private TextRowAdapter categoryAdapter;
    private TextRowAdapter channelAdapter;

    public void setKeyHandler(KeyEventListener keyHandler) {
        this.keyHandler = keyHandler;
    }

    /**
     * Focuses the first attached category row; does nothing before the view exists or while the
     * list has no rows.
     */
    public void focusContent() {
        if (categoryList != null && categoryList.getChildCount() > 0) categoryList.getChildAt(0).requestFocus();
    }

    /** Saves the channel as the live player's last channel and opens the player on it. */
    public static void openChannel(Context context, LiveChannelInfo channel) {
        // The classify id is stored as a string, so an id of 12 is saved as "12".
        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.putString("save_classify_id", String.valueOf(channel.getClassifyId()));
        prefs.putString("save_channel_name", channel.getDname());
        prefs.putString("save_channel_id", channel.getId());
        context.startActivity(new Intent(context, FullScreenPlayerActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_channel, container, false);
        // UP on the first row of either list hands focus back to the tab.
        View.OnKeyListener keys = (v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_DPAD_UP
                && event.getAction() == KeyEvent.ACTION_DOWN && ((RecyclerView) v.getParent()).getChildAdapterPosition(v) == 0
                && keyHandler != null && keyHandler.interceptKey(event);
        categoryAdapter = new TextRowAdapter(new TextRowAdapter.OnRowListener() {
            @Override
            public void onRowClick(int position) {
                showChannels(position);
            }

            // Focus alone switches the channel list, so moving down the categories with the remote
            // updates the channels without a click.
            @Override
            public void onRowFocused(int position) {
                showChannels(position);
            }
        }, keys);
        // The channels field is read at click time, so a click always indexes the rows that
        // showChannels last set.
        channelAdapter = new TextRowAdapter(position -> openChannel(getActivity(), channels.get(position)), keys);
        categoryList = rootView.findViewById(R.id.category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryList.setAdapter(categoryAdapter);
        RecyclerView channelList = rootView.findViewById(R.id.channel_list);
        channelList.setLayoutManager(new LinearLayoutManager(getContext()));
        channelList.setAdapter(channelAdapter);
        // Comes after both lists and adapters are set up, since loadData fills the adapters.
        loadIfVisible();
        return rootView;
    }

    @Override
    protected void loadData() {
        // Cleared first so that a repeated load does not add the same categories twice.
        categories.clear();
        List<String> names = new ArrayList<>();
        for (LiveCateInfo category : MyApplication.liveCateList) {
            List<LiveChannelInfo> list = MyApplication.cateChannelMap.get(category.getCateid());
            String pwd = category.getPwd();
            // A category is skipped when it has no channel list or an empty one, or when its
            // password is neither empty nor "0"; a password of "0" keeps it.
            if (list == null || list.isEmpty() || (!TextUtils.isEmpty(pwd) && !pwd.equals("0"))) continue;
            categories.add(category);
            names.add(category.getClassify());
        }
        categoryAdapter.setRows(names);
        // When no category is kept, position 0 is past the end and showChannels shows an empty
        // channel list.
        showChannels(0);
    }

    private void showChannels(int position) {
        // Positions past the end give an empty list instead of failing; every category kept by
        // loadData had a non-empty list in the map at load time.
        channels = position < categories.size()
                ? MyApplication.cateChannelMap.get(categories.get(position).getCateid()) : new ArrayList<LiveChannelInfo>();
        List<String> names = new ArrayList<>();
        for (LiveChannelInfo channel : channels) names.add(channel.getDname());
        channelAdapter.setRows(names);
    }
}
