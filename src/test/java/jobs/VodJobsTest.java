/*
 * Runs two long scenarios of the VOD player under AppRunner. The first resumes a saved history
 * entry, then seeks with a key and changes speed and aspect ratio. It then lets the episode run
 * into the next one through the P2P URL, switches to a Dolby audio track and leaves with two BACK
 * presses. The second checks that a feedback choice is posted to the operator server once, and
 * that a repeat within the cooldown only shows a toast. Both wait for READY with awaitReady and
 * move time with idleFor on the main looper, so player positions follow looper time exactly.
 */
package jobs;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.forcetech.android.ForceTV;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.gson.Gson;
import com.lanvelor.R;
import com.lanvelor.activity.VodPlayerActivity;
import com.lanvelor.dialog.DolbyTipDialog;
import com.lanvelor.dialog.FeedbackDialog;
import com.lanvelor.model.DramaDetailBean.VideoInfosDTO;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.FeedbackInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import core.app.data.DramaHistoryManager;
import standin.AppRunner;
import standin.OperatorServer;

import static jobs.VodTestSupport.*;
import static jobs.LiveTestSupport.await;
import static org.junit.Assert.*;

@RunWith(AppRunner.class)
public class VodJobsTest {

    @Test
    public void j21_playsFromHistoryThenNextEpisodeThroughP2pAndLeavesOnSecondBack() {
        new ForceTV().d(); // as MainActivity does at start
        // History for d21 stores season 1, episode 1 and seek 7. The seek is in seconds, so
        // playback is expected to resume at 7000 ms.
        DramaHistory history = new DramaHistory();
        history.setDramaid("d21");
        history.setSeason(1);
        history.setNum(1);
        history.setSeek(7);
        DramaHistoryManager.getInstance().saveHistory(history);
        // Built inline rather than with video() so that it also carries a thumbs poster URL.
        VideoInfosDTO first = new Gson().fromJson("{\"p2purl\":\"" + HTTP + "\",\"season\":1,\"episode\":1,\"type\":2,"
                + "\"thumbs\":\"http://" + SERVER + "/vod/poster101.png\"}", VideoInfosDTO.class);
        // The current video is first and the list is [first, episode 2 over P2P], so the automatic
        // next episode is the P2P one.
        ActivityController<VodPlayerActivity> controller = start("d21", first, first, video(P2P, 1, 2, 2));
        VodPlayerActivity activity = controller.get();

        SimpleExoPlayer player = awaitReady(activity, 1);
        assertEquals(7000, player.getCurrentPosition(), 100);
        // After 600 ms of looper time the loading view must be gone.
        idleFor(600);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());

        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT); // the cover strip shows from READY at 00:00; the seek follows 1 s after the last key
        // At 900 ms the pending seek has not run, and playback alone from about 7.6 s stays under
        // 9 s. The next 100 ms completes the 1 s delay and the seek lands on 10 s.
        idleFor(900);
        assertTrue(player.getCurrentPosition() < 9000);
        idleFor(100);
        assertEquals(10000, player.getCurrentPosition(), 50);

        choose(activity, "1.5x");
        long before = player.getCurrentPosition();
        // At 1.5x, 2000 ms of looper time advances the media clock by exactly 3000 ms.
        idleFor(2000);
        assertEquals(before + 3000, player.getCurrentPosition());
        // Speed goes back to 1.0x so the remaining time to the episode's end is counted at normal
        // rate.
        choose(activity, "1.0x");
        choose(activity, "4:3");
        // The 4:3 option must set the content frame's aspect ratio to 1.333.
        assertEquals(4f / 3, ((AspectRatioFrameLayout) activity.findViewById(R.id.exo_content_frame)).getAspectRatio(), 0.001);

        // The position is already past 13 s here, so 10 s at 1.0x passes the end of the 20 s
        // episode.
        idleFor(10000); // the 20 s episode ends; episode 2 comes through the P2P engine
        player = awaitReady(activity, 2);
        assertEquals(0, player.getCurrentPosition(), 100);
        // The P2P episode plays from a local loopback URL on any port, ending in the channel path
        // vod7.m3u8.
        assertTrue(VodTestSupport.<String>get(activity, "playbackUrl").matches("http://127\\.0\\.0\\.1:\\d+/vod7\\.m3u8"));
        choose(activity, "en (Dolby)"); // an AC-3 track: the Dolby tip first, the switch when it closes
        DefaultTrackSelector selector = get(activity, "trackSelector");
        TrackGroupArray audio = selector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_AUDIO);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof DolbyTipDialog && tip.isShowing());
        // While the tip is shown, the audio override still points at group 0.
        assertEquals(0, selector.getParameters().getSelectionOverride(C.TRACK_TYPE_AUDIO, audio).groupIndex);
        tip.dismiss();
        // idleFor(0) runs the tasks posted by the dismiss, which apply the override to group 1.
        idleFor(0);
        assertEquals(1, selector.getParameters().getSelectionOverride(C.TRACK_TYPE_AUDIO, audio).groupIndex);

        key(activity, KeyEvent.KEYCODE_BACK);
        // The first BACK only shows the one_more_back toast and keeps the activity.
        assertEquals(activity.getString(R.string.one_more_back), toast());
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // The history check comes after destroy and must record episode 2, the one that was
        // playing.
        controller.pause().stop().destroy();
        assertEquals(2, DramaHistoryManager.getInstance().getHistory("d21").getNum());
    }

    @Test
    public void j22_feedbackIsPostedOnceWithinTheCooldownAndIdZeroSendsNothing() throws Exception {
        // A single video with no list: season 2, episode 3.
        ActivityController<VodPlayerActivity> controller = start("d22", video(HTTP, 2, 3, 2));
        VodPlayerActivity activity = controller.get();
        OperatorServer server = AppRunner.server();
        // Other tests may already have posted to the shared server, so only posts after this count
        // are examined.
        int before = server.posts.size();

        EventBus.getDefault().post(new FeedbackInfo());
        // With the feedback event posted, the back button is expected to open a FeedbackDialog,
        // which is then the latest dialog.
        activity.findViewById(R.id.backBtn).performClick();
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridview);
        // Clicking grid position 1 must close the dialog and send exceptionId "2".
        grid.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        // The POST is sent off the main thread, so the test polls for it.
        await("feedback POST", () -> server.posts.size() > before);
        OperatorServer.Request post = server.posts.get(before);
        assertEquals("/feedback", post.path);
        // The JSONObject parameter arrives encrypted; after decrypting it, the JSON must name the
        // chosen exception, drama d22 and episode 3. The JSON string is also the failure message.
        String json = standin.EpgRoutes.decrypt(post.param("JSONObject"), "PLACEHOLDER_KEY!");
        assertTrue(json, json.contains("\"exceptionId\":\"2\"") && json.contains("\"programId\":\"d22\"") && json.contains("\"episode\":3"));

        FeedbackInfo again = new FeedbackInfo();
        again.setId(3);
        EventBus.getDefault().post(again);
        // A second feedback within the cooldown only shows the feedback_interval toast.
        assertEquals(activity.getString(R.string.feedback_interval), toast());
        // The real 300 ms sleep gives a stray network call time to arrive before the count is
        // checked.
        Thread.sleep(300);
        assertEquals(before + 1, server.posts.size());
        controller.pause().stop().destroy();
    }
}
