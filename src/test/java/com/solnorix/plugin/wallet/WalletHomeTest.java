/*
 * Launches PluginBridgeActivity with sessions from the server's data and checks what the wallet
 * home shows. Session 10001 reaches its balance directly. Session 10003's member is refused at
 * login until the test edits that member in the server's live state and taps retry.
 */
package com.solnorix.plugin.wallet;

import static com.solnorix.plugin.wallet.HostRun.shownDialogs;
import static com.solnorix.plugin.wallet.HostRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solnorix.plugin.wallet.activity.WalletMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The host starts PluginBridgeActivity with its session; the wallet home logs in and shows
 * the balance, the version and the IOU row from the server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletHomeTest {

    @Rule
    public final HostRun host = HostRun.serving();

    @Test
    public void theHostOpensTheHomeWithBalanceVersionAndIouRow() {
        Activity home = host.launch(PluginBridgeActivity.class, "10001", "st-10001");

        assertTrue(home instanceof WalletMainActivity);
        assertEquals("12580.50", text(home, R.id.tv_balance));
        assertEquals("版本 1.1.6(80)", text(home, R.id.tv_version));
        assertEquals("7日内待还 12000.00 元", text(home, R.id.tv_iou_status));
    }

    @Test
    public void aLoginErrorOffersRetryWhichShowsTheBalanceOnceTheServerAccepts() {
        // For session 10003 the login answers with an error dialog, and the home stays open
        // underneath it.
        Activity home = host.launch(PluginBridgeActivity.class, "10003", "st-10003");

        // The last three texts on screen are the error dialog's message and its two buttons, with
        // retry last.
        assertEquals(Arrays.asList("企业账户已冻结，请联系客服", "退出", "重试"),
                host.texts().subList(host.texts().size() - 3, host.texts().size()));
        // The IOU row keeps its not-opened text while the login has failed.
        assertEquals("未开通", text(home, R.id.tv_iou_status));

        // The member is edited in the running server's state, so the retry succeeds without
        // restarting anything.
        host.server().state().member("M10003").addProperty("status", "NORMAL");
        host.click(R.id.btn_right);
        assertEquals("0.00", text(home, R.id.tv_balance));
        // No dialog remains shown once the retry has succeeded.
        assertTrue(shownDialogs().isEmpty());
    }
}
