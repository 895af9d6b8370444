/*
 * Drives a full-screen live player through time-shift with remote keys and checks each playback
 * request it sends. The EPG bar is opened at the current time and stepped back two minutes, a past
 * minute is played, and one step forward plays a minute later. Then the test pauses and resumes,
 * restarts from a past programme picked in the channel's guide, and confirms the exit dialog to go
 * back to live. Each request is checked by noting the size of PlaybackRoutes.served before an
 * action and handing that count to served(). Live state is read from SessionManager, and the
 * activity is torn down by hand at the end.
 */
package jobs;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.adapter.EpgProgramAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.PlaybackExitDialog;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.PreferenceHelper;
import com.lanvelor.util.SessionManager;
import com.lanvelor.view.EpgBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.AppRunner;
import standin.PlaybackRoutes;

import static jobs.TimeshiftSupport.*;
import static jobs.LiveTestSupport.await;
import static org.junit.Assert.*;

@RunWith(AppRunner.class)
public class J16TimeShiftTest {

    @Test
    public void j16_timeShiftPausesRestartsFromTheMenuAndReturnsToLive() {
        // The channel's guide is EPGURL and its stream lives on the test server, so guide and
        // playback requests both go there.
        LiveChannelInfo channel = new Gson().fromJson("{\"id\":\"103\",\"dname\":\"Sport One\",\"alias\":\"sport1\",\"epgurl\":\""
                + EPGURL + "\",\"url\":\"http://" + AppRunner.server().address() + "/live/sport1.m3u8\"}", LiveChannelInfo.class);
        channel.setClassifyId(AppConstants.ClassifyIds.defaultId);
        // A mutable one-element list under the channel's own classify id, the default one.
        MyApplication.channelsByClassify.put(channel.getClassifyId(), new ArrayList<>(List.of(channel)));
        new PreferenceHelper(MyApplication.getInstance()).putString("save_classify_id", ""); // its first channel
        // setup() runs the lifecycle through resume, so live playback begins before the first
        // await.
        ActivityController<FullScreenPlayerActivity> controller = Robolectric.buildActivity(FullScreenPlayerActivity.class).setup();
        FullScreenPlayerActivity activity = controller.get();
        await("live", () -> SessionManager.getInstance().isPlaying());
        EpgBarView bar = activity.findViewById(R.id.epg_bar_view);
        View playing = activity.findViewById(R.id.icon_playing), paused = activity.findViewById(R.id.icon_pause);
        EpgProgramAdapter programs = get(bar, "programAdapter");

        key(activity, KeyEvent.KEYCODE_DPAD_LEFT); // opens the bar at now
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's shown time when it opened; the expected start times below are derived from it.
        long opened = bar.getCurShowTimeMillis();
        await("today's programmes", () -> programs.getItemCount() > 0 && !(boolean) get(bar, "loading"));
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Counting first means the check below reads only the request made after this point.
        int requests = PlaybackRoutes.served.size();
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER); // play from two minutes ago
        assertEquals(View.VISIBLE, playing.getVisibility());
        // Worked example: bar opened at T, two LEFT presses, then CENTER plays from T - 120000 ms,
        // two minutes earlier.
        assertEquals(opened - 120000, served(requests).get("startTime").getAsLong());
        await("time-shift", () -> SessionManager.getInstance().isPlaying());

        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        requests = PlaybackRoutes.served.size();
        // The request for the new minute is checked only after 2000 ms of looper time. Worked
        // example: T - 120000 plus one RIGHT step gives T - 60000.
        idleFor(2000); // settles: plays from the shown minute
        assertEquals(opened - 60000, served(requests).get("startTime").getAsLong());
        await("time-shift", () -> SessionManager.getInstance().isPlaying());

        key(activity, KeyEvent.KEYCODE_BACK);
        // BACK hides the bar as INVISIBLE, not GONE, and the programme list it loaded is kept.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertTrue(programs.getItemCount() > 0);
        // With the bar hidden, CENTER toggles pause; the second press resumes.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        await("pause", () -> !SessionManager.getInstance().isPlaying() && paused.getVisibility() == View.VISIBLE);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        await("resume", () -> SessionManager.getInstance().isPlaying() && paused.getVisibility() == View.GONE);

        key(activity, KeyEvent.KEYCODE_MENU); // the channel's guide; a past programme restarts time-shift here
        // The guide's pick comes back as an intent for this same activity class, delivered with
        // newIntent below rather than started as a new activity.
        Intent next = pickYesterday(activity);
        assertEquals(FullScreenPlayerActivity.class.getName(), next.getComponent().getClassName());
        requests = PlaybackRoutes.served.size();
        controller.newIntent(next);
        // Both the new request and the bar's shown time move to the picked programme's start.
        assertEquals(at(1, 4, 0), served(requests).get("startTime").getAsLong());
        assertEquals(at(1, 4, 0), bar.getCurShowTimeMillis());

        key(activity, KeyEvent.KEYCODE_BACK); // the exit dialog; confirming goes back to live
        PlaybackExitDialog exit = (PlaybackExitDialog) ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.confirm_yes).performClick();
        // 200 ms of looper time lets the dismissal and the switch back to live run before the
        // checks.
        idleFor(200);
        assertFalse(exit.isShowing());
        assertEquals(View.GONE, playing.getVisibility());
        await("live again", () -> SessionManager.getInstance().isPlaying());
        // Torn down directly because this controller was built here, not through
        // HomeTestSupport.start.
        controller.pause().stop().destroy();
    }
}
