package com.solnorix.plugin.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.server.WalletServer;
import com.solnorix.plugin.wallet.view.PasswordKeyboard;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * J5: withdraw from the wallet home to the member's debit card, against the server replacement
 * (member M10001: pay password 135790, one debit and one credit card in the data).
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobTest {

    private WalletServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = WalletServer.start();
    }

    @After
    public void stopServer() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).destroy();
        }
        server.stop();
        System.clearProperty(WalletServer.SERVER_PROPERTY);
    }

    private JsonObject member() {
        return server.state().member("M10001");
    }

    /** The wallet home of the host's session 10001, once it shows the balance. */
    private WalletMainActivity openHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletMainActivity.class)
                .putExtra("sid", "10001").putExtra("st", "st-10001");
        ActivityController<WalletMainActivity> home = Robolectric.buildActivity(WalletMainActivity.class, intent).setup();
        screens.add(home);
        TextView balance = (TextView) home.get().findViewById(R.id.tv_balance);
        Screens.await(() -> !"--".contentEquals(balance.getText()));
        return home.get();
    }

    /** Opens what the home started last, as the system would. */
    private <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The withdraw page opened from the home's button, once its card has loaded. */
    private WithdrawActivity openWithdraw(WalletMainActivity home) throws Exception {
        home.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = follow(home, WithdrawActivity.class);
        Screens.await(() -> withdraw.findViewById(R.id.ll_withdraw).getVisibility() == View.VISIBLE);
        return withdraw;
    }

    /** Types the amount, taps withdraw and, when the password dialog opens, keys in password. */
    private void withdraw(WithdrawActivity withdraw, String amount, String password) throws Exception {
        ((EditText) withdraw.findViewById(R.id.et_amount)).setText(amount);
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        if (password == null) {
            return;
        }
        PasswordKeyboard keyboard = (PasswordKeyboard) ShadowDialog.getLatestDialog().findViewById(R.id.password_keyboard);
        Method keys = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        keys.setAccessible(true);
        for (char digit : password.toCharArray()) {
            ((KeyboardView.OnKeyboardActionListener) keys.invoke(keyboard)).onKey(digit - '0', null);
        }
        Screens.idleFor(1000);
    }

    private static List<String> shown(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void aWithdrawalMovesTheBalanceShownOnTheHomeAndIsBilled() throws Exception {
        member().addProperty("balance", 500.00);
        WalletMainActivity home = openHome();
        assertEquals("500.00", ((TextView) home.findViewById(R.id.tv_balance)).getText().toString());

        WithdrawActivity withdraw = openWithdraw(home);
        assertTrue(shown(withdraw).containsAll(List.of("中国工商银行", "储蓄卡(尾号4567)", "可用余额500.00元")));
        withdraw(withdraw, "120.50", "135790");
        Screens.await(() -> Screens.dialogTexts().toString().contains("提现申请已提交"));
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());

        // the withdraw page returns to the home, which reloads the balance
        shadowOf(home).receiveResult(new Intent(home, WithdrawActivity.class), Activity.RESULT_OK, null);
        TextView balance = (TextView) home.findViewById(R.id.tv_balance);
        Screens.await(() -> balance.getText().toString().equals("379.50"));

        home.findViewById(R.id.ll_bills).performClick();
        BillListActivity bills = follow(home, BillListActivity.class);
        ListView rows = ((PullToRefreshListView) bills.findViewById(R.id.ptr_list)).getRefreshableView();
        Screens.await(() -> rows.getAdapter().getCount() > 2);
        Screens.idleFor(100);
        List<String> newest = Screens.texts(rows.getChildAt(1));
        assertEquals(List.of("提现", "-120.50", "已提交"), List.of(newest.get(0), newest.get(2), newest.get(3)));
    }

    @Test
    public void wrongPasswordOrAmountShowsItsMessageAndKeepsTheBalance() throws Exception {
        WithdrawActivity withdraw = openWithdraw(openHome());
        withdraw(withdraw, "10", "111111");
        Screens.await(() -> shown(withdraw).contains("支付密码错误，请重新输入"));
        assertEquals(12580.50, member().get("balance").getAsDouble(), 0.001);

        withdraw(withdraw, "0", null);
        assertTrue(shown(withdraw).contains("请输入提现金额"));
        withdraw(withdraw, "12580.51", null);
        assertTrue(shown(withdraw).contains("可提现余额不足"));
    }

    @Test
    public void eachMissingPrerequisiteShowsItsWarning() throws Exception {
        // auth under review: the home's button only tells so
        member().addProperty("authStatus", "INIT");
        WalletMainActivity home = openHome();
        home.findViewById(R.id.btn_withdraw).performClick();
        assertTrue(Screens.dialogTexts().contains("企业实名认证正在审核中，请耐心等待"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // no pay password, no balance, no debit card: the withdraw page warns and the confirm closes it
        member().addProperty("authStatus", "PASS");
        member().add("payPassword", JsonNull.INSTANCE);
        assertEquals("您还未设置支付密码，请先设置支付密码", warningOnWithdraw());
        member().addProperty("payPassword", "135790");
        member().addProperty("balance", 0);
        assertEquals("可提现余额不足", warningOnWithdraw());
        member().addProperty("balance", 500.00);
        JsonArray cards = server.state().list("bankCards");
        cards.remove(0);
        assertEquals("您还没有可用于提现的银行卡", warningOnWithdraw());
    }

    /** Logs in again through a fresh home, opens withdraw and returns its warning's text. */
    private String warningOnWithdraw() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        screens.clear();
        WalletMainActivity home = openHome();
        home.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = follow(home, WithdrawActivity.class);
        Screens.await(() -> Screens.dialogTexts().size() > 1);
        List<String> warning = Screens.dialogTexts();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.idleFor(1000);
        assertTrue(withdraw.isFinishing());
        return warning.get(0);
    }
}
