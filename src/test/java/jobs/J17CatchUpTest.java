/*
 * Drives the catch-up player, PlayBackActivity, which is started on a programme bean for a channel
 * and a start time. The test checks the first playback request's start time, channel id and time
 * zone, then the loaded guide and the hour ruler. It steps the shown minute, pauses and resumes,
 * and restarts from yesterday's guide through the menu. Last, a new intent switches to another
 * channel's programme. Playback state here is read from CacheManager, and each request is checked
 * by counting PlaybackRoutes.served before the action.
 */
package jobs;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvelor.R;
import com.lanvelor.activity.PlayBackActivity;
import com.lanvelor.adapter.EpgProgramAdapter;
import com.lanvelor.adapter.HourRulerAdapter;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.util.CacheManager;
import com.lanvelor.view.EpgBarBackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.TimeZone;

import standin.AppRunner;
import standin.PlaybackRoutes;

import static jobs.TimeshiftSupport.*;
import static jobs.LiveTestSupport.await;
import static org.junit.Assert.*;

@RunWith(AppRunner.class)
public class J17CatchUpTest {

    @Test
    public void j17_catchUpLoadsTheDayStepsMinutesPausesAndRestartsFromTheMenu() {
        // Counted before the activity starts, so served(requests) reads its first request.
        int requests = PlaybackRoutes.served.size();
        ActivityController<PlayBackActivity> controller = startPlayBack(bean("sport1", at(1, 20, 30)));
        PlayBackActivity activity = controller.get();
        EpgBarBackView bar = activity.findViewById(R.id.epg_bar_back);
        TextView time = bar.findViewById(R.id.timeTextView);
        JsonObject info = served(requests);
        assertEquals(at(1, 20, 30), info.get("startTime").getAsLong());
        assertEquals("103", info.get("channelId").getAsString());
        // The request carries the JVM default zone id, so this holds whatever zone the machine
        // uses.
        assertEquals(TimeZone.getDefault().getID(), info.get("timeZone").getAsString());
        EpgProgramAdapter programs = get(bar, "programAdapter");
        await("programmes, READY", () -> programs.getItemCount() > 0 && CacheManager.getInstance().isPlaying());
        assertEquals(168, ((HourRulerAdapter) get(bar, "timeRulerAdapter")).getItemCount());
        // The label shows the bean's start time as HH:mm.
        assertEquals("20:30", time.getText().toString());

        // Worked example: LEFT, RIGHT, RIGHT moves 20:30 to 20:29, back to 20:30, then 20:31.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("20:31", time.getText().toString());
        requests = PlaybackRoutes.served.size();
        // The request for 20:31 is checked only after 2000 ms of looper time has passed.
        idleFor(2000); // settled: plays from the shown minute
        assertEquals(at(1, 20, 31), served(requests).get("startTime").getAsLong());
        await("READY", () -> CacheManager.getInstance().isPlaying());

        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // With the bar invisible, CENTER toggles pause; iv_play_state is VISIBLE while paused and
        // GONE while playing.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        await("pause", () -> !CacheManager.getInstance().isPlaying()
                && activity.findViewById(R.id.iv_play_state).getVisibility() == View.VISIBLE);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        await("resume", () -> CacheManager.getInstance().isPlaying()
                && activity.findViewById(R.id.iv_play_state).getVisibility() == View.GONE);

        key(activity, KeyEvent.KEYCODE_MENU);
        Intent next = pickYesterday(activity);
        assertEquals(PlayBackActivity.class.getName(), next.getComponent().getClassName());
        requests = PlaybackRoutes.served.size();
        // The same activity takes the picked programme; both the request and the time label move
        // to 04:00.
        controller.newIntent(next);
        assertEquals(at(1, 4, 0), served(requests).get("startTime").getAsLong());
        assertEquals("04:00", time.getText().toString());

        // another channel's programme: its guide and its stream
        PlayBackBean news = bean("news1", at(1, 6, 0));
        // A new id and a news1 guide URL, so the request must carry channel 101 and the guide must
        // load news1's programmes.
        news.setId("101");
        news.setEpgurl(EPGURL.replace("sport1", "news1"));
        requests = PlaybackRoutes.served.size();
        // The bean travels under the "playback" extra of a bare intent.
        controller.newIntent(new Intent().putExtra("playback", news));
        assertEquals("101", served(requests).get("channelId").getAsString());
        // The list object is fetched once and then polled, so the await passes only if the adapter
        // fills this same list.
        List<EpgItem> guide = get(programs, "programs");
        await("its guide", () -> !guide.isEmpty() && guide.get(0).getTitle().equals("Night Desk"));
        // Pause, stop, destroy in lifecycle order ends playback before the next test.
        controller.pause().stop().destroy();
    }
}
