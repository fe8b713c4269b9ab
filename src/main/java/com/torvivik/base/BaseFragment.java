/*
 * Base fragment that keeps userVisible as "user hint set and not hidden". It updates the flag from
 * setUserVisibleHint and onHiddenChanged, seeds it in onActivityCreated, and calls
 * onUserVisibleHint only on a change from invisible to visible. It also offers main-thread
 * posting, toasts that are dropped once the fragment has no activity, and one reused loading
 * dialog, which onDestroy dismisses after clearing pending runnables.
 */
package com.torvivik.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.torvivik.view.LoadingDialog2;

/**
 * Base of the app's fragments. Tracks whether the page is shown to the user (not hidden by a
 * transaction, not an off-screen pager page) and calls onUserVisibleHint when it becomes so; gives
 * posted work, toasts and a loading dialog.
 */
public class BaseFragment extends Fragment {

    protected View mView;
    /**
     * Starts true, so before onActivityCreated a change that keeps the page visible fires nothing,
     * while one that hides it sets false.
     */
    protected boolean userVisible = true;
    protected LoadingDialog2 loadingDialog;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateUserVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateUserVisible();
    }

    /** A page added hidden (or as an off-screen pager page) starts invisible. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Seeded without calling onUserVisibleHint, so a page's first visible state never fires
        // the callback; only a later change from hidden to shown does.
        userVisible = getUserVisibleHint() && !isHidden();
    }

    private void updateUserVisible() {
        boolean visible = getUserVisibleHint() && !isHidden();
        // Compared with the stored value, so repeated calls with the same state do nothing; e.g.
        // an off-screen pager page swiped to (hint true, not hidden) goes from false to true and
        // fires once, and hiding it later fires nothing.
        if (visible != userVisible) {
            userVisible = visible;
            if (visible) {
                onUserVisibleHint();
            }
        }
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    /** Called when the page turns visible to the user. */
    protected void onUserVisibleHint() {
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    public void postRunnableDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void showToast(int resId) {
        // A fragment without an activity has no context for a toast, so the message is dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoadingDialog(boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        // Created once per fragment and reused; the cancelable flag is set again on each show.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2.create(getActivity());
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Dismissed so the dialog does not outlive the fragment; the field keeps its reference, so
        // a later show reuses the same dialog.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
