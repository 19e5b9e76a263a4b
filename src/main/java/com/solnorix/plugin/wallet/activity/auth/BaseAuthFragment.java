/*
 * Gives authentication step fragments their host activity, cast to AuthFlow, for the shared
 * AuthInfo and for moving to later steps.
 */
package com.solnorix.plugin.wallet.activity.auth;

import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.entity.AuthInfo;

public abstract class BaseAuthFragment extends BaseFragment {

    private AuthFlow host;

    /**
     * Casts once and caches; the fragment must be attached on first use, and a host that does not
     * implement AuthFlow throws ClassCastException.
     */
    private void ensureHost() {
        if (host == null) {
            host = (AuthFlow) getActivity();
        }
    }

    public AuthInfo getAuthInfo() {
        ensureHost();
        return host.getAuthInfo();
    }

    /**
     * Moves the host to step 1 through toBindPublicAccount.
     */
    public void toBindPublicAccount() {
        ensureHost();
        host.toBindPublicAccount();
    }

    public void toUploadPhoto() {
        ensureHost();
        host.toUploadPhoto();
    }

    public void toUnderReview() {
        ensureHost();
        host.toUnderReview();
    }
}
