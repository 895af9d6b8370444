/*
 * Shows a small options menu over playback for one live channel, with four rows: favorite toggle,
 * full-screen settings, problem report and player URL editing. Each row is a LinearLayout whose
 * focus listener marks its icon as selected, so the D-pad highlight follows focus, and whose click
 * listener runs the row's action. showChannel must be called first: it stores the channel that the
 * actions read, shows the dialog and loads the stored favorite state into the icon. Three of the
 * four actions hand off to another dialog or to the host activity and then dismiss this menu; the
 * favorite toggle keeps it open.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actiontv.tv.mo.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.FavoriteManager;
import com.lanvelor.util.SessionManager;

public class ChannelOptionsDialog extends BaseDialog {
    /**
     * Set only by showChannel and may be null; the favorite, feedback and player actions all read
     * it.
     */
    private LiveChannelInfo channelInfo;
    /**
     * Local copy of the stored favorite state for the current channel, loaded in showChannel and
     * flipped in toggleFavorite; it alone decides which icon is drawn.
     */
    private boolean favorited;
    private ImageView favoriteIcon;
    private LinearLayout favoriteLayout;
    private LinearLayout fullScreenLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout playerLayout;

    public ChannelOptionsDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_play_options);
        favoriteLayout = findViewById(R.id.ll_favorite);
                fullScreenLayout = findViewById(R.id.ll_FullScr);
        feedbackLayout = findViewById(R.id.ll_feedback);
        favoriteIcon = findViewById(R.id.menu_favorite);
        playerLayout = findViewById(R.id.ll_player);

        favoriteLayout.setOnFocusChangeListener((view, hasFocus) -> {
            updateFavoriteFocus(view, hasFocus);
        });

        favoriteLayout.setOnClickListener(view -> {
            toggleFavorite(view);
        });

        fullScreenLayout.setOnFocusChangeListener((view, hasFocus) -> {
            updateFullScreenFocus(view, hasFocus);
        });

        fullScreenLayout.setOnClickListener(view -> {
            openFullScreen(context, view);
        });

        feedbackLayout.setOnFocusChangeListener((view, hasFocus) -> {
            updateFeedbackFocus(view, hasFocus);
        });

        feedbackLayout.setOnClickListener(view -> {
            openFeedback(view);
        });

        playerLayout.setOnFocusChangeListener((view, hasFocus) -> {
            updatePlayerFocus(view, hasFocus);
        });

        playerLayout.setOnClickListener(view -> {
            openPlayer(context, view);
        });
    }

    private void updateFavoriteFocus(View view, boolean hasFocus) {
        favoriteIcon.setSelected(hasFocus);
    }

    /**
     * The local flag flips even with no channel, but the store is only toggled when a channel is
     * set. Example: showChannel loads true, a click sets false, FavoriteManager toggles the entry
     * and the icon becomes ic_fav.
     */
    private void toggleFavorite(View view) {
        if (favorited) {
            favorited = false;
        } else {
            favorited = true;
        }
        if (channelInfo != null) {
            FavoriteManager.toggle(getContext(), channelInfo);
        }
        favoriteIcon.setImageResource(favorited ? R.drawable.ic_fav_selected : R.drawable.ic_fav );
    }

    private void updateFullScreenFocus(View view, boolean hasFocus) {
        findViewById(R.id.menu_FullScr).setSelected(hasFocus);
    }

    /**
     * The constructor's context must be a FullScreenPlayerActivity, or this cast throws
     * ClassCastException.
     */
    private void openFullScreen(Context context, View view) {
        ((FullScreenPlayerActivity) context).showSettingsDialog();
        dismiss();
    }

    private void updateFeedbackFocus(View view, boolean hasFocus) {
        findViewById(R.id.menu_feedback).setSelected(hasFocus);
    }

    private void openFeedback(View view) {
        // Passes the current channel, so a report names the channel this menu was opened for; the
        // menu closes right after.
        new FeedbackDialog2(getContext(), channelInfo, 6000).showFeedback(-1);
        dismiss();
    }

    private void updatePlayerFocus(View view, boolean hasFocus) {
        findViewById(R.id.menu_player).setSelected(hasFocus);
    }

    private void openPlayer(Context context, View view) {
        // The edited URL reaches SessionManager only through this dismiss listener, and only when
        // PlayerDialog reports a change. channelInfo must be non-null by now, because its URL
        // pre-fills the dialog.
        PlayerDialog playerDialog = new PlayerDialog(context, -1);
        playerDialog.setOnDismissListener((dlg) -> {
            if (playerDialog.isChanged())
                SessionManager.getInstance().saveUrl(playerDialog.getUrl());
        });
        playerDialog.setUrl(channelInfo.getUrl());
        dismiss();
    }

    /**
     * show() runs before the favorite lookup, which goes by display name. With a null channel,
     * favorited keeps its previous value and the icon reflects that.
     */
    public void showChannel(LiveChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
        show();
        if (this.channelInfo != null) {
            favorited = FavoriteManager.isFavorite(this.channelInfo.getDname());
        }
        favoriteIcon.setImageResource(favorited ? R.drawable.ic_fav_selected : R.drawable.ic_fav);
    }
}
