/*
 * Tests the time-shift playback screen with beans built by TimeshiftSupport. Stepping forward
 * stops a minute before now, and stepping past the day's end closes the screen. The programme
 * strip loads one day and appends earlier days as it scrolls. A channel with no guide, an intent
 * with no extras and a playlist that stops changing are also covered. Each test starts
 * PlayBackActivity through startPlayBack and destroys its own controller. PlaybackRoutes.served
 * shows what the player requested.
 */
package jobs;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.PlayBackActivity;
import com.lanvelor.adapter.EpgProgramAdapter;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.util.CacheManager;
import com.lanvelor.view.EpgBarBackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.AppRunner;
import standin.PlaybackRoutes;

import static jobs.TimeshiftSupport.*;
import static jobs.LiveTestSupport.await;
import static org.junit.Assert.*;

@RunWith(AppRunner.class)
public class TimeshiftRulesTest {

    @Test
    public void forwardStopsNearNowAndTheDayEndCloses() {
        // 90 s before now. One 60 s step lands 30 s before now, and a further step would come
        // within a minute of now.
        long start = System.currentTimeMillis() - 90000;
        ActivityController<PlayBackActivity> controller = startPlayBack(bean("sport1", start));
        PlayBackActivity activity = controller.get();
        EpgBarBackView bar = activity.findViewById(R.id.epg_bar_back);
        // get reads the bar's private loading field by reflection. Playing alone is not enough;
        // the bar must also have finished loading.
        await("playing", () -> CacheManager.getInstance().isPlaying() && !(boolean) get(bar, "loading"));
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The request count after the accepted step, so served can wait for the request that
        // follows it.
        int requests = PlaybackRoutes.served.size();
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT); // within a minute of now: refused
        assertEquals(start + 60000, bar.getCurShowTimeMillis());
        idleFor(2000); // the accepted step still settles
        // The stream actually requested starts at the accepted position.
        assertEquals(start + 60000, served(requests).get("startTime").getAsLong());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER); // OK plays nothing from there
        assertTrue(CacheManager.getInstance().isPlaying());
        controller.pause().stop().destroy();

        // Two days ago at 23:59, one minute before that day ends.
        controller = startPlayBack(bean("sport1", at(2, 23, 59)));
        PlayBackActivity late = controller.get();
        EpgBarBackView lateBar = late.findViewById(R.id.epg_bar_back);
        await("playing", () -> CacheManager.getInstance().isPlaying() && !(boolean) get(lateBar, "loading"));
        for (int i = 0; i < 3; i++) key(late, KeyEvent.KEYCODE_DPAD_RIGHT); // the third: past the day's end
        // The cursor ends two minutes after the start, at 00:01 of the following day.
        assertEquals(at(1, 0, 1), lateBar.getCurShowTimeMillis());
        await("the clock closing the screen", late::isFinishing);
        controller.pause().stop().destroy();
    }

    @Test
    public void firstLoadPrependsPagingAppends() {
        // Two days ago at 20:30, during the 20:30-21:00 day's sixth programme...
        ActivityController<PlayBackActivity> controller = startPlayBack(bean("sport1", at(2, 20, 30)));
        EpgBarBackView bar = controller.get().findViewById(R.id.epg_bar_back);
        EpgProgramAdapter adapter = get(bar, "programAdapter");
        List<EpgItem> programs = get(adapter, "programs");
        await("the first load", () -> adapter.getItemCount() > 0);
        // Seven programmes for that day, newest first: 21:00 first and 00:00 last.
        assertEquals(7, programs.size()); // the day's programmes, newest first
        assertEquals(at(2, 21, 0), programs.get(0).getStartTime());
        assertEquals(at(2, 0, 0), programs.get(6).getStartTime());
        RecyclerView strip = bar.findViewById(R.id.program_view);
        await("scrolled into view", () -> strip.getVisibility() == View.VISIBLE);
        // Showing the oldest row makes the adapter append the previous day, three days back.
        strip.scrollToPosition(6); // the oldest programme in view: a page (the day before) after it
        await("a page", () -> adapter.getItemCount() == 14);
        assertEquals(at(3, 21, 0), programs.get(7).getStartTime());
        assertEquals(at(3, 0, 0), programs.get(13).getStartTime());
        strip.scrollToPosition(13); // and the day before that
        // A further scroll appends four days back.
        await("a second page", () -> adapter.getItemCount() == 21);
        assertEquals(at(4, 0, 0), programs.get(20).getStartTime());
        controller.pause().stop().destroy();
    }

    @Test
    public void missingDayEmptyStripBareIntentIgnoredStuckPlaylistError() {
        // An alias with no guide. Its EPG URL is then pointed at another channel.
        PlayBackBean stalled = bean("nodata", at(2, 10, 0));
        stalled.setEpgurl(EPGURL.replace("sport1", "news2")); // a recorder that has stopped (timeshift/stalled.txt)
        ActivityController<PlayBackActivity> controller = startPlayBack(stalled);
        PlayBackActivity activity = controller.get();
        EpgBarBackView bar = activity.findViewById(R.id.epg_bar_back);
        await("the load's end", () -> bar.findViewById(R.id.program_view).getVisibility() == View.VISIBLE
                && CacheManager.getInstance().isPlaying());
        // The strip stays empty and its progress bar is hidden once the load ends.
        assertEquals(0, ((EpgProgramAdapter) get(bar, "programAdapter")).getItemCount());
        assertEquals(View.GONE, bar.findViewById(R.id.loadingProgressBar).getVisibility());

        // An intent with no playback extra: playback continues and the cursor stays at 10:00.
        controller.newIntent(new Intent());
        assertTrue(CacheManager.getInstance().isPlaying());
        assertEquals(at(2, 10, 0), bar.getCurShowTimeMillis());
        new EpgBarBackView(activity).setVisibility(View.GONE); // made in code, it works the same

        // its playlist no longer changes: the player reports it stuck after 35 s
        TextView error = activity.findViewById(R.id.loadView).findViewById(R.id.back_loading_text);
        // A 60 s limit instead of the default 10 s, because the report needs more than 35 s of
        // real waiting.
        await("the stuck-playlist error", 60, () -> error.isShown() && error.getText().toString().equals(activity.getString(R.string.eip)));
        controller.pause().stop().destroy();
    }
}
