/*
 * Builds and drives time-shift playback for the timeshift tests. at computes local times on
 * earlier days, and bean fills a PlayBackBean that startPlayBack hands to PlayBackActivity in its
 * intent. served parses the latest stream request PlaybackRoutes recorded. key sends one press
 * through dispatchKeyEvent, and pickYesterday walks the channel menu with keys. get reads private
 * fields by reflection so tests can inspect views and adapters.
 */
package jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvelor.R;
import com.lanvelor.activity.PlayBackActivity;
import com.lanvelor.dialog.ChannelMenuDialog;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.util.ClickUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import launch.Host;
import standin.AppRunner;
import standin.PlaybackRoutes;

import static jobs.LiveTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sample channel Sport One (seven programmes a day, the first 00:00-04:00); streams from the time-shift route. */
final class TimeshiftSupport {
    /**
     * The time-shift route for Sport One on the server. Tests swap the alias in it to reach other
     * channels.
     */
    static final String EPGURL = "http://" + AppRunner.server().address() + "/timeshift/sport1/";

    /** Local time daysBack days ago at hour:minute. */
    static long at(int daysBack, int hour, int minute) {
        // Uses the default zone. For example, at(2, 20, 30) is 20:30 two days before today, and
        // daysBack 0 means today.
        return LocalDate.now().minusDays(daysBack).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static PlayBackBean bean(String alias, long start) {
        PlayBackBean bean = new PlayBackBean();
        bean.setStartTime(start);
        // Classify 1 and id 103 are the same for every bean. Only the alias and start time vary.
        bean.setClassifyId(1);
        bean.setAlias(alias);
        bean.setId("103");
        bean.setEpgurl(EPGURL);
        return bean;
    }

    static ActivityController<PlayBackActivity> startPlayBack(PlayBackBean bean) {
        // The bean travels as the "playback" extra. setup() runs the activity through resume.
        return Robolectric.buildActivity(PlayBackActivity.class, new Intent().putExtra("playback", bean)).setup();
    }

    /** The PlayInfo of the next stream request after `before` of them. */
    static JsonObject served(int before) {
        // Waits until the count exceeds before, then parses the last entry, which is the newest if
        // several arrived.
        await("a time-shift request", () -> PlaybackRoutes.served.size() > before);
        return JsonParser.parseString(PlaybackRoutes.served.get(PlaybackRoutes.served.size() - 1)).getAsJsonObject();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One press, not a key repeat (of a press in another test either). */
    static void key(Activity activity, int keyCode) {
        // isFastClick is called once, and 400 ms of looper time pass before the press.
        ClickUtil.isFastClick();
        idleFor(400);
        // Down and up both go through dispatchKeyEvent, so the activity's whole key handling sees
        // a complete press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs the tasks already due without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks yesterday's 04:00 programme in the channel menu: the intent it starts. */
    static Intent pickYesterday(Activity activity) {
        // Expects the latest dialog to be the channel menu. Anything else throws
        // ClassCastException.
        ChannelMenuDialog menu = (ChannelMenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        View window = menu.getWindow().getDecorView();
        Host.press(window, KeyEvent.KEYCODE_DPAD_DOWN);
        ListView list = menu.findViewById(R.id.channel_menu_programmes);
        // Moving down selects yesterday, whose guide has seven programmes.
        await("yesterday's guide", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        Host.press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right moves into the programmes and down moves from 00:00 to the second one, 04:00.
        // Centre picks it.
        Host.press(window, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(window, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(menu.isShowing());
        // Null if the pick started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        // Walks up the superclasses until one declares the field, and fails with AssertionError
        // when none does. The unchecked cast fails only at the caller if T is wrong.
        for (Class<?> c = target.getClass(); ; ) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (ReflectiveOperationException e) {
                if ((c = c.getSuperclass()) == null) throw new AssertionError(e);
            }
        }
    }
}
