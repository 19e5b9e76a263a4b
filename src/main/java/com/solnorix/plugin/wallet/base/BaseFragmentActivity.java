/*
 * Hosts fragments in R.id.fl_container and remembers the one last switched in. Results with
 * request code 9527, including the login result replayed by BaseActivity.onResume, go to that
 * fragment.
 */
package com.solnorix.plugin.wallet.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.solnorix.plugin.wallet.R;

/**
 * 功能说明: Fragment切换
 */
public abstract class BaseFragmentActivity extends BaseActivity implements MessageView {
    private Fragment currentFragment;

    protected void switchFragment(Fragment fragment) {
        // Stored before the asynchronous commit, so onActivityResult targets the new fragment at
        // once.
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, currentFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9527 && currentFragment != null) {
            currentFragment.onActivityResult(9527, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
