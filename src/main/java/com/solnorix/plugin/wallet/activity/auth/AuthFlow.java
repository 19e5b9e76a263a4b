/*
 * Contract for the auth flow host: it supplies the shared AuthInfo and moves the flow to each
 * later step.
 */
package com.solnorix.plugin.wallet.activity.auth;

import com.solnorix.plugin.wallet.entity.AuthInfo;

/**
 * 资料认证流程接口
 */
public interface AuthFlow {

    AuthInfo getAuthInfo();

    void toBindPublicAccount();

    void toUploadPhoto();

    void toUnderReview();
}
