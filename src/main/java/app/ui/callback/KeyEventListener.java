package app.ui.callback;

import android.view.KeyEvent;

/**
 * Lets a page or list hand keys it cannot use to its host: onInterceptKey runs before the list
 * handles a key (true consumes it), onKeyEvent is a plain key hook, onKeyBefore gets the adapter
 * position that focus moves to.
 */
public interface KeyEventListener {
    boolean onInterceptKey(KeyEvent event);

    boolean onKeyEvent(KeyEvent event);

    void onKeyBefore(int position);
}
