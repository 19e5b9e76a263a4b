/*
 * Defers a fragment's setup until it both has a view and is marked visible through the
 * user-visible hint, as when it sits in a paged container. The first time both hold,
 * createLazyView runs initData with the saved state, wires the title bar's back button to goBack
 * and fires the start and resume hooks. After that, lifecycle and visibility changes map onto the
 * lazy start, resume, pause and stop hooks. Toast, loading and keyboard calls are forwarded to the
 * host activity when it implements MessageView.
 */
package com.solnorix.plugin.wallet.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.util.WalletLog;
import com.solnorix.plugin.wallet.view.TitleBarView;

/**
 * 功能说明: Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set only when the host implements MessageView and cleared in onDestroyView. While it is
     * null, the forwarding helpers below do nothing.
     */
    private MessageView activityCallbacks;
    // 懒加载尚未执行
    private boolean lazyPending = true;
    /**
     * Kept from onCreateView because initData may run later, from setUserVisibleHint or onResume.
     */
    private Bundle savedState;
    private View contentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MessageView) {
            activityCallbacks = (MessageView) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WalletLog.logChunked(getLogTag(), "onCreateView");
        savedState = savedInstanceState;
        contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WalletLog.logChunked(getLogTag(), "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once lazy setup has run, onStartLazy fires on every start regardless of visibility;
        // before that, nothing fires.
        if (!lazyPending) {
            onStartLazy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        WalletLog.logChunked(getLogTag(), "setUserVisibleHint: " + getUserVisibleHint());
        // The hint can change before onCreateView; with no view yet, setup waits for onResume.
        // Example: an unselected page gets hint false and onResume skips it; when it is selected,
        // hint true with a view runs createLazyView. Hiding fires onStopLazy before onPauseLazy.
        if (getUserVisibleHint()) {
            if (lazyPending && contentView != null) {
                createLazyView();
            } else if (!lazyPending) {
                onStartLazy();
                onResumeLazy();
            }
        } else {
            if (!lazyPending) {
                onStopLazy();
                onPauseLazy();
            }
        }
    }

    private void createLazyView() {
        WalletLog.logChunked(getLogTag(), "onCreateLazy");
        // lazyPending is never set back to true, not even in onDestroyView, so initData runs at
        // most once per fragment instance even when the view is recreated.
        lazyPending = false;
        initData(savedState);

        // Null when the layout has no title_bar view, in which case no back handler is set.
        TitleBarView titleBar = (TitleBarView) findViewOf(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setBackButtonClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    goBack();
                }
            });
        }
        onStartLazy();
        onResumeLazy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Invisible fragments get no lazy hooks here. A visible one is set up on its first resume
        // and only resumed afterwards.
        if (getUserVisibleHint()) {
            if (lazyPending) {
                createLazyView();
            } else {
                onResumeLazy();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onPauseLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getUserVisibleHint()) {
            onStopLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        savedState = null;
        activityCallbacks = null;
        // Fires even if lazy setup never ran.
        onDestroyLazy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected <T extends View> T findViewOf(@IdRes int id) {
        // Null before onCreateView and after onDestroyView. The cast to T is unchecked, so a wrong
        // type fails at the caller.
        return contentView != null ? contentView.<T>findViewById(id) : null;
    }

    protected void onResumeLazy() {
        WalletLog.logChunked(getLogTag(), "onResumeLazy");
    }

    protected void onPauseLazy() {
        WalletLog.logChunked(getLogTag(), "onPauseLazy");
    }

    protected void onStartLazy() {
        WalletLog.logChunked(getLogTag(), "onStartLazy");
    }

    protected void onStopLazy() {
        WalletLog.logChunked(getLogTag(), "onStopLazy");
    }

    protected void onDestroyLazy() {
        WalletLog.logChunked(getLogTag(), "onDestroyLazy");
    }

    public String getLogTag() {
        return this.getClass().getSimpleName();
    }

    protected void showKeyboard(EditText edit) {
        if (activityCallbacks != null) {
            activityCallbacks.bindInput(edit);
        }
    }

    protected void showToast(@NonNull String text) {
        if (activityCallbacks != null) {
            activityCallbacks.showTip(text);
        }
    }

    protected void showToastRes(@StringRes int strId) {
        if (activityCallbacks != null) {
            activityCallbacks.showTipRes(strId);
        }
    }

    protected void showLoadingDialog(String text) {
        if (activityCallbacks != null) {
            activityCallbacks.showLoading(text);
        }
    }

    protected void showLoadingDialogRes(@StringRes int strId) {
        if (activityCallbacks != null) {
            activityCallbacks.showLoadingRes(strId);
        }
    }

    protected void showDefaultLoading() {
        if (activityCallbacks != null) {
            activityCallbacks.showLoading();
        }
    }

    protected void dismissLoadingDialog() {
        if (activityCallbacks != null) {
            activityCallbacks.hideLoading();
        }
    }

    /**
     * This and goBack require the fragment to be attached, since getActivity() returns null
     * otherwise.
     */
    protected void finishHostActivity() {
        getActivity().finish();
    }

    protected void goBack() {
        getActivity().onBackPressed();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Called once, from createLazyView, with the bundle that was given to onCreateView.
     */
    protected abstract void initData(Bundle savedInstanceState);
}
