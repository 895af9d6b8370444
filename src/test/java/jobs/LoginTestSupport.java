/*
 * Gives the login tests a shared toolkit. reset points ErrorCodes at the server and clears the
 * application's channel data. start and startMain build activities through Robolectric and keep
 * their controllers for finishAll. The dialog, message and next-screen helpers read what
 * MainActivity shows, waiting through LiveTestSupport.await. LiveTestSupport.loadChannels also
 * uses startMain, awaitNext and finishAll to log in before the live tests.
 */
package jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvelor.R;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.LoginDialog;
import com.lanvelor.jni.ErrorCodes;
import com.lanvelor.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.AppRunner;

import static jobs.LiveTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity against the server stand-in as a fresh install and waits on what it shows. */
final class LoginTestSupport {
    /**
     * host:port of the server, used as the only domain.
     */
    static final String SERVER = AppRunner.server().address();
    /**
     * Static, so every activity of a test is in one list, whichever helper started it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Points the client at the server stand-in and empties the channel data of earlier tests. */
    static void reset() {
        ErrorCodes.domains = new String[]{SERVER};
        // No spare hosts, so a failing domain has no fallback unless a test adds one.
        ErrorCodes.spareIps = new String[0];
        ErrorCodes.currentHost = null;
        // A chained assignment that sets both ids to 1. The channel load can change defaultId, as
        // j5ChannelList shows.
        AppConstants.ClassifyIds.defaultId = AppConstants.CateIds.defaultCateId = 1;
        MyApplication.liveCateList.clear();
        MyApplication.getInstance().prepareChannelData();
    }

    static <A extends AppCompatActivity> A start(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its startup work has
        // begun.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    static MainActivity startMain() {
        // A null intent starts MainActivity as the launcher would.
        return start(MainActivity.class, null);
    }

    /** Destroys every activity a test started, so none stays subscribed to EventBus. */
    static void finishAll() {
        // Each controller goes through pause, stop and destroy, then the list is emptied for the
        // next test.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    static LoginDialog loginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks only at the latest dialog. A login dialog hidden under a newer dialog gives null.
        return dialog instanceof LoginDialog && dialog.isShowing() ? (LoginDialog) dialog : null;
    }

    static LoginDialog awaitLoginDialog() {
        await("the login dialog", () -> loginDialog() != null);
        // Read again after the wait, because await returns nothing.
        return loginDialog();
    }

    static void typeAndLogin(LoginDialog dialog, String account, String password) {
        ((EditText) dialog.findViewById(R.id.account_input)).setText(account);
        ((EditText) dialog.findViewById(R.id.password_input)).setText(password);
        // The fields are filled before the click, so the click sees these values.
        dialog.findViewById(R.id.login_button).performClick();
    }

    /** The text MainActivity's load view shows. */
    static String message(MainActivity activity) {
        // Expects a TextView as the second child of load_view. Any other view there throws
        // ClassCastException.
        TextView text = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.load_view)).getChildAt(1);
        return text.getText().toString();
    }

    static String text(int code) {
        // The same text MainActivity takes from ErrorCodes for that code.
        return ErrorCodes.getMessage(MyApplication.getInstance(), code);
    }

    /** The next screen the activity started (permission requests skipped), or null. */
    static Intent nextScreen(Activity activity) {
        // getNextStartedActivity removes each intent it returns. Intents without a component are
        // dropped on the way to the first one with a component.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) return intent;
        }
        return null;
    }

    static Intent awaitNext(Activity activity) {
        // A one-element array lets the lambda hand its result out.
        Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = nextScreen(activity)) != null);
        return next[0];
    }

    /** A loopback port nothing listens on. */
    static String deadHost() throws IOException {
        // Port 0 asks the system for a free port. Closing the socket leaves that port with no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }
}
