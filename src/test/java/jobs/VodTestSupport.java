/*
 * Helpers shared by the VOD tests. They build the activity's intent from JSON through Gson and
 * start it with Robolectric setup. They read private fields such as player, currentVideo,
 * playbackUrl and optionsPopup by reflection. They also move the main looper's clock, send keys
 * straight to the activity, pick options from the popup and read the latest toast. Because the
 * player runs on looper time, a test that calls idleFor gets predictable positions.
 */
package jobs;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.lanvelor.R;
import com.lanvelor.activity.VodPlayerActivity;
import com.lanvelor.model.DramaDetailBean.VideoInfosDTO;
import com.lanvelor.model.NewDramaInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.AppRunner;

import static jobs.LiveTestSupport.await;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts VodPlayerActivity on the server stand-in's sample media and looks into it. */
final class VodTestSupport {
    /**
     * The address of the operator server that AppRunner runs; every URL below points at it.
     */
    static final String SERVER = AppRunner.server().address();
    static final String HTTP = "http://" + SERVER + "/vod/sample.m3u8";
    /**
     * The host:port plus one channel segment (vod7) is the shape parseP2pUrl accepts.
     */
    static final String P2P = "p2p://" + SERVER + "/vod7";

    /**
     * The URL is always stored as p2purl, for HTTP sources too. The values are concatenated into
     * JSON unescaped, so a URL containing a quote would break the parse.
     */
    static VideoInfosDTO video(String url, int season, int episode, int type) {
        return new Gson().fromJson("{\"p2purl\":\"" + url + "\",\"season\":" + season + ",\"episode\":" + episode
                + ",\"type\":" + type + "}", VideoInfosDTO.class);
    }

    /**
     * The dramaId becomes the drama's contentId, which is the key the history is stored under.
     * With no list arguments, no series_season extra is added and the activity runs with a single
     * item.
     */
    static Intent intent(String dramaId, VideoInfosDTO video, VideoInfosDTO... list) {
        NewDramaInfo drama = new Gson().fromJson("{\"contentId\":\"" + dramaId + "\",\"albumTitle\":\"Sample\",\"name\":\"Sample\",\"type\":2,\"rating\":\"8.5\"}", NewDramaInfo.class);
        Intent intent = new Intent().putExtra("dramaInfo", drama).putExtra("videoInfo", video);
        if (list.length > 0) intent.putParcelableArrayListExtra("series_season", new ArrayList<>(Arrays.asList(list)));
        return intent;
    }

    static ActivityController<VodPlayerActivity> start(String dramaId, VideoInfosDTO video, VideoInfosDTO... list) {
        // setup takes the activity through create, start, resume and visible before returning.
        return Robolectric.buildActivity(VodPlayerActivity.class, intent(dramaId, video, list)).setup();
    }

    /** The activity's player once it is READY with the given episode. */
    static SimpleExoPlayer awaitReady(VodPlayerActivity activity, int episode) {
        // The player field is read again on each poll, since it may be null or replaced while
        // episodes change. The episode check keeps a READY state from the previous episode from
        // counting.
        await("READY", () -> {
            SimpleExoPlayer p = get(activity, "player");
            return p != null && p.getPlaybackState() == Player.STATE_READY
                    && ((VideoInfosDTO) get(activity, "currentVideo")).getEpisode() == episode;
        });
        // The field is read again after the wait, so the caller gets the player of the awaited
        // episode.
        return get(activity, "player");
    }

    static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; with 0 it runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void key(VodPlayerActivity activity, int keyCode) {
        // The keys go to the activity's dispatchKeyEvent and not to a focused view. The idle
        // afterwards runs whatever the key handling posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the options popup with DOWN and clicks the item with this text. */
    static void choose(VodPlayerActivity activity, String text) {
        // The popup field is read after DOWN, since the popup may be created by that key. The test
        // fails if the popup is not showing or no view has exactly this text.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        PopupWindow popup = get(activity, "optionsPopup");
        View item = find(popup.getContentView(), text);
        if (!popup.isShowing() || item == null) fail("no option " + text);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order for the first TextView whose text matches character by
     * character.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The text of the latest toast, plain or with the player's toast layout. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        // A toast with a custom view is read from its R.id.message text; otherwise the plain toast
        // text is used.
        TextView message = view == null ? null : view.findViewById(R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        try {
            // getDeclaredField only searches the object's own runtime class, so an inherited field
            // fails with an AssertionError. A wrong T only shows up as a ClassCastException where
            // the result is used.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
