package app.ui.listener;

import android.view.KeyEvent;

/**
 * The home's form of app.ui.callback.KeyEventListener under other names, so one handler can be
 * given wherever either form is taken.
 */
public interface KeyEventListener extends app.ui.callback.KeyEventListener {
    boolean handleKey(KeyEvent event);

    boolean interceptKey(KeyEvent event);

    void onPositionChanged(int index);

    @Override
    default boolean onInterceptKey(KeyEvent event) {
        return interceptKey(event);
    }

    @Override
    default boolean onKeyEvent(KeyEvent event) {
        return handleKey(event);
    }

    @Override
    default void onKeyBefore(int position) {
        onPositionChanged(position);
    }
}
