/*
 * The start command (host part): starts the operator server stand-in on loopback over the
 * sample data in stubs/data, then runs the app under Robolectric (launch.Session), which reads
 * remote-control keys from standard input. Ends with System.exit when the input ends.
 */
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) {
        OperatorServer server = AppRunner.server();
        if (System.getProperty("actiontv.qr.image") == null) {
            System.setProperty("actiontv.qr.image", new java.io.File(server.data(), "account/login-qr.png").getPath());
        }
        System.out.println("server stand-in on " + server.address()
                + "; type key names (DPAD_DOWN, DPAD_CENTER, BACK, MENU, 0-9, text:..., wait 2), one per line");
        Result result = new JUnitCore().run(launch.Session.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
