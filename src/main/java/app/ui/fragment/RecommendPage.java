package app.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvelor.R;

import app.ui.listener.KeyEventListener;

/**
 * Page 0 of the home: the live TV entry. Its tile is the home's live_button, whose click the
 * home activity handles by opening the live player; UP on it returns focus to the tab.
 */
public class RecommendPage extends BaseFragment {
    /** Set by the home when it opens the live player from this page's tab. */
    public boolean livePlayerOpened;
    private KeyEventListener keyHandler;

    public void setKeyHandler(KeyEventListener keyHandler) {
        this.keyHandler = keyHandler;
    }

    public void focusContent() {
        if (rootView != null) rootView.findViewById(R.id.live_button).requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_recommend, container, false);
        View live = rootView.findViewById(R.id.live_button);
        live.setOnClickListener((View.OnClickListener) getActivity());
        live.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_DPAD_UP
                && event.getAction() == KeyEvent.ACTION_DOWN && keyHandler != null && keyHandler.interceptKey(event));
        return rootView;
    }

    @Override
    protected void loadData() {
    }
}
