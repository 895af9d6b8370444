/*
 * The start command's session (host part): launches MainActivity as the launcher does, prints
 * what the screen shows, then reads lines from standard input and sends them to the app:
 * key names (DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT, DPAD_CENTER, ENTER, BACK, MENU, DEL,
 * F6, F8, SEARCH, 0-9 ...), "text:<words>" into the focused field, "say:<words>" to the listening
 * speech recognizer (empty: silence), "wait <seconds>", HOME (the system's home-key broadcast) and
 * "state:<code>" (the operator's server sends that state code with its next /api/ reply).
 * With the setting actiontv.device=<folder>, the app's storage is kept there between starts;
 * actiontv.offline=true starts it without a network.
 * The screen is printed again after each line.
 */
package launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import com.lanvelor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import standin.AppRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class Session {

    private static final String END = "\u0000end";

    @Test
    public void run() throws Exception {
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (Exception ignored) {
                // input closed
            }
            input.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        // a TV: no touchscreen, a camera (the QR login reads its frames from actiontv.qr.image)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        if (Boolean.getBoolean("actiontv.offline")) {
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        String device = System.getProperty("actiontv.device");
        File data = RuntimeEnvironment.getApplication().getDataDir();
        if (device != null) copy(new File(device), data);
        Host host = new Host();
        host.launch(MainActivity.class);
        host.settle(3000);
        System.out.print(host.screen());
        while (true) {
            String line = input.poll(10, TimeUnit.MILLISECONDS);
            if (line == null) {
                host.settle(10);
                continue;
            }
            if (line.equals(END)) break;
            if (line.isEmpty()) continue;
            System.out.println("<< " + line);
            if (line.startsWith("text:")) {
                if (!host.type(line.substring(5))) System.out.println("(no focused text field)");
            } else if (line.startsWith("say:")) {
                say(host, line.substring(4).trim());
            } else if (line.startsWith("wait")) {
                host.settle((long) (1000 * Double.parseDouble(line.substring(4).trim())));
            } else if (line.startsWith("state:")) {
                // written beside and moved in whole, so that the server never reads it half-written
                Path state = new File(AppRunner.server().data(), "account/state.txt").toPath();
                Files.move(Files.writeString(Files.createTempFile(state.getParent(), "state", ".tmp"), line.substring(6).trim()), state, StandardCopyOption.ATOMIC_MOVE);
            } else if (line.equalsIgnoreCase("HOME")) {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            } else {
                int code = KeyEvent.keyCodeFromString(line.toUpperCase().startsWith("KEYCODE_") ? line.toUpperCase() : "KEYCODE_" + line.toUpperCase());
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    System.out.println("(unknown key: " + line + ")");
                    continue;
                }
                host.press(code);
            }
            host.settle(1500);
            System.out.print(host.screen());
        }
        if (device != null) {
            ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
            copy(data, new File(device));
        }
    }

    /** Copies the files below one folder into another (the device's storage of the app). */
    private static void copy(File from, File to) throws IOException {
        if (!from.isDirectory()) return;
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The user speaks to the top screen's speech recognizer (after SEARCH started it). */
    private static void say(Host host, String words) {
        SpeechRecognizer recognizer = ReflectionHelpers.getField(host.top(), "speechRecognizer");
        ShadowSpeechRecognizer speech = shadowOf(recognizer);
        if (speech.getLastRecognizerIntent() == null) {
            System.out.println("(not listening: press SEARCH first)");
            return;
        }
        speech.triggerOnReadyForSpeech(new Bundle());
        show(host);
        if (words.isEmpty()) {
            speech.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
            show(host);
            return;
        }
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
        speech.triggerOnPartialResults(results);
        show(host);
        speech.triggerOnResults(results);
    }

    /** The screen while the user speaks. */
    private static void show(Host host) {
        host.settle(100);
        System.out.print(host.screen());
    }
}
