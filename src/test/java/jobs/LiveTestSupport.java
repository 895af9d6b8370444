/*
 * Gives the live-player tests a shared base. Before each test, setUp pins the default time zone
 * and Robolectric's SystemClock to real time, then logs in through MainActivity so the
 * application's static channel maps are filled. Tests write EPG or other JSON into the server's
 * data folder through writeTemplate. Each relative path is recorded, so tearDown can copy the
 * sample back or delete the file. open starts FullScreenPlayerActivity and polls with await until
 * the session reports the player ready, the loading view is gone and the main-menu fragment
 * exists. Activities started here are kept in a static list that finishAll destroys and clears.
 */
package jobs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorCodes;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.PreferenceHelper;
import com.lanvelor.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.AppRunner;
import standin.OperatorServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the live tests: the live player on the channels of a real login, its clock on the wall clock. */
abstract class LiveTestSupport {
    /**
     * The server whose data folder the tests rewrite. It is shared by every subclass.
     */
    static final OperatorServer SERVER = AppRunner.server();
    /**
     * Controllers of the player activities started by startPlayer. finishAll destroys them after
     * each test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Paths like "epg/sport1.json", relative to the server data folder, written during the current
     * test. A path written twice appears twice and is simply restored twice.
     */
    private static final List<String> written = new ArrayList<>();
    /**
     * Read when the instance is created, before setUp changes the default, so tearDown can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    FullScreenPlayerActivity player;

    /**
     * Worked example of the offset in setUp: at 15:40 UTC the zone becomes UTC-3, where it is
     * 12:40. At 02:10 UTC it becomes UTC+10, where it is 12:10.
     */
    @Before
    public void setUp() throws Exception {
        // A whole-hour zone where it is about noon, so programmes near now stay within one day.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - OffsetDateTime.now(ZoneOffset.UTC).getHour())));
        // Code reading SystemClock then sees the wall clock, the same clock writeEpg reads through
        // LocalTime.now().
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Runs after the zone and clock are set, so the login and channel load see them.
        loadChannels();
    }

    /** Puts back the zone and the sample EPG data. */
    @After
    public void tearDown() throws Exception {
        // Destroys the players before the data files are restored.
        finishAll();
        TimeZone.setDefault(zone);
        for (String path : written) {
            // The sample under stubs/data has the same relative path as the written copy. A path
            // with no sample file was created by the test, so the copy is deleted.
            File sample = new File("stubs/data", path), copy = new File(SERVER.data(), path);
            if (sample.isFile()) Files.copy(sample.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else copy.delete();
        }
        // The list is static, so it is emptied for the next test.
        written.clear();
    }

    /** MyApplication's channel data as MainActivity leaves it after logging in with the sample account. */
    static void loadChannels() {
        // Cloned so that a test assigning into domains leaves the constant array untouched.
        ErrorCodes.domains = AppConstants.SERVER_HOSTS.clone();
        // Clears any host chosen by an earlier test.
        ErrorCodes.currentHost = null;
        // Cleared before prepareChannelData, in the same order LoginTestSupport.reset uses.
        MyApplication.liveCateList.clear();
        MyApplication.getInstance().prepareChannelData();
        // With a stored account, MainActivity logs in without showing the dialog.
        new PreferenceHelper(MyApplication.getInstance()).putString("user_account", "demo");
        new PreferenceHelper(MyApplication.getInstance()).putString("user_pwd", "demo123");
        // Waits until MainActivity starts its next screen, then destroys it. Only the filled
        // static channel data remains for the player.
        LoginTestSupport.awaitNext(LoginTestSupport.startMain());
        LoginTestSupport.finishAll();
    }

    /**
     * get() throws NoSuchElementException when no loaded channel has that id.
     */
    static LiveChannelInfo channel(String id) {
        return MyApplication.allChannels.stream().filter(c -> c.getId().equals(id)).findFirst().get();
    }

    /** A channel's EPG day: programmes of 'minutes' each, the first starting 'from' minutes from now. */
    static void writeEpg(String alias, int from, int minutes, String... titles) throws Exception {
        StringBuilder json = new StringBuilder("{\"epgList\":[");
        // Truncated to whole minutes because times are written as HH:mm. Example: at 12:34 with
        // from -10, minutes 30 and titles A, B, this gives A "12:24-12:54" and B "12:54-13:24".
        LocalTime start = LocalTime.now().withSecond(0).withNano(0).plusMinutes(from);
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        for (String title : titles) {
            LocalTime end = start.plusMinutes(minutes);
            // The prefix "{\"epgList\":[" is 12 characters long, so a comma is added before every
            // entry but the first. Titles go in unescaped, so they must not contain quotes or
            // backslashes.
            json.append(json.length() > 12 ? "," : "").append("{\"title\":\"").append(title).append("\",\"time\":\"")
                    .append(start.format(hm)).append('-').append(end.format(hm)).append("\"}");
            start = end;
        }
        // Lands in epg/<alias>.json under the server data folder.
        writeTemplate("epg", alias, json.append("]}").toString());
    }

    static void writeTemplate(String folder, String alias, String json) throws Exception {
        // Recorded before writing, so tearDown restores the path even if the write throws.
        written.add(folder + "/" + alias + ".json");
        File file = new File(new File(SERVER.data(), folder), alias + ".json");
        // Creates the folder when a test writes into a new one.
        file.getParentFile().mkdirs();
        // Overwrites any existing file using the platform default charset.
        Files.write(file.toPath(), json.getBytes());
    }

    /** Starts the live player; waits until it plays and has its menu. */
    void open() {
        player = startPlayer();
        // Runs only after every condition holds together, or fails after 10 s.
        await("the first channel playing", () -> SessionManager.getInstance().isPlayerReady()
                && player.findViewById(R.id.loading).getVisibility() == View.GONE && menu() != null);
    }

    static FullScreenPlayerActivity startPlayer() {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<FullScreenPlayerActivity> controller = Robolectric.buildActivity(FullScreenPlayerActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    static void finishAll() {
        // Each controller goes through pause, stop and destroy in that order.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    boolean visible(int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Each switch reloads the EPG, which then updates the bar. */
    void awaitChannel(String number) {
        // Polls the number on the bar, because the bar changes only after the new channel's EPG
        // loads.
        await("channel " + number + " on the bar", () -> text(R.id.bar_number).equals(number));
    }

    void key(int keyCode) {
        // Calls the activity's onKeyDown directly, without dispatchKeyEvent. The 200 ms idle that
        // follows runs what the key posted.
        player.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    DialogFragment menu() {
        // Null until the activity has added the menu fragment under this tag.
        return (DialogFragment) player.getFragmentManager().findFragmentByTag("mainMenuDialog");
    }

    static <T extends Dialog> T dialog(Class<T> type) {
        // ShadowDialog keeps dismissed dialogs too. The search runs from newest to oldest and
        // takes the first one of the type that is still showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    static void idle() {
        // Advances the main looper clock by 200 ms, running every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Idles the main looper, its clock moving on, until the condition holds (10 s at most), giving real threads time too. */
    static void await(String what, BooleanSupplier condition) {
        await(what, 10, condition);
    }

    static void await(String what, int seconds, BooleanSupplier condition) {
        // The condition is checked before any idling, so one that already holds returns at once.
        // The deadline uses real time, and each round parks the real thread 25 ms so background
        // threads progress.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); LockSupport.parkNanos(25_000_000)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Also moves the looper's own clock 25 ms per round, so delayed main-thread tasks come
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }
}
