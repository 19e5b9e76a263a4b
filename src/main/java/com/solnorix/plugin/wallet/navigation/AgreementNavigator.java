/*
 * A thin static wrapper that hands the URL unchanged to HostWebPage.open, with no check on it
 * here.
 */
package com.solnorix.plugin.wallet.navigation;

import com.solnorix.host.web.HostWebPage;

/**
 * Opens a web page (agreements, repayment) in the host's web container.
 */
public final class AgreementNavigator {

    private AgreementNavigator() {
    }

    public static void open(String url) {
        HostWebPage.open(url);
    }
}
