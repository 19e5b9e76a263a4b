/*
 * Withdraws money from the wallet home to the member's debit card against the served member data,
 * checking the screens and the stored balance. Tests first change the member JSON in the server
 * state (balance, auth status, pay password, bank cards) and only then open the home, so the app
 * loads the changed data. openWithdraw waits until the withdraw page has loaded its card, withdraw
 * types an amount and keys in the password on the dialog's keyboard, and warningOnWithdraw reopens
 * everything from a fresh login to read the warning shown for a missing prerequisite. Results are
 * read from the screens, from dialog texts and from the server balance.
 */
package com.solnorix.plugin.wallet.activity;

import static com.solnorix.plugin.wallet.HostRun.await;
import static com.solnorix.plugin.wallet.HostRun.dialogTexts;
import static com.solnorix.plugin.wallet.HostRun.idleFor;
import static com.solnorix.plugin.wallet.HostRun.keyIn;
import static com.solnorix.plugin.wallet.HostRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.view.PasswordKeyboard;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Withdraw from the wallet home to the member's debit card, against the server replacement
 * (member M10001: pay password 135790, one debit and one credit card in the data).
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobTest {

    @Rule
    public final HostRun host = HostRun.serving();

    /**
     * Returns the live member object in the server state, so changes to it are seen by requests
     * made after the change.
     */
    private JsonObject member() {
        return host.server().state().member("M10001");
    }

    /** The withdraw page opened from the home's button, once its card has loaded. */
    private WithdrawActivity openWithdraw(WalletMainActivity home) throws Exception {
        home.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = host.next(home, WithdrawActivity.class);
        // ll_withdraw becomes visible only once the page's card data has arrived, so later steps
        // can read the card and balance texts.
        await(() -> withdraw.findViewById(R.id.ll_withdraw).getVisibility() == View.VISIBLE);
        return withdraw;
    }

    /** Types the amount, taps withdraw and, when the password dialog opens, keys in password. */
    private void withdraw(WithdrawActivity withdraw, String amount, String password) throws Exception {
        ((EditText) withdraw.findViewById(R.id.et_amount)).setText(amount);
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        // A null password stands for an amount refused before the password dialog opens, so there
        // is no keyboard to type on.
        if (password == null) {
            return;
        }
        keyIn((PasswordKeyboard) ShadowDialog.getLatestDialog().findViewById(R.id.password_keyboard), password);
        // Gives the submission a second of looper time after the last key.
        idleFor(1000);
    }

    @Test
    public void aWithdrawalMovesTheBalanceShownOnTheHomeAndIsBilled() throws Exception {
        member().addProperty("balance", 500.00);
        WalletMainActivity home = host.home("10001");
        // The balance is set to 500.00 before the home opens, so the home shows it as loaded from
        // the server.
        assertEquals("500.00", ((TextView) home.findViewById(R.id.tv_balance)).getText().toString());

        WithdrawActivity withdraw = openWithdraw(home);
        assertTrue(texts(withdraw).containsAll(List.of("中国工商银行", "储蓄卡(尾号4567)", "可用余额500.00元")));
        withdraw(withdraw, "120.50", "135790");
        await(() -> dialogTexts().toString().contains("提现申请已提交"));
        // After the submitted dialog the withdraw page finishes with RESULT_OK, which the home
        // uses to reload its balance.
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());

        // the withdraw page returns to the home, which reloads the balance
        shadowOf(home).receiveResult(new Intent(home, WithdrawActivity.class), Activity.RESULT_OK, null);
        TextView balance = (TextView) home.findViewById(R.id.tv_balance);
        // The reloaded balance is the old one minus the withdrawal: 500.00 - 120.50 = 379.50.
        await(() -> balance.getText().toString().equals("379.50"));

        home.findViewById(R.id.ll_bills).performClick();
        BillListActivity bills = host.next(home, BillListActivity.class);
        ListView rows = ((PullToRefreshListView) bills.findViewById(R.id.ptr_list)).getRefreshableView();
        // Waits until the bill list holds more than two entries, then idles so its child views are
        // laid out before getChildAt.
        await(() -> rows.getAdapter().getCount() > 2);
        idleFor(100);
        List<String> newest = texts(rows.getChildAt(1));
        // Child 0 is the list's pull-to-refresh header, so child 1 is the newest bill; its second
        // text is not compared.
        assertEquals(List.of("提现", "-120.50", "已提交"), List.of(newest.get(0), newest.get(2), newest.get(3)));
    }

    @Test
    public void wrongPasswordOrAmountShowsItsMessageAndKeepsTheBalance() throws Exception {
        WithdrawActivity withdraw = openWithdraw(host.home("10001"));
        withdraw(withdraw, "10", "111111");
        await(() -> texts(withdraw).contains("支付密码错误，请重新输入"));
        // A wrong password changes nothing on the server: the balance keeps the 12580.50 in the
        // member data.
        assertEquals(12580.50, member().get("balance").getAsDouble(), 0.001);

        // An amount of 0 is refused with the enter-amount message before any password dialog.
        withdraw(withdraw, "0", null);
        assertTrue(texts(withdraw).contains("请输入提现金额"));
        // 12580.51 is 0.01 above the balance, so it is refused as insufficient.
        withdraw(withdraw, "12580.51", null);
        assertTrue(texts(withdraw).contains("可提现余额不足"));
    }

    @Test
    public void eachMissingPrerequisiteShowsItsWarning() throws Exception {
        // auth under review: the home's button only tells so
        member().addProperty("authStatus", "INIT");
        // With authStatus INIT the home's button only shows the under-review dialog and starts no
        // activity.
        WalletMainActivity home = host.home("10001");
        home.findViewById(R.id.btn_withdraw).performClick();
        assertTrue(dialogTexts().contains("企业实名认证正在审核中，请耐心等待"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // no pay password, no balance, no debit card: the withdraw page warns and the confirm closes it
        member().addProperty("authStatus", "PASS");
        // A JSON null pay password counts as no pay password set, and gives the first warning.
        member().add("payPassword", JsonNull.INSTANCE);
        assertEquals("您还未设置支付密码，请先设置支付密码", warningOnWithdraw());
        member().addProperty("payPassword", "135790");
        member().addProperty("balance", 0);
        assertEquals("可提现余额不足", warningOnWithdraw());
        member().addProperty("balance", 500.00);
        JsonArray cards = host.server().state().list("bankCards");
        // Removing the first bank card leaves only the credit card, which the expected warning
        // shows cannot be used for withdrawal.
        cards.remove(0);
        assertEquals("您还没有可用于提现的银行卡", warningOnWithdraw());
    }

    /** Logs in again through a fresh home, opens withdraw and returns its warning's text. */
    private String warningOnWithdraw() throws Exception {
        // Closes the current run so the next home logs in again and picks up the just-changed
        // member data.
        host.close();
        WalletMainActivity home = host.home("10001");
        home.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = host.next(home, WithdrawActivity.class);
        // Waits until the dialogs hold more than one text; the first one is the warning that gets
        // returned.
        await(() -> dialogTexts().size() > 1);
        List<String> warning = dialogTexts();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idleFor(1000);
        // Confirming the warning must finish the withdraw page.
        assertTrue(withdraw.isFinishing());
        return warning.get(0);
    }
}
