/*
 * Final screen of the auth flow, shown after the information is submitted; its only action is a
 * confirm button that closes the hosting activity.
 */
package com.solnorix.plugin.wallet.activity.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseFragment;

/**
 * 提交审核
 */
public class UnderReviewFragment extends BaseFragment {

    private Button confirmButton;

    public static Fragment newInstance() {
        return new UnderReviewFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_under_review;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        confirmButton = (Button) findViewOf(R.id.btn_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishHostActivity();
            }
        });
    }
}
