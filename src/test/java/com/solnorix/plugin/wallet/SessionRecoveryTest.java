/*
 * Checks how the plug-in recovers a session, against the server replacement. Each test launches
 * PluginBridgeActivity with a sid/st pair and then taps the button of the recovery screen it
 * reaches. The wallet.host.session system property gives what the host's sign-in answers.
 * HostAccount.getCalls records what the plug-in asked of the host account, so the assertions read
 * both the screen and those calls.
 */
package com.solnorix.plugin.wallet;

import static com.solnorix.plugin.wallet.HostRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.solnorix.host.account.HostAccount;
import com.solnorix.plugin.wallet.activity.LoginOtherDeviceActivity;
import com.solnorix.plugin.wallet.activity.LoginTimeOutActivity;
import com.solnorix.plugin.wallet.activity.WalletMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A session the server doesn't know opens LoginTimeOutActivity, which asks the host to sign
 * in again and lets the screen underneath retry; a session taken over elsewhere opens
 * LoginOtherDeviceActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRecoveryTest {

    /**
     * HostStart reads the same property, so the same value can be passed with -D there.
     */
    private static final String HOST_SESSION = "wallet.host.session";

    @Rule
    public final HostRun host = HostRun.serving();

    @Test
    public void theTimeOutScreenSignsInWithTheHostSessionAndTheHomeRetries() {
        // Session 99999 is not in the server's data, so the bridge lands on the time-out screen
        // instead of the home.
        assertTrue(host.launch(PluginBridgeActivity.class, "99999", "expired") instanceof LoginTimeOutActivity);

        // The property is set only after launch so that the launch itself still fails, while the
        // confirm tap signs in as session 10001.
        System.setProperty(HOST_SESSION, "{\"sid\":10001,\"st\":\"st-10001\"}");
        host.click(R.id.btn_confirm);

        Activity home = host.top();
        assertTrue(home instanceof WalletMainActivity);
        // This is the balance of session 10001, which shows that the home retried its login after
        // the sign-in.
        assertEquals("12580.50", text(home, R.id.tv_balance));
    }

    @Test
    public void withoutAHostSessionEachFailureShowsAndTheThirdLogsOut() {
        Activity timeOut = host.launch(PluginBridgeActivity.class, "99999", "expired");

        host.click(R.id.btn_confirm);
        // With no host session the first tap fails, and the screen's main layout stays visible
        // showing the failure message.
        assertEquals("登录失败", text(timeOut, R.id.tv_message));
        assertEquals(View.VISIBLE, timeOut.findViewById(R.id.ll_main).getVisibility());
        // The clock is advanced a second between taps so that each retry is handled before the
        // next tap.
        host.runFor(1000);
        host.click(R.id.btn_confirm);
        // Two failures have made no host call yet; only the third tap leads to logout.
        assertTrue(HostAccount.getCalls().isEmpty());
        host.runFor(1000);
        host.click(R.id.btn_confirm);

        assertEquals("[logout]", HostAccount.getCalls().toString());
        assertTrue(timeOut.isDestroyed());
    }

    @Test
    public void aSessionTakenOverOpensTheOtherDeviceScreenWhichAsksTheHostToSignInAgain() {
        // Session 10002 lands on the other-device screen, not on the home or the time-out screen.
        Activity screen = host.launch(PluginBridgeActivity.class, "10002", "st-10002");
        assertTrue(screen instanceof LoginOtherDeviceActivity);

        host.click(R.id.btn_re_login);
        assertEquals("[reLogin]", HostAccount.getCalls().toString());
        assertTrue(screen.isDestroyed());
    }
}
