/*
 * Drives the account page, app update, logout, session state events, voice search and home-key
 * handling against a local operator server under Robolectric. setUp points the app's error-code
 * host at that server, writes an update list offering a newer version, grants audio recording and
 * signs in a user with 75 days left. Tests then steer the responses by rewriting server files or
 * the static host table. Activities opened through start are remembered so tearDown can pause,
 * stop and destroy them, and it restores the host table from the copy taken in setUp. Waits on
 * background work go through await, and idling the paused main looper runs posted UI work.
 */
package jobs;

import static jobs.LiveTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lanvelor.R;
import com.lanvelor.activity.ContactUsActivity;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewSearchActivity;
import com.lanvelor.activity.NewVodHomeActivity;
import com.google.gson.Gson;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.LoginDialog;
import com.lanvelor.dialog.MarqueeTipDialog;
import com.lanvelor.dialog.StateEventDialog;
import com.lanvelor.dialog.UpdateDialog;
import com.lanvelor.dialog.VoiceSearchDialog;
import com.lanvelor.jni.ErrorCodes;
import com.lanvelor.model.DownloadInfo;
import com.lanvelor.model.UserInfo;
import com.lanvelor.service.HomeWatcherReceiver;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.DownloadManager;
import com.lanvelor.util.PreferenceHelper;
import com.lanvelor.util.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.ui.fragment.AccountFragment;
import standin.AppRunner;
import standin.OperatorServer;

/** J23-J26, J30: account page, update, logout (its loading dialog: J29), state events, voice search, home key. */
@RunWith(AppRunner.class)
public class AccountJobsTest {
    /**
     * Shared server from the runner; files written under its data directory become its replies to
     * later requests.
     */
    private static final OperatorServer SERVER = AppRunner.server();
    private static final String PKG = "com.actiontv.tv.mo";
    /**
     * Controllers in start order; tests that remove index 0 rely on the home being the first
     * activity they started.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Copy of the static host table taken before updateRules overwrites entries 0 and 1; clone
     * keeps these values apart from the array the app reads.
     */
    private String[] hosts;

    @Before
    public void setUp() throws Exception {
        hosts = AppConstants.SERVER_HOSTS.clone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // All error-code requests go to the test server, with no spare addresses to fall back to.
        ErrorCodes.currentHost = SERVER.address();
        ErrorCodes.domains = new String[]{SERVER.address()};
        ErrorCodes.spareIps = new String[0];
        // Default update list with a version code above the app's own, so an update check finds
        // something to download.
        apps("{\"pkgname\":\"" + PKG + "\",\"versioncode\":20260401,\"file\":\"actiontv-20260401.apk\"}");
        MyApplication.getInstance().setUserInfo(new Gson().fromJson("{\"username\":\"demo\",\"vdays\":75}", UserInfo.class));
    }

    @After
    public void tearDown() {
        // Copies the saved values back element by element into the same array the app reads,
        // undoing changes made in updateRules.
        System.arraycopy(hosts, 0, AppConstants.SERVER_HOSTS, 0, hosts.length);
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        LiveTestSupport.finishAll();
    }

    private static void apps(String... entries) throws Exception {
        // Replaces the whole update list with a JSON array of the given entry objects; no entries
        // give an empty array.
        Files.writeString(new File(SERVER.data(), "update/apps.json").toPath(), "[" + String.join(",", entries) + "]");
    }

    private <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup runs the activity through create, start and resume; the 100 ms idle then lets
        // posted first loads run before the activity is returned.
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms, running every task that falls due in that
        // time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static <T extends Dialog> T showing(Class<T> type) {
        // Only the most recently created dialog is checked, so an older dialog that is still
        // showing yields null once a newer one exists.
        Dialog d = ShadowDialog.getLatestDialog();
        return type.isInstance(d) && d.isShowing() ? type.cast(d) : null;
    }

    /** The home's last tab page, the account page, brought into view. */
    private View accountPage() {
        // The account page is the pager's last item; selecting it without animation lets its
        // fragment be created when the looper idles.
        NewVodHomeActivity home = start(NewVodHomeActivity.class, null);
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Returns the fragment's root view, whose context is the home activity that callers
            // cast back.
            if (f instanceof AccountFragment) return f.getView();
        }
        throw new AssertionError("no account page");
    }

    private static String apk() {
        // Where the download manager keeps the APK for the package named in the update list; tests
        // check whether a file exists there.
        return DownloadManager.getInstance().getApkPath(PKG);
    }

    @Test
    public void j23AccountPageUpdateDownloadAndInstall() throws Exception {
        View page = accountPage();
        Activity home = (Activity) page.getContext();
        // The name and the remaining days come from the user set in setUp; the version text is the
        // app's own.
        assertEquals("demo", text(page.findViewById(R.id.tv_username)));
        assertEquals("75" + home.getString(R.string.surpluse_day), text(page.findViewById(R.id.tv_vip_days)));
        assertEquals("20260305V100", text(page.findViewById(R.id.tv_version)));

        page.findViewById(R.id.btn_update).performClick();
        // The update button checks the server, downloads the listed APK and shows progress; the
        // wait ends once the progress text reaches 100%.
        await("the downloaded update", () -> showing(UpdateDialog.class) != null
                && text(showing(UpdateDialog.class).findViewById(R.id.tv_update_progress)).endsWith("100%"));
        assertEquals(home.getString(R.string.app_name) + " " + home.getString(R.string.help_dialog_title), ShadowToast.getTextOfLatestToast());
        // Three seconds of main looper time let the step after the download run; it opens the
        // unknown-sources settings with the APK path as an extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(apk(), settings.getStringExtra("install_apk_path"));
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null); // back without the permission
        // With the permission still refused, nothing is installed.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Once package installs are allowed, the same request answered with OK starts a view
        // intent for the APK through a content URI.
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());

        // The fragment is looked up before the home is destroyed, because after destroy it must no
        // longer be registered on the default event bus.
        Fragment account = FragmentManager.findFragment(page);
        started.remove(0).pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(account));
    }

    @Test
    public void updateRules() throws Exception {
        View page = accountPage();
        Activity home = (Activity) page.getContext();
        // hosts in order: the first answers no JSON, so the check moves on to the second
        File noJson = new File(SERVER.data(), "files/nojson/version");
        noJson.getParentFile().mkdirs();
        Files.writeString(noJson.toPath(), "<html>busy</html>");
        // Entry 0 serves the HTML body under /nojson and entry 1 the normal server; the logged
        // URLs later show that both were tried, in this order.
        AppConstants.SERVER_HOSTS[0] = SERVER.address() + "/nojson";
        AppConstants.SERVER_HOSTS[1] = SERVER.address();
        // same version: up to date, and a downloaded APK is deleted
        apps("{\"pkgname\":\"" + PKG + "\",\"versioncode\":20260305,\"file\":\"actiontv-20260401.apk\"}");
        // Puts a one-byte file at the APK path so its deletion by an up-to-date check can be seen.
        Files.write(new File(apk()).toPath(), new byte[]{1});
        // Clearing the log first means only URLs from this click are counted.
        ShadowLog.clear();
        page.findViewById(R.id.btn_update).performClick();
        await("the up-to-date toast", () -> ShadowToast.shownToastCount() > 0);
        // The up-to-date toast uses a custom view, so its text is read from toast_text.
        assertEquals(home.getString(R.string.new_version), text(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)));
        assertFalse(new File(apk()).exists());
        // Each version request logs its URL with a fixed prefix. Exactly two such lines mean the
        // first host's non-JSON reply caused one move to the next host, and no more.
        List<String> urls = ShadowLog.getLogs().stream().map(l -> l.msg).filter(m -> m.startsWith("getAppVersion--->url=")).collect(Collectors.toList());
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).contains("//" + SERVER.address() + "/nojson/version?sign="));
        assertTrue(urls.get(1).contains("//" + SERVER.address() + "/version?sign="));

        // newer version whose file does not match its md5: downloaded, then deleted, not installed
        apps("{\"pkgname\":\"" + PKG + "\",\"versioncode\":20260401,\"file\":\"actiontv-20260401.apk\",\"md5\":\"00000000000000000000000000000000\"}");
        page.findViewById(R.id.btn_update).performClick();
        // Waits for the logged md5 line, which comes after the download has finished.
        await("the md5 check", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("md5=0000")));
        assertFalse(new File(apk()).exists());
        // A file that fails the check leaves no update dialog and starts no settings or install
        // screen.
        assertNull(showing(UpdateDialog.class));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void j24LogoutAndRelogin() throws Exception {
        View page = accountPage();
        Activity home = (Activity) page.getContext();
        // Nothing listens at this address, so the first logout request fails and takes the error
        // path.
        ErrorCodes.currentHost = "127.0.0.1:1";
        page.findViewById(R.id.btn_logout).performClick();
        // The loading dialog must already show right after the click, before any reply.
        MarqueeTipDialog loading = showing(MarqueeTipDialog.class);
        assertEquals(home.getString(R.string.loading_text), text(loading.findViewById(R.id.marquee_message)));
        // The failure shows the message ErrorCodes gives for 101 as a toast.
        await("the logout error", () -> ErrorCodes.getErrorMessage(home, 101).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed logout the loading dialog is gone and no screen is started.
        assertFalse(loading.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        ErrorCodes.currentHost = SERVER.address();
        // Logs in directly through the video API so the server holds a session to end; the test
        // requires ret_code 0 from it.
        assertEquals(0, MyApplication.getInstance().getVideoApi().loginWithAccount("demo", "demo123").getRet_code());
        // Saves an account name that a successful logout must clear.
        new PreferenceHelper(home).putString("user_account", "demo");
        page.findViewById(R.id.btn_logout).performClick();
        // peek leaves the intent in the queue so it can be taken and checked below.
        await("the relogin", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent relogin = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relogin.getComponent().getClassName());
        assertTrue(relogin.getBooleanExtra("is_relogin", false));
        assertEquals("", new PreferenceHelper(home).getString("user_account", ""));
        // A successful logout clears the saved account, starts MainActivity flagged as a relogin
        // and finishes the home.
        assertTrue(home.isFinishing());

        // Starting MainActivity with that intent must bring up the login dialog.
        start(MainActivity.class, relogin);
        await("the login dialog", () -> showing(LoginDialog.class) != null);
    }

    @Test
    public void updateDialogKeepsMainActivity() throws Exception {
        // Empties the channel list so the wait below detects the list loaded by this login.
        MyApplication.liveCateList.clear();
        MainActivity main = start(MainActivity.class, null);
        await("the login dialog", () -> showing(LoginDialog.class) != null);
        LoginDialog login = showing(LoginDialog.class);
        DownloadInfo started = new DownloadInfo();
        started.setDownloadStatus(3);
        // Posts a DownloadInfo with status 3 on the default event bus while the login dialog is
        // up, so the login below runs after that event has been handled.
        EventBus.getDefault().post(started);
        idle();
        ((EditText) login.findViewById(R.id.account_input)).setText("demo");
        ((EditText) login.findViewById(R.id.password_input)).setText("demo123");
        // Signs in through the dialog with the same account used in the relogin test.
        login.findViewById(R.id.login_button).performClick();
        await("the channel list", () -> !MyApplication.liveCateList.isEmpty());
        idle();
        // Drains every started intent; none may open the home, and MainActivity must not be
        // finishing.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().equals(NewVodHomeActivity.class.getName()));
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void j25StateEvents() throws Exception {
        LiveTestSupport.loadChannels(); // logged in: the client asks the server every 5 s whether the session stands
        NewVodHomeActivity home = start(NewVodHomeActivity.class, null);
        // Writing a state code into the server's account state file makes the next periodic check
        // report it.
        Files.writeString(new File(SERVER.data(), "account/state.txt").toPath(), "232");
        await("the state dialog", () -> showing(StateEventDialog.class) != null);
        StateEventDialog dialog = showing(StateEventDialog.class);
        assertEquals(home.getString(R.string.view_not_connect), text(dialog.findViewById(R.id.state_message)));
        // Code 232 clears the saved account while the dialog is still open.
        assertEquals("", new PreferenceHelper(home).getString("user_account", ""));
        dialog.findViewById(R.id.confirm_button).performClick();
        // Confirming opens MainActivity as a relogin.
        Intent relogin = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relogin.getComponent().getClassName());
        assertTrue(relogin.getBooleanExtra("is_relogin", false));
        // The home is destroyed so the next dialog has to come from the other activity.
        started.remove(0).pause().stop().destroy();

        ContactUsActivity other = start(ContactUsActivity.class, null);
        Files.writeString(new File(SERVER.data(), "account/state.txt").toPath(), "206");
        await("the other state dialog", () -> showing(StateEventDialog.class) != null);
        dialog = showing(StateEventDialog.class);
        // For code 206 the dialog shows the ErrorCodes message for that code instead of the fixed
        // text used for 232.
        assertEquals(ErrorCodes.getErrorMessage(other, 206), text(dialog.findViewById(R.id.state_message)));
        dialog.findViewById(R.id.confirm_button).performClick();
        idle();
        // Confirming here finishes the current activity and starts nothing else.
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void j26VoiceSearch() throws Exception {
        NewVodHomeActivity home = start(NewVodHomeActivity.class, null);
        // The search key opens voice search; the shadow recognizer lets the test fire the listener
        // callbacks by hand.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        VoiceSearchDialog dialog = showing(VoiceSearchDialog.class);
        // Ready-for-speech shows the listening prompt; partial results then replace it with the
        // heard text.
        assertEquals(home.getString(R.string.voice_listening_text), dialog.getText());
        recognizer.triggerOnPartialResults(results("news"));
        assertEquals("news", dialog.getText());
        recognizer.triggerOnResults(results("news today"));
        // The final result closes the dialog and opens the search screen with the full text once
        // posted work runs.
        idle();
        assertFalse(dialog.isShowing());
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(NewSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("news today", search.getStringExtra("voice_search_content"));

        // silence
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        // The second round reuses the dialog object from the first, which is why the same
        // reference is checked again.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // A speech timeout shows the not-heard text and closes the dialog within 2 s of looper
        // time, with no search started.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.voice_not_hear_anything), dialog.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Destroying the home must also destroy its recognizer.
        started.remove(0).pause().stop().destroy();
        assertTrue(recognizer.isDestroyed());
    }

    /**
     * Builds a result bundle holding one candidate under RESULTS_RECOGNITION, the key Android's
     * recognition results use.
     */
    private static Bundle results(String text) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return b;
    }

    @Test
    public void j30HomeKey() throws Exception {
        LiveTestSupport.loadChannels();
        FullScreenPlayerActivity player = LiveTestSupport.startPlayer();
        // Playback has started and a HomeWatcherReceiver is registered before the broadcasts are
        // sent.
        await("the live channel playing", () -> SessionManager.getInstance().isPlaying());
        assertTrue(homeWatchers() > 0);
        // Of these two close-system-dialogs broadcasts, only the one with reason homekey stops
        // playback; recentapps leaves it playing.
        player.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertTrue(SessionManager.getInstance().isPlaying());
        player.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse(SessionManager.getInstance().isPlaying());
        LiveTestSupport.finishAll();
        // Finishing every activity must unregister every HomeWatcherReceiver.
        assertEquals(0, homeWatchers());
    }

    private static long homeWatchers() {
        // Counts the application's registered receivers that are HomeWatcherReceiver instances.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof HomeWatcherReceiver).count();
    }
}
