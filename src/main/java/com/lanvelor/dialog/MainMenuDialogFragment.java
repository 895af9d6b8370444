/*
 * The menu's category list is a copy of MyApplication.liveCateList with a Favourites entry added
 * right after Search. Selecting a category fills the channel list from
 * MyApplication.cateChannelMap, and selecting a channel loads its programmes for today through
 * EpgDataLoader. The cates, channels and programmes lists always match their ListViews row for
 * row. The menu reaches the player only through EventBus events ("action_switch_channel",
 * "action_star_playback" and the idle event) and through keys forwarded to the activity. refresh()
 * realigns the lists to the current channel, or to a pending search, each time the menu becomes
 * visible.
 */
package com.lanvelor.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EpgDetailItem;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.EpgDataLoader;
import com.lanvelor.util.SubscribeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The live menu: categories (Search and Favourites first), their channels, the selected channel's
 * programmes of today. A plain instance starts hidden (the player shows it on OK), a search one
 * visible. Keys and search text restart the idle countdown, which waits while the password dialog
 * is open and whose end posts "action_dislog_time_finish"; BACK and digits go to the player, which
 * closes the menu. A password category shows its channels once its password is typed: they stay in
 * MyApplication.hiddenChannels until then.
 */
public class MainMenuDialogFragment extends DialogFragment {
    /**
     * Ten seconds without a key or a search edit posts the idle event.
     */
    private static final long IDLE_MS = 10000;
    /**
     * Argument key for the pending search text. refresh() removes it once used.
     */
    private static final String SEARCH = "search_content";

    /**
     * Main-thread handler that runs the idle runnable and delivers EPG results.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only the event is posted here; closing the menu is left to the receiver.
     */
    private final Runnable idle = () -> EventBus.getDefault().post(new EventBusEvent("action_dislog_time_finish", null));
    private final List<LiveCateInfo> cates = new ArrayList<>();
    private final List<LiveChannelInfo> channels = new ArrayList<>();
    private final List<EpgItem> programmes = new ArrayList<>();
    /**
     * current is the channel playing in the player. epgChannel is the channel whose programmes are
     * shown, and it is also used to drop stale loads.
     */
    private LiveChannelInfo current, epgChannel;
    /**
     * Starts at -1, so the first category selection always fills the channel list.
     */
    private int shownCate = -1;
    private ListView cateList, channelList, epgList;
    private EditText searchInput;
    private TextView epgTitle;

    public static MainMenuDialogFragment newInstance(LiveChannelInfo channel) {
        // A null search text makes show() hide the fragment straight after adding it.
        return newSearchInstance(channel, null);
    }

    public static MainMenuDialogFragment newSearchInstance(LiveChannelInfo channel, String searchText) {
        MainMenuDialogFragment fragment = new MainMenuDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("channel", channel);
        args.putString(SEARCH, searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // super.show commits the add, and a second transaction then hides the fragment. The dialog
        // gets built but stays out of sight until the player un-hides it.
        if (TextUtils.isEmpty(getArguments().getString(SEARCH))) manager.beginTransaction().hide(this).commit();
    }

    /** The player dismisses the menu (e.g. on a digit key): it gets a fresh hidden one, so OK opens it at once. */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        // Only the full-screen player is asked to set up its menu again.
        if (getActivity() instanceof FullScreenPlayerActivity) ((FullScreenPlayerActivity) getActivity()).showMainMenu();
    }

    /** New arguments while shown (a voice search) are applied at once. */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // If there is no view yet, or the menu is hidden, the new arguments wait for
        // onActivityCreated or for the next un-hide.
        if (getView() != null && !isHidden()) refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = getArguments().getParcelable("channel");
        // Kept registered until onDestroy, so the current channel is tracked even while hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent full-screen theme lets the video show around the menu.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Every key, whether forwarded or not, restarts the countdown.
            restartIdle();
            // Digits count only when the search box does not have focus, so numbers can still be
            // typed into a search.
            boolean digit = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && !searchInput.hasFocus();
            // Other keys return false and are handled by the dialog, such as list navigation.
            if (keyCode != KeyEvent.KEYCODE_BACK && !digit) return false;
            // Only ACTION_DOWN is forwarded. Both DOWN and UP are consumed, so the dialog never
            // handles BACK itself.
            if (event.getAction() == KeyEvent.ACTION_DOWN) getActivity().onKeyDown(keyCode, event);
            return true;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_main_menu, container, false);
        cateList = root.findViewById(R.id.menu_categories);
        channelList = root.findViewById(R.id.menu_channels);
        epgList = root.findViewById(R.id.menu_epg);
        searchInput = root.findViewById(R.id.menu_search);
        epgTitle = root.findViewById(R.id.menu_epg_title);
        channelList.setEmptyView(root.findViewById(R.id.menu_channels_empty));
        epgList.setEmptyView(root.findViewById(R.id.menu_epg_empty));

        // Appended to on each view creation. cates starts empty only on the fragment's first view.
        cates.addAll(MyApplication.liveCateList);
        LiveCateInfo favourites = new LiveCateInfo();
        favourites.setCateid(AppConstants.CateIds.favoriteCateId);
        favourites.setClassify(getString(R.string.live_favourites));
        // Favourites goes just after Search. If Search is missing, cateIndex gives -1, so it lands
        // at index 0.
        cates.add(cateIndex(AppConstants.CateIds.searchCateId) + 1, favourites);
        List<String> names = new ArrayList<>();
        for (LiveCateInfo cate : cates) names.add(cate.getClassify());
        cateList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.live_menu_row, names));

        // Reselecting the category already shown does not rebuild the channel list.
        cateList.setOnItemSelectedListener(selected(position -> {
            if (position != shownCate) showCategory(position);
        }));
        // A click always shows the category again. A locked category asks for its password;
        // otherwise focus goes to the search box for Search, or to the channel list.
        cateList.setOnItemClickListener((p, v, position, id) -> {
            showCategory(position);
            if (password(cates.get(position)) != null) askPassword(position);
            else (searchInput.isShown() ? searchInput : channelList).requestFocus();
        });
        // Moving over a channel shows its programmes without switching to it.
        channelList.setOnItemSelectedListener(selected(position -> loadEpg(channels.get(position))));
        channelList.setOnItemClickListener((p, v, position, id) ->
                EventBus.getDefault().post(new EventBusEvent("action_switch_channel", channels.get(position))));
        // Rows match the programmes list one to one, so the position indexes it directly.
        epgList.setOnItemClickListener((p, v, position, id) -> onProgramme(programmes.get(position)));
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Every edit reruns the search over all channels.
            public void afterTextChanged(Editable s) {
                restartIdle();
                search(s.toString());
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the dim, the playing video stays fully visible behind the menu.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (!isHidden()) refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hiding the fragment alone leaves the dialog window up, so the window is hidden too. A
        // visible menu starts its countdown.
        if (isHidden()) getDialog().hide();
        else restartIdle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hide change can arrive before the dialog exists.
        if (getDialog() == null) return;
        if (hidden) {
            // No countdown runs while hidden, so the idle event fires only for a visible menu.
            handler.removeCallbacks(idle);
            getDialog().hide();
        } else {
            getDialog().show();
            refresh();
            restartIdle();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending idle post so it cannot fire after the fragment is gone.
        handler.removeCallbacks(idle);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The player switched channel: the menu follows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        // Switch events without a channel leave current as it is.
        if ("action_switch_channel".equals(event.eventAction) && event.eventModel1 != null) {
            current = (LiveChannelInfo) event.eventModel1;
        }
    }

    private void restartIdle() {
        // Removing before posting keeps a single pending countdown.
        handler.removeCallbacks(idle);
        handler.postDelayed(idle, IDLE_MS);
    }

    /** On show: a pending search text opens the Search category, else the current channel's category. */
    private void refresh() {
        String text = getArguments() == null ? null : getArguments().getString(SEARCH);
        if (!TextUtils.isEmpty(text)) {
            // Removed so later shows go back to the current channel instead of repeating the
            // search.
            getArguments().remove(SEARCH);
            select(cateList, cateIndex(AppConstants.CateIds.searchCateId));
            showCategory(cateIndex(AppConstants.CateIds.searchCateId));
            // Setting the text fires the TextWatcher, which runs the search. showCategory has
            // already made the box visible.
            searchInput.setText(text);
            return;
        }
        if (current == null) return;
        // A channel whose category is not in the list falls back to the first category.
        int index = Math.max(0, cateIndex(current.getClassifyId()));
        select(cateList, index);
        showCategory(index);
        // Channels are matched by display name, not id, and each match is selected, so the last
        // match ends up selected and focused.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getDname().equals(current.getDname())) {
                select(channelList, i);
                loadEpg(channels.get(i));
                channelList.requestFocus();
            }
        }
    }

    /**
     * Returns -1 when no category has the id.
     */
    private int cateIndex(int cateId) {
        for (int i = 0; i < cates.size(); i++) {
            if (cates.get(i).getCateid() == cateId) return i;
        }
        return -1;
    }

    private static void select(ListView list, int position) {
        // Checking the row draws the highlight, and setting the selection scrolls to it and moves
        // the cursor there.
        list.setItemChecked(position, true);
        list.setSelection(position);
    }

    /** The password of the category's hidden channels, or null when none is hidden. */
    private static String password(LiveCateInfo cate) {
        // A category with no channel list has no password.
        List<LiveChannelInfo> list = MyApplication.cateChannelMap.get(cate.getCateid());
        for (LiveChannelInfo channel : list == null ? new ArrayList<LiveChannelInfo>() : list) {
            // Returns the stored password of the first hidden channel found in the category.
            String pwd = MyApplication.hiddenChannels.get(channel.getSeq());
            if (pwd != null) return pwd;
        }
        return null;
    }

    private void showCategory(int position) {
        // Recorded before the search branch returns, so the selection guard also covers Search.
        shownCate = position;
        LiveCateInfo cate = cates.get(position);
        boolean search = cate.getCateid() == AppConstants.CateIds.searchCateId;
        searchInput.setVisibility(search ? View.VISIBLE : View.GONE);
        if (search) {
            search(searchInput.getText().toString());
            return;
        }
        List<LiveChannelInfo> list = MyApplication.cateChannelMap.get(cate.getCateid());
        boolean locked = password(cate) != null;
        ((TextView) channelList.getEmptyView()).setText(locked ? R.string.live_locked : R.string.live_no_channels);
        // A locked category shows no channels, even though its list exists.
        setChannels(list == null || locked ? new ArrayList<>() : list);
    }

    private void askPassword(int position) {
        // Read before the dialog opens. It is not null, because askPassword runs only for locked
        // categories.
        String pwd = password(cates.get(position));
        NumberInputDialog dialog = new NumberInputDialog(getActivity(), -1);
        dialog.setOnDismissListener(d -> {
            restartIdle();
            // The entered number is turned into a string and compared with the stored password. On
            // a match, every channel of the category leaves hiddenChannels in the shared
            // application state, so searches also find them from then on.
            if (pwd.equals(String.valueOf(dialog.getResult()))) {
                for (LiveChannelInfo channel : MyApplication.cateChannelMap.get(cates.get(position).getCateid())) {
                    MyApplication.hiddenChannels.remove(channel.getSeq());
                }
                showCategory(position);
            } else {
                Toast.makeText(getActivity(), R.string.live_wrong_password, Toast.LENGTH_SHORT).show();
            }
        });
        // The countdown pauses while the password dialog is open, and the dismiss listener
        // restarts it.
        handler.removeCallbacks(idle);
        dialog.show();
    }

    /** Channels whose name contains the text, or whose number is the text; locked channels are left out. */
    private void search(String text) {
        List<LiveChannelInfo> found = new ArrayList<>();
        // Trimmed and lower-cased with Locale.ROOT, so matching does not depend on the device
        // language's case rules.
        String key = text.trim().toLowerCase(Locale.ROOT);
        // An empty key lists no channels rather than all of them.
        for (LiveChannelInfo channel : key.isEmpty() ? new ArrayList<LiveChannelInfo>() : MyApplication.allChannels) {
            if (MyApplication.hiddenChannels.containsKey(channel.getSeq())) continue;
            // Matches a name containing the key, or a number equal to it. For example, "5" matches
            // channel 5 and any name containing "5".
            if (channel.getDname().toLowerCase(Locale.ROOT).contains(key) || key.equals(channel.getSeq())) found.add(channel);
        }
        // Sorted by numeric channel number, so 9 comes before 10. Every seq must parse as an int
        // here.
        found.sort(Comparator.comparingInt(c -> Integer.parseInt(c.getSeq())));
        setChannels(found);
    }

    private void setChannels(List<LiveChannelInfo> list) {
        channels.clear();
        channels.addAll(list);
        List<String> rows = new ArrayList<>();
        // Each row reads "number  name".
        for (LiveChannelInfo channel : channels) rows.add(channel.getSeq() + "  " + channel.getDname());
        channelList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.live_menu_row, rows));
        // An empty list leaves no row to select, so the programme pane is cleared here.
        if (channels.isEmpty()) loadEpg(null);
    }

    /** Today's programmes of the channel (those starting today on the device clock); none for null. */
    private void loadEpg(LiveChannelInfo channel) {
        // Set before loading starts, so later results can be checked against it.
        epgChannel = channel;
        epgTitle.setText(channel == null ? "" : channel.getDname());
        programmes.clear();
        showProgrammes();
        // Without an alias nothing is loaded, and the pane stays empty.
        if (channel == null || TextUtils.isEmpty(channel.getAlias())) return;
        EpgDataLoader.loadDay(channel, new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()),
                items -> handler.post(() -> {
                    // Results for a channel that is no longer shown are dropped, comparing by
                    // reference.
                    if (channel != epgChannel) return;
                    programmes.clear();
                    programmes.addAll(items);
                    showProgrammes();
                }));
    }

    private void showProgrammes() {
        // After detaching, getString and the adapter context are no longer available.
        if (getActivity() == null) return;
        long now = System.currentTimeMillis();
        List<String> rows = new ArrayList<>();
        for (EpgItem item : programmes) {
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(item.getStartTime()));
            String row = getString(R.string.live_epg_row, time, item.getTitle());
            // At most one suffix is added: replay for ended programmes, now for the one running,
            // reminder for a subscribed future one.
            if (item.getEndTime() <= now) row += "  " + getString(R.string.live_epg_replay);
            else if (item.getStartTime() <= now) row += "  " + getString(R.string.live_epg_now);
            else if (SubscribeManager.isSubscribed(subscription(item))) row += "  " + getString(R.string.live_epg_reminder);
            rows.add(row);
        }
        epgList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.live_menu_row, rows));
    }

    /**
     * A new object is built on each call from the title, the start time and epgChannel.
     */
    private SubscribeInfo subscription(EpgItem item) {
        SubscribeInfo info = new SubscribeInfo();
        info.setTitle(item.getTitle());
        info.setStartTime(item.getStartTime());
        info.setChannelInfo(epgChannel);
        return info;
    }

    /** A past programme is replayed, the current one switches to its channel, a future one is (un)subscribed. */
    private void onProgramme(EpgItem item) {
        long now = System.currentTimeMillis();
        if (item.getEndTime() <= now) {
            // Catch-up needs an http(s) epgurl on the channel. Otherwise only a toast is shown.
            if (epgChannel.getEpgurl() == null || !epgChannel.getEpgurl().startsWith("http")) {
                Toast.makeText(getActivity(), R.string.live_no_catchup, Toast.LENGTH_SHORT).show();
                return;
            }
            EpgDetailItem detail = new EpgDetailItem();
            detail.setTitle(item.getTitle());
            detail.setStartTime(item.getStartTime());
            detail.setChannelInfo(epgChannel);
            // The player starts playback from this programme's start.
            EventBus.getDefault().post(new EventBusEvent("action_star_playback", detail));
        } else if (item.getStartTime() <= now) {
            EventBus.getDefault().post(new EventBusEvent("action_switch_channel", epgChannel));
        } else {
            // After toggling, the rows are rebuilt to update the reminder mark. setAdapter resets
            // the selection, so the old position is restored, with -1 clamped to 0.
            SubscribeManager.toggle(subscription(item));
            int position = epgList.getSelectedItemPosition();
            showProgrammes();
            epgList.setSelection(Math.max(0, position));
        }
    }

    /**
     * Wraps a position callback as a selection listener that ignores "nothing selected".
     */
    private static AdapterView.OnItemSelectedListener selected(java.util.function.IntConsumer action) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                action.accept(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        };
    }
}
