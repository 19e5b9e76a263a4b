package com.solnorix.plugin.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solnorix.host.account.HostAccount;
import com.solnorix.plugin.wallet.activity.LoginOtherDeviceActivity;
import com.solnorix.plugin.wallet.activity.LoginTimeOutActivity;
import com.solnorix.plugin.wallet.activity.WalletMainActivity;
import com.solnorix.plugin.wallet.server.WalletServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J2: a session the server doesn't know opens LoginTimeOutActivity, which asks the host to sign
 * in again and lets the screen underneath retry; a session taken over elsewhere opens
 * LoginOtherDeviceActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRecoveryTest {

    private static final String HOST_SESSION = "wallet.host.session";

    private WalletServer server;
    private final HostRun host = new HostRun();

    @Before
    public void startServer() throws Exception {
        server = WalletServer.start();
        HostAccount.getCalls().clear();
    }

    @After
    public void stop() {
        host.close();
        server.stop();
        System.clearProperty(WalletServer.SERVER_PROPERTY);
        System.clearProperty(HOST_SESSION);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theTimeOutScreenSignsInWithTheHostSessionAndTheHomeRetries() {
        assertTrue(host.launch(PluginBridgeActivity.class, "99999", "expired") instanceof LoginTimeOutActivity);

        System.setProperty(HOST_SESSION, "{\"sid\":10001,\"st\":\"st-10001\"}");
        host.click(R.id.btn_confirm);

        Activity home = host.top();
        assertTrue(home instanceof WalletMainActivity);
        assertEquals("12580.50", text(home, R.id.tv_balance));
    }

    @Test
    public void withoutAHostSessionEachFailureShowsAndTheThirdLogsOut() {
        Activity timeOut = host.launch(PluginBridgeActivity.class, "99999", "expired");

        host.click(R.id.btn_confirm);
        assertEquals("登录失败", text(timeOut, R.id.tv_message));
        assertEquals(View.VISIBLE, timeOut.findViewById(R.id.ll_main).getVisibility());
        host.wait(1000);
        host.click(R.id.btn_confirm);
        assertTrue(HostAccount.getCalls().isEmpty());
        host.wait(1000);
        host.click(R.id.btn_confirm);

        assertEquals("[logout]", HostAccount.getCalls().toString());
        assertTrue(timeOut.isDestroyed());
    }

    @Test
    public void aSessionTakenOverOpensTheOtherDeviceScreenWhichAsksTheHostToSignInAgain() {
        Activity screen = host.launch(PluginBridgeActivity.class, "10002", "st-10002");
        assertTrue(screen instanceof LoginOtherDeviceActivity);

        host.click(R.id.btn_re_login);
        assertEquals("[reLogin]", HostAccount.getCalls().toString());
        assertTrue(screen.isDestroyed());
    }
}
