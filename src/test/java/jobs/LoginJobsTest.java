/*
 * Runs the sign-in paths end to end from MainActivity against the server at
 * LoginTestSupport.SERVER. The paths are: connecting through a host lookup after the only domain
 * fails, dialog login on a fresh install, silent login with a stored account, QR login through the
 * scanner, and the channel maps built after login. Each test starts from reset(), and finishAll
 * destroys the activities it started. Tests that rewrite a server data file read it first and
 * write it back in a finally block, so later tests see the sample again.
 */
package jobs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.activity.ScanQRCodeActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorCodes;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import standin.AppRunner;

import static jobs.LoginTestSupport.*;
import static jobs.LiveTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** J1-J5: connecting, account, saved-account and QR login, and the channel list, all from MainActivity. */
@RunWith(AppRunner.class)
public class LoginJobsTest {
    /**
     * The application context, used for strings, preferences and shadows.
     */
    private final Context app = MyApplication.getInstance();

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        finishAll();
    }

    private void saveAccount() {
        // The same keys the login dialog writes (checked in j2AccountLogin), so MainActivity finds
        // an account at startup.
        new PreferenceHelper(app).putString("user_account", "demo");
        new PreferenceHelper(app).putString("user_pwd", "demo123");
    }

    /** J1: an unreachable host fails init, the DNS lookup maps it to the server, init and login follow there. */
    @Test
    public void j1ConnectsThroughTheHostLookup() throws Exception {
        // A freed loopback port, so the connection is refused without a wait.
        String dead = deadHost();
        Path hosts = AppRunner.server().data().toPath().resolve("account/hosts.json");
        String saved = Files.readString(hosts);
        // Replaces the whole lookup table with a single entry for the dead host.
        Files.writeString(hosts, "{\"" + dead + "\": \"{server}\"}");
        try {
            // The dead host is the only domain, so reaching the server must go through the lookup.
            ErrorCodes.domains = new String[]{dead};
            MainActivity main = startMain();
            // Checked straight after start, before any idling, while the load view still shows the
            // logging-in text.
            assertEquals(app.getString(R.string.logging_in), message(main));
            awaitLoginDialog();
            // The client ends up on the server's address even though the domain list held only the
            // dead host.
            assertEquals(SERVER, ErrorCodes.currentHost);
            assertEquals(text(10), message(main));
        } finally {
            // Puts the sample lookup table back even when an assertion fails.
            Files.writeString(hosts, saved);
        }
    }

    /** J2: a fresh install shows its version and logs in with the dialog; the account is stored and the channels load. */
    @Test
    public void j2AccountLogin() {
        MainActivity main = startMain();
        String version = ((TextView) main.findViewById(R.id.version_text)).getText().toString();
        assertEquals(app.getString(R.string.version_prefix) + "1.0.0", version);
        typeAndLogin(awaitLoginDialog(), "demo", "demo123");
        // awaitNext skips intents without a component, so this is the first real screen
        // MainActivity opened.
        assertEquals(NewVodHomeActivity.class.getName(), awaitNext(main).getComponent().getClassName());
        assertEquals("demo", new PreferenceHelper(app).getString("user_account"));
        assertEquals("demo123", new PreferenceHelper(app).getString("user_pwd"));
        assertEquals("demo", MyApplication.getInstance().getUserInfo().getUsername());
    }

    /** J3: with a stored account, code 10 logs in again without the dialog. */
    @Test
    public void j3SavedAccountLogsInWithoutDialog() {
        saveAccount();
        MainActivity main = startMain();
        assertEquals(NewVodHomeActivity.class.getName(), awaitNext(main).getComponent().getClassName());
        // Null here means no dialog was shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** J4: "login by code" opens the scanner; the sample QR image carries the encrypted demo account. */
    @Test
    public void j4QrLogin() {
        // The sample QR image's path is passed through this property and cleared in finally.
        System.setProperty("actiontv.qr.image", new File(AppRunner.server().data(), "account/login-qr.png").getPath());
        try {
            // A camera feature and the camera permission are set before MainActivity starts.
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
            shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
            MainActivity main = startMain();
            View code = awaitLoginDialog().findViewById(R.id.login_code_button);
            assertEquals(View.VISIBLE, code.getVisibility());
            code.performClick();
            // The intent the code button produced. Robolectric does not start it on its own.
            Intent scan = awaitNext(main);
            assertEquals(ScanQRCodeActivity.class.getName(), scan.getComponent().getClassName());
            // Started by hand with that intent, so the scanner sees the same extras.
            ScanQRCodeActivity scanner = start(ScanQRCodeActivity.class, scan);
            // The scan's login makes the same MainActivity move on to the VOD home.
            assertEquals(NewVodHomeActivity.class.getName(), awaitNext(main).getComponent().getClassName());
            assertEquals("demo", new PreferenceHelper(app).getString("user_account"));
            await("the scanner to close", scanner::isFinishing);
        } finally {
            System.clearProperty("actiontv.qr.image");
        }
    }

    /** J5: the channel list fills the maps MainActivity and the players share, then the VOD home opens. */
    @Test
    public void j5ChannelList() {
        saveAccount();
        // commit() writes synchronously, so the favourites exist before MainActivity reads them.
        app.getSharedPreferences("FavoriteSet", Context.MODE_PRIVATE).edit()
                .putStringSet("isFavoriteChannel", new HashSet<>(Arrays.asList("Sport Two", "News One"))).commit();
        awaitNext(startMain());

        List<String> cates = MyApplication.liveCateList.stream().map(LiveCateInfo::getClassify).collect(Collectors.toList());
        assertEquals(Arrays.asList("Search", "Sports", "News", "18+"), cates);
        List<LiveChannelInfo> favorites = MyApplication.cateChannelMap.get(AppConstants.CateIds.favoriteCateId);
        // The favourites come out with News One before Sport Two, whatever order the HashSet held
        // them in.
        assertEquals(Arrays.asList("News One", "Sport Two"), favorites.stream().map(LiveChannelInfo::getDname).collect(Collectors.toList()));
        // Favourites carry the alternate classify id rather than their own category's id.
        assertEquals(AppConstants.ClassifyIds.alternateId, favorites.get(0).getClassifyId());
        // The hidden channel 105 is kept with its password, and it is the only entry in
        // channelPwdMap.
        assertEquals("1234", MyApplication.hiddenChannels.get("105"));
        assertEquals(1, MyApplication.channelPwdMap.size());
        // reset() set defaultId to 1, so 2 here was set by the channel load.
        assertEquals(2, AppConstants.ClassifyIds.defaultId);
        assertEquals("sport1", MyApplication.channelsByClassify.get(AppConstants.ClassifyIds.defaultId).get(0).getAlias());
        assertEquals(6, MyApplication.allChannels.size());
        // The same list object, not an equal copy.
        assertSame(MyApplication.allChannelList, MyApplication.allChannels);
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "99")), MyApplication.epgChannelMap.keySet());
    }
}
