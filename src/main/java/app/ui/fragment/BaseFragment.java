/*
 * Common base for the app's fragments. It holds a shared logger and the root view, and manages a
 * lazily created MarqueeTipDialog for loading. It turns changes to the visible hint into loadData
 * calls, made only once a view exists, or into onHidden calls.
 */
package app.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvelor.dialog.MarqueeTipDialog;
import com.lanvelor.model.DownloadInfo;
import com.lanvelor.util.AppLogger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    protected AppLogger logger = AppLogger.getInstance();
    protected MarqueeTipDialog loadingDialog;

    protected View rootView;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    protected boolean visibleToUser;

    protected abstract void loadData();

    protected void onHidden() {

    }


    protected void loadIfVisible() {
        // A visible hint can arrive before onCreateView, so loadData is held back until rootView
        // exists.
        if (visibleToUser && rootView != null) {
            loadData();
        }
    }

    public void onRefresh() {

    }

    public void showLoading() {
        showLoadingWithMessage("");
    }

    public void showLoadingWithMessage(String msg) {
        // The dialog is built once per show/dismiss cycle with the current activity, and it can be
        // cancelled by Back or an outside touch.
        if (loadingDialog == null) {
            loadingDialog = new MarqueeTipDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
        }
        // While the dialog is showing, further calls are ignored, including ones with a different
        // message.
        if (!loadingDialog.isShowing())
            loadingDialog.showMessage(msg);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Dropping the reference makes the next showLoading build a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            loadIfVisible();
        } else {
            visibleToUser = false;
            onHidden();
        }
    }

    /**
     * Gives every subclass that registers with EventBus at least one subscriber method.
     * DownloadInfo events are received here and ignored unless a subclass overrides this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadInfo downloadInfo) {
    }
}
