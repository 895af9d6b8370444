/*
 * Helpers that put a test into the state the home screen expects after login, and that drive
 * Robolectric's main looper. channels() refills the static category list and the
 * category-to-channels map in MyApplication from inline JSON. home() calls it after turning the
 * touchscreen feature off, then starts the home activity through start(). Every activity started
 * that way is kept in a static list, and only finishAll() tears those activities down and clears
 * the list. awaitNext and posts read back what the app did: the next activity intent it started,
 * and how many POSTs the server recorded for a path.
 */
package jobs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.AppRunner;

import static jobs.LiveTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/** Opens the home and browsing screens as after login, and waits on them. */
final class HomeTestSupport {
    /**
     * Read once when the class loads, from the server AppRunner provides.
     */
    static final String SERVER = AppRunner.server().address();
    /**
     * Static, so controllers from start() pile up across tests until finishAll() destroys and
     * clears them.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** The channel data MainActivity leaves after login: an open, a locked and the favourites (-2) category. */
    static void channels() {
        // Clearing first keeps the data exact even when an earlier test left entries in these
        // static collections.
        MyApplication.liveCateList.clear();
        MyApplication.cateChannelMap.clear();
        Gson gson = new Gson();
        // Gson's fromJson(String) reads leniently, which is what lets the unquoted keys and values
        // here parse.
        MyApplication.liveCateList.addAll(Arrays.asList(gson.fromJson(
                "[{cateid:2,classify:Sports,pwd:'0'},{cateid:3,classify:'18+',pwd:'1234'}]", LiveCateInfo[].class)));
        // The TypeToken makes the keys Integers, so "-2" becomes the favourites key; channel 104
        // sits both under 2 and under -2, the second copy with classifyId -2.
        MyApplication.cateChannelMap.putAll(gson.fromJson("{2:[{id:'103',dname:'Sport One',seq:'103',classifyId:2},"
                + "{id:'104',dname:'Sport Two',seq:'104',classifyId:2}],3:[{id:'105',dname:'Late Night',seq:'105',classifyId:3}],"
                + "-2:[{id:'104',dname:'Sport Two',seq:'104',classifyId:-2}]}", new TypeToken<Map<Integer, List<LiveChannelInfo>>>() {
        }.getType()));
    }

    /** The home on a TV (no touchscreen), after login. */
    static NewVodHomeActivity home() {
        // Must be set before start(), because setup() creates and resumes the activity at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        channels();
        return start(NewVodHomeActivity.class, null);
    }

    /**
     * setup() runs create, start and resume; the controller is recorded for finishAll, and the
     * looper is drained so posted work has run before the activity is returned. The intent may be
     * null, as home() passes.
     */
    static <A extends AppCompatActivity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Destroys the activities a test started (EventBus subscribers). */
    static void finishAll() {
        // Lifecycle order pause, stop, destroy; clearing afterwards stops a second call from
        // destroying the same activities again.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    static void idle() {
        // Runs every task queued on the main looper that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the paused main-looper clock forward by millis and runs every task that comes due
        // in that span, so delayed posts such as timeouts fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The next activity started, waited for (permission requests skipped). */
    static Intent awaitNext(android.app.Activity from) {
        // A one-element array lets the lambda store what it polled, since a captured local must be
        // effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes each intent it returns, so intents without a component
        // are dropped and polling goes on until one names an activity.
        await("an activity start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** The class of the next activity started. */
    static String next(android.app.Activity from) {
        return awaitNext(from).getComponent().getClassName();
    }

    static View item(RecyclerView list, int position) {
        // Null when no holder is laid out at that position, for example before layout or off
        // screen, so callers must check.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** POSTs the server got for a VOD API path. */
    static long posts(String path) {
        // Exact path match: posts("list") counts only requests whose path is "/video/api/list".
        return AppRunner.server().posts.stream().filter(r -> r.path.equals("/video/api/" + path)).count();
    }
}
