/*
 * The host's part of running the app under Robolectric (which starts nothing by itself): it keeps
 * the back stack, starts the activities and services the app asks for (launch modes from the
 * manifest), ends finished activities, lets time pass, dispatches remote-control keys to the
 * focused window and reads what the screen shows. Used by the launcher and by the tests.
 */
package launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;
    private ShadowActivity.PermissionsRequest answered;

    /** Starts the app's launcher activity, as the system does. */
    public Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
        return start(intent);
    }

    /** Starts an activity for the intent, honouring singleTop and singleTask. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        Class<? extends Activity> type;
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            mode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA).launchMode;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("not an activity of the app: " + intent, e);
        }
        ActivityController<? extends Activity> top = topController();
        // singleInstance is handled like singleTask here, reusing an instance in the one back
        // stack or clearing down to it. Android instead keeps a singleInstance activity alone in
        // its own task.
        boolean single = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        if ((single || mode == ActivityInfo.LAUNCH_SINGLE_TOP) && top != null && type.isInstance(top.get())) {
            top.pause().newIntent(intent).resume();
            return top.get();
        }
        if (single) {
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (!type.isInstance(stack.get(i).get())) continue;
                while (stack.size() > i + 1) end(stack.remove(stack.size() - 1), true);
                ActivityController<? extends Activity> found = stack.get(i);
                found.newIntent(intent).restart().resume();
                return found.get();
            }
        }
        if (top != null) top.pause();
        ActivityController<? extends Activity> created = Robolectric.buildActivity(type, intent).setup();
        stack.add(created);
        if (top != null && !top.get().isFinishing()) top.stop();
        return created.get();
    }

    /** The activity on top of the back stack, or null. */
    public Activity top() {
        ActivityController<? extends Activity> top = topController();
        return top == null ? null : top.get();
    }

    /** Lets about ms of time pass (main looper and real time), serving the app's requests. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private void step() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents with no component or for another package are only printed, and permission
            // requests are dropped. On Android these would start another app's activity or fail to
            // resolve.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) start(next);
            else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) System.out.println("(host) to another app: " + next.getAction() + " " + (next.getData() == null ? "" : next.getData()));
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) startService(next);
        answerPermissionRequest();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                stack.remove(i);
                boolean wasTop = i == stack.size();
                end(c, !c.get().isDestroyed());
                if (wasTop && !stack.isEmpty()) topController().restart().resume();
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The user allows what the top activity asked for, as on the system's permission dialog. */
    private void answerPermissionRequest() {
        Activity top = top();
        if (top == null) return;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        // Every requested permission is granted at once and every result is 0,
        // PackageManager.PERMISSION_GRANTED. On Android the user sees a dialog and may deny.
        shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        ReflectionHelpers.setField(top, "mHasCurrentPermissionsRequest", false);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each started intent builds and creates a new service instance and calls
            // onStartCommand with startId 1; a failure is only printed. Android instead delivers a
            // repeated start to the already running instance with an increasing startId.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException | RuntimeException | LinkageError e) {
            System.out.println("(host) service not started: " + intent.getComponent() + ": " + e);
        }
    }

    private static void end(ActivityController<? extends Activity> c, boolean alive) {
        if (!alive) return;
        Activity a = c.get();
        try {
            if (!a.isFinishing()) a.finish();
            c.pause().stop().destroy();
        } catch (IllegalStateException ignored) {
            // already past that state
        }
    }

    private ActivityController<? extends Activity> topController() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Presses a key (DOWN then UP) in the focused window: the top visible focusable one. */
    public void press(int keyCode) {
        View window = focusedWindow();
        if (window != null) press(window, keyCode);
    }

    /** Presses a key (DOWN then UP) in the given window, as the system's input pipeline does. */
    public static void press(View window, int keyCode) {
        long now = SystemClock.uptimeMillis();
        boolean handled = window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        if (!handled) moveFocus(window, keyCode);
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system's input pipeline does with an arrow key nobody handled: moves the focus. */
    private static void moveFocus(View window, int keyCode) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View focused = window.findFocus();
        View next = focused != null ? focused.focusSearch(direction) : ((ViewGroup) window).focusSearch(null, direction);
        if (next != null && next != focused) next.requestFocus(direction);
    }

    /** Types text into the focused field of the focused window; false if none takes text. */
    public boolean type(String text) {
        View window = focusedWindow();
        View focus = window == null ? null : window.findFocus();
        if (!(focus instanceof EditText)) return false;
        ((EditText) focus).setText(text);
        ((EditText) focus).setSelection(text.length());
        return true;
    }

    /** The top window that is shown and takes focus (a dialog over its activity, ...). */
    public View focusedWindow() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            boolean focusable = !(lp instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
            if (focusable) return v;
        }
        return null;
    }

    /** Every shown window's root view, bottom first: the top activity's and those over it. */
    public List<View> windows() {
        List<View> hidden = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            if (c != topController()) hidden.add(c.get().getWindow().peekDecorView());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (owner instanceof Activity && owner != top() && d.getWindow() != null) hidden.add(d.getWindow().peekDecorView());
        }
        List<View> shown = new ArrayList<>();
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View v : new ArrayList<>(all)) {
            if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && !hidden.contains(v)) shown.add(v);
        }
        return shown;
    }

    /** What the screen shows: the activity, each shown window with its visible texts, new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("== activity: ").append(top == null ? "(none)" : top.getClass().getSimpleName()).append('\n');
        View focused = focusedWindow();
        for (View window : windows()) {
            out.append("-- ").append(windowName(window, top)).append(window == focused ? " (focused)" : "").append('\n');
            texts(window, window.findFocus(), out, "   ");
        }
        int count = ShadowToast.shownToastCount();
        if (count > toastsSeen) {
            toastsSeen = count;
            Toast toast = ShadowToast.getLatestToast();
            StringBuilder text = new StringBuilder();
            if (toast != null && toast.getView() != null) texts(toast.getView(), null, text, "");
            else text.append(ShadowToast.getTextOfLatestToast());
            out.append("-- toast: ").append(text.toString().trim().replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }

    private static String windowName(View window, Activity top) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().peekDecorView() == window) return "dialog " + d.getClass().getSimpleName();
        }
        if (top != null && top.getWindow().peekDecorView() == window) return "window " + top.getClass().getSimpleName();
        return "window " + window.getClass().getSimpleName();
    }

    private static void texts(View v, View focus, StringBuilder out, String indent) {
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) return;
        // the focused view, or the row a focused list has selected; a checked row is marked [x]
        String mark = v == focus || (v.isSelected() && v.getParent() == focus && focus instanceof AbsListView) ? "> " : "";
        if (v instanceof Checkable && ((Checkable) v).isChecked()) mark += "[x] ";
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.append(indent).append(mark).append("[").append(e.getText()).append("] ")
                    .append(e.getText().length() == 0 && e.getHint() != null ? "(" + e.getHint() + ")" : "").append('\n');
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.append(indent).append(mark).append(t.toString().trim().replace('\n', ' ')).append('\n');
            else if (!mark.isEmpty()) out.append(indent).append("> (").append(v.getClass().getSimpleName()).append(")\n");
        } else if (!mark.isEmpty()) {
            out.append(indent).append("> (").append(v.getClass().getSimpleName()).append(idName(v)).append(")\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), focus, out, indent);
        }
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : " " + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
