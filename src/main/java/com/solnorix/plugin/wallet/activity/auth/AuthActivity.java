/*
 * Hosts a four-step authentication flow as pages of a ScrollViewPager with swiping turned off, so
 * steps change only through the to* methods, each of which sets the title and the page together.
 * The pages are fragments that reach back through the AuthFlow interface for navigation and for
 * one AuthInfo object that gathers form data across steps. On creation, a logged-in session is
 * refreshed through LoginTask before the step is chosen from the session's authentication status;
 * without a login the status is read at once.
 */
package com.solnorix.plugin.wallet.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragmentActivity;
import com.solnorix.plugin.wallet.dialog.MessageDialog;
import com.solnorix.plugin.wallet.dialog.TipsDialog;
import com.solnorix.plugin.wallet.entity.AuthInfo;
import com.solnorix.plugin.wallet.entity.UserInfo;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.data.SessionManager;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.task.LoginTask;
import com.solnorix.plugin.wallet.type.AuthStatus;
import com.solnorix.plugin.wallet.view.TitleBarView;
import com.solnorix.plugin.wallet.view.viewpager.ScrollViewPager;

public class AuthActivity extends BaseFragmentActivity implements AuthFlow {

    private TitleBarView titleBar;
    private ScrollViewPager viewPager;
    /**
     * Null until showCurrentStep first runs, and replaced with a new, empty AuthInfo each time it
     * runs.
     */
    private AuthInfo authInfo;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        viewPager = (ScrollViewPager) findViewById(R.id.view_pager);
        // A limit of 4 on a 4-page pager keeps all four pages attached whichever one is current,
        // so a step's input survives moving back and forth.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setScrollEnable(false);

        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? SubmitInfoFragment.newInstance()
                        : position == 1 ? BindPublicAccountFragment.newInstance()
                        : position == 2 ? UploadPhotoFragment.newInstance()
                        : UnderReviewFragment.newInstance();
            }
        };
        viewPager.setAdapter(adapter);

        loadUserInfo();
    }

    /**
     * Refreshes user info only when SessionManager reports a login. onError offers exit or retry,
     * while onFailure only hides the loading view, so no step is shown in that case.
     */
    private void loadUserInfo() {
        if (SessionManager.getInstance().isLoggedIn()) {
            showLoading();
            new LoginTask(this, new HttpCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    hideLoading();
                    showCurrentStep();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    hideLoading();
                    showErrorDialog(errorMsg);
                }

                @Override
                public void onFailure(String msg) {
                    hideLoading();
                }
            }).execute();
        } else {
            showCurrentStep();
        }
    }

    private void showErrorDialog(String errorMsg) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setIconRes(R.drawable.img_warning);
        dialog.setMessage(errorMsg);
        dialog.setLeftButton(R.string.exits, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        dialog.setRightButton(R.string.re_try, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Retry repeats the login check as well as the request.
                loadUserInfo();
            }
        });
        dialog.show();
    }

    private void showCurrentStep() {
        authInfo = new AuthInfo();
        AuthStatus status = UserSession.getInstance(this).getAuthStatus();
        // PASS shows a dialog whose button closes the screen, INIT jumps straight to the
        // under-review page, and every other status starts at step 0.
        if (status == AuthStatus.PASS) {
            TipsDialog dialog = new TipsDialog(getHostActivity());
            dialog.setMessageRes(R.string.auth_pass);
            dialog.setConfirmButton(R.string.exits, new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    finish();
                }
            });
            dialog.show();
        } else if (status == AuthStatus.INIT) {
            toUnderReview();
        } else {
            toSubmitInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves one step toward the start: step 0 asks before leaving, step 1 returns to step
        // 0, step 2 returns to step 1, and the under-review page closes the activity.
        switch (viewPager.getCurrentItem()) {
            case 0:
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessageRes(R.string.cancel_auth);
                dialog.setLeftButton(R.string.exits, new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        finish();
                    }
                });
                dialog.setRightButton(R.string.go_on, null);
                dialog.show();
                break;
            case 1:
                toSubmitInfo();
                break;
            case 2:
                toBindPublicAccount();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The steps are pager pages, not switched in through switchFragment, so the 9527 sent
        // after signing in again is handed to the photo step here, which resumes its uploads.
        if (requestCode == 9527 && viewPager.getCurrentItem() == 2) {
            // Every UploadPhotoFragment held by the fragment manager receives the result; any
            // other request code, or 9527 on another page, goes to the base class.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof UploadPhotoFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void toSubmitInfo() {
        titleBar.setTitle(R.string.input_enterprise_base_info);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void toBindPublicAccount() {
        titleBar.setTitle(R.string.bind_public_account);
        viewPager.setCurrentItem(1);
    }

    @Override
    public void toUploadPhoto() {
        titleBar.setTitle(R.string.upload_photo);
        viewPager.setCurrentItem(2);
    }

    @Override
    public void toUnderReview() {
        titleBar.setTitle(R.string.under_review);
        viewPager.setCurrentItem(3);
        // RESULT_OK is set whenever this page is reached, whether from showCurrentStep for an INIT
        // status or from a step fragment.
        setResult(RESULT_OK);
    }
}
