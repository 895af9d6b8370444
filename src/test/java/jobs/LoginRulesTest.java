/*
 * Checks how sign-in reacts when things go wrong: every host failing, an empty field or a refused
 * password, a channel list without categories, and no active network. It uses the same helpers and
 * per-test reset and teardown as LoginJobsTest. It compares the server's count of recorded posts
 * before and after to show that a case sent nothing.
 */
package jobs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.lanvelor.R;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.LoginDialog;
import com.lanvelor.jni.ErrorCodes;
import com.lanvelor.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import standin.AppRunner;

import static jobs.LoginTestSupport.*;
import static jobs.LiveTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the sign-in jobs rest on: host fail-over, login refusals, bad channel lists, no network. */
@RunWith(AppRunner.class)
public class LoginRulesTest {
    private final Context app = MyApplication.getInstance();

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        finishAll();
    }

    /** Every domain, its DNS lookup and every spare host fail: the code-101 text, no login. */
    @Test
    public void everyHostFailingEndsIn101() throws Exception {
        // Two refused domains and one refused spare IP, so every route fails.
        ErrorCodes.domains = new String[]{deadHost(), deadHost()};
        ErrorCodes.spareIps = new String[]{deadHost()};
        MainActivity main = startMain();
        await("the 101 text", () -> text(101).equals(message(main)));
        // The spare IP, tried last, remains as the current host.
        assertEquals(ErrorCodes.spareIps[0], ErrorCodes.currentHost);
        assertNull(loginDialog());
    }

    /** An empty field only toasts; a wrong password shows its text and the dialog again, nothing stored. */
    @Test
    public void emptyFieldAndWrongPassword() {
        MainActivity main = startMain();
        LoginDialog dialog = awaitLoginDialog();
        // The count before the attempt. An equal count afterwards shows the blank password sent no
        // request.
        int posts = AppRunner.server().posts.size();
        // A single space counts as an empty field.
        typeAndLogin(dialog, "demo", " ");
        assertEquals("please check your input", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(posts, AppRunner.server().posts.size());

        typeAndLogin(dialog, "demo", "wrong");
        // The dialog closes while the refused attempt runs, then reopens.
        assertFalse(dialog.isShowing());
        await("the dialog again", dialog::isShowing);
        // The same dialog instance is shown again, not a new one.
        assertSame(dialog, loginDialog());
        // The load view carries the code-206 text.
        assertEquals(text(206), message(main));
        // Nothing was stored under the account key.
        assertEquals("", new PreferenceHelper(app).getString("user_account"));
        assertNull(nextScreen(main));
    }

    /** A channel list without categories shows the code-303 text and stays on the start screen; a locked empty category is no obstacle. */
    @Test
    public void badChannelListShows303_lockedEmptyCategoryLoads() throws Exception {
        Path channels = AppRunner.server().data().toPath().resolve("account/channels.json");
        String saved = Files.readString(channels);
        // ret_code is "0", but both the category and channel lists are empty.
        Files.writeString(channels, "{\"ret_code\": \"0\", \"data\": {\"cate_info\": [], \"tv_info\": []}}");
        try {
            new PreferenceHelper(app).putString("user_account", "demo");
            new PreferenceHelper(app).putString("user_pwd", "demo123");
            MainActivity main = startMain();
            await("the 303 text", () -> text(303).equals(message(main)));
            assertTrue(MyApplication.liveCateList.isEmpty());
            // No screen followed the start screen.
            assertNull(nextScreen(main));

            // Turns the sample's one-entry id list into an empty one, so the 18+ category has no
            // entries.
            Files.writeString(channels, saved.replace("[{\"id\": \"105\"}]", "[]"));
            awaitNext(startMain());
            // The 18+ category still loads, as the fourth one.
            assertEquals("18+", MyApplication.liveCateList.get(3).getClassify());
        } finally {
            Files.writeString(channels, saved);
        }
    }

    /** Without a network the start screen shows the network-error text after 5 s and connects to nothing. */
    @Test
    public void noNetworkShowsErrorAfterFiveSeconds() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        int posts = AppRunner.server().posts.size();
        MainActivity main = startMain();
        View error = main.findViewById(R.id.net_error_text);
        // After 4.9 s of looper time the error is still hidden. The next 0.2 s crosses the 5 s
        // mark.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4900));
        assertEquals(View.INVISIBLE, error.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.load_view).getVisibility());
        // No request reached the server.
        assertEquals(posts, AppRunner.server().posts.size());
    }
}
