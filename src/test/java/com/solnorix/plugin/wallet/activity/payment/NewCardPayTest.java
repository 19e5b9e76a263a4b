/*
 * Drives the wallet cashier end to end through HostRun for card payments: a card the member has
 * not saved, an ABC card that must sign a bank agreement, a saved card whose quick pay way needs a
 * code, the refusals along the way, and the supported banks screen. Each test opens the cashier
 * for a member and order, picks the first pay way, then types into views by id and clicks, reading
 * the issued code back with host.code. The helpers newCard and holder must run in that order,
 * since the holder step only follows the card number step. Results are checked on screen, in the
 * server's order status and in its log.
 */
package com.solnorix.plugin.wallet.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.newoption.NewOptionActivity;
import com.solnorix.plugin.wallet.activity.payment.supportedbanks.SupportedBanksActivity;
import com.solnorix.plugin.wallet.dialog.ProgressDialog;
import com.solnorix.plugin.wallet.view.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Paying with a bank card the member has not saved (M10008 has none: the cashier's quick
 * pay way opens NewOptionActivity), the bank agreement of an ABC card, and the quick-pay code of a
 * saved card. The bank records are the data's "newCard" holders.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCardPayTest {

    /**
     * A debit card number whose last four digits, 3445, are the ones the card line of the holder
     * step is expected to show.
     */
    private static final String ICBC_DC = "6222020200112233445";

    /** 66.00. */
    private static final String ORDER = "{\"outOrderNo\":\"HO202403010003\",\"source\":\"HOST\"}";

    /**
     * JUnit builds a new test instance for every method, so each test gets its own HostRun from
     * serving().
     */
    @Rule
    public final HostRun host = HostRun.serving();

    /** Opens the new card screen and enters the card number; the holder screen comes next. */
    private void newCard(String cardNo) {
        host.cashier("10008", ORDER);
        // Index 0 must be the quick pay way for this member; assertOn fails the test at once if
        // any other screen opened.
        host.choose(0);
        host.assertOn(NewOptionActivity.class);
        host.enter(R.id.et_bank_card_no, cardNo);
        host.click(R.id.btn_next_step);
    }

    /**
     * Fills the holder step with name, ID number and the phone reserved at the bank, and ticks the
     * agreement box through setChecked, which changes its state without a click, before pressing
     * next.
     */
    private void holder(String name, String idNo, String mobile) {
        host.enter(R.id.et_real_name, name);
        host.enter(R.id.et_id_no, idNo);
        host.enter(R.id.et_reserved_phone_number, mobile);
        ((CheckBox) host.top().findViewById(R.id.cb_agree)).setChecked(true);
        host.click(R.id.btn_next_step);
    }

    @Test
    public void aNewCardPaysWithTheSmsCodeSentToItsReservedPhone() throws Exception {
        newCard(ICBC_DC);
        // The assertion message is every text on screen, so a failure shows what appeared instead;
        // the expected card line ends in 3445 from ICBC_DC.
        assertTrue(host.texts().toString(), host.shows("中国工商银行 储蓄卡(尾号3445)"));

        holder("李娜", "330106198505052345", "13911112222");
        // Once the reserved phone is accepted, a voice code goes to that number, which the tip
        // repeats in full.
        assertTrue(host.texts().toString(), host.shows("语音验证码已发送，请注意接听13911112222的来电"));

        // host.code reads the code the server issued under a key: this flow uses "bankcard " plus
        // the phone, the agreement flows use "agreement" and the saved card flow "quickpay " plus
        // the phone.
        host.enter(R.id.et_identify_code, host.code("bankcard 13911112222"));
        // Moves the simulated clock 1000 ms past the earlier press of btn_next_step before it is
        // pressed again.
        host.runFor(1000);
        host.click(R.id.btn_next_step);

        // Paid is checked three ways: the QPAY result HostRun reports, the order status the server
        // stored, and the log line carrying ORDER's 66.00 and the BANKCARD_QPAY way.
        host.assertPaid("QPAY");
        assertEquals("SUCCESS", host.order("HO202403010003").get("status").getAsString());
        assertTrue(host.server().logLines().contains("order HO202403010003 paid 66.00 by BANKCARD_QPAY: SUCCESS"));
    }

    @Test
    public void anAbcCardSignsTheBankAgreementWithItsCodeAndPays() throws Exception {
        // An ABC bank card number; after the holder step it leads to agreement signing, whose tip
        // shows the phone masked to its first three and last four digits.
        newCard("6228480018765432101");
        holder("王强", "33010419791212345X", "13722223333");
        assertTrue(host.texts().toString(), host.shows("验证码已通过短信发送至137****3333"));

        host.enter(R.id.et_identify_code, host.code("agreement"));
        // Paying before the agreement box is ticked only shows the read-and-agree tip; the typed
        // code stays in place, so ticking the box and paying again completes it.
        host.click(R.id.btn_pay);
        assertTrue(host.shows(host.top().getString(R.string.please_read_and_agree_abc_agreement_first)));
        ((CheckBox) host.top().findViewById(R.id.cb_agree)).setChecked(true);
        host.runFor(1000);
        host.click(R.id.btn_pay);

        host.assertPaid("QPAY");
        assertEquals("SUCCESS", host.order("HO202403010003").get("status").getAsString());
    }

    @Test
    public void aSavedAbcCardIsSignedWhenThePaymentAsksAndThenPays() throws Exception {
        // M10007's only card is an ABC card; the pay answer AUTH opens the agreement screen.
        host.cashier("10007", ORDER);
        host.choose(0);
        // The saved card's line shows its last four digits, 4445.
        assertTrue(host.texts().toString(), host.shows("中国农业银行 储蓄卡(4445)"));
        // The payment password sends the pay request; its AUTH answer moves the cashier to
        // AbcSignContractActivity and the agreement code goes out by SMS.
        host.password("357913");
        host.assertOn(AbcSignContractActivity.class);
        assertTrue(host.shows("验证码已通过短信发送至133****3000"));

        // a refused code shows as a tip and leaves the page usable
        String code = host.code("agreement");
        // Types a code sure to differ from the issued one: 111111 when the issued code is 000000,
        // otherwise 000000.
        host.enter(R.id.et_identify_code, code.equals("000000") ? "111111" : "000000");
        ((CheckBox) host.top().findViewById(R.id.cb_agree)).setChecked(true);
        host.click(R.id.btn_pay);
        assertTrue(host.texts().toString(), host.shows("验证码错误"));
        // The refusal must come back with no ProgressDialog among HostRun.shownDialogs, which is
        // what leaves the page usable for the retry below.
        assertTrue(HostRun.shownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog));

        // The same screen then takes the issued code; the agreement box is still ticked from the
        // refused attempt.
        host.enter(R.id.et_identify_code, code);
        host.runFor(1000);
        host.click(R.id.btn_pay);
        // the card payment is then pending until DoPay polls it, 1 s later
        host.runFor(1500);

        host.assertPaid("QPAY");
        assertEquals("SUCCESS", host.order("HO202403010003").get("status").getAsString());
    }

    @Test
    public void aQuickPayWayThatNeedsACodeSendsItToTheCardsPhoneAndPaysWithIt() throws Exception {
        // M10005 pays order HO202403010002 (1200.00, more than its balance) with its saved card.
        host.cashier("10005", "{\"outOrderNo\":\"HO202403010002\",\"source\":\"HOST\"}");
        host.choose(0);
        host.password("246802");
        // This pay way needs an identify code, so the password leads to
        // PaymentCheckIdentifyCodeActivity and a voice code goes to the card's phone.
        host.assertOn(PaymentCheckIdentifyCodeActivity.class);
        assertTrue(host.shows("语音验证码已发送，请注意接听13600136000的来电"));

        // Paying with the code field still empty only shows the please-input prompt.
        host.click(R.id.btn_pay);
        assertTrue(host.shows(host.top().getString(R.string.please_input_identify_code)));
        host.enter(R.id.et_identify_code, host.code("quickpay 13600136000"));
        host.runFor(1000);
        host.click(R.id.btn_pay);
        // Waits 1500 ms, as the saved ABC card test does, before checking that the pending payment
        // became paid.
        host.runFor(1500);

        host.assertPaid("QPAY");
        assertEquals("SUCCESS", host.order("HO202403010002").get("status").getAsString());
    }

    @Test
    public void anUnknownCardAWrongReservedPhoneAnEmptyOrWrongCodeAreRefused() throws Exception {
        // A card number with no supported bank stops on the new card screen with the
        // unsupported-card tip, and the same field is then retyped.
        newCard("6212260000000000001");
        assertTrue(host.texts().toString(), host.shows("暂不支持该银行卡，请核对卡号或更换其他银行卡"));

        host.enter(R.id.et_bank_card_no, ICBC_DC);
        host.runFor(1000);
        host.click(R.id.btn_next_step);
        // A reserved phone that does not match the bank's record shows reserved_phone_error;
        // btn_left closes it so the phone field can be corrected.
        holder("李娜", "330106198505052345", "13900000000");
        String phoneError = host.top().getString(R.string.reserved_phone_error);
        assertTrue(host.texts().toString(), host.shows(phoneError));
        host.click(R.id.btn_left);
        assertFalse(host.shows(phoneError));

        host.enter(R.id.et_reserved_phone_number, "13911112222");
        host.runFor(1000);
        // This press leaves the holder step; the next one presses the code step's next with no
        // code typed, which only prompts for one.
        host.click(R.id.btn_next_step);
        host.click(R.id.btn_next_step);
        assertTrue(host.shows(host.top().getString(R.string.please_input_identify_code)));

        String code = host.code("bankcard 13911112222");
        // The same choice of a certainly wrong code as in the saved ABC card test.
        host.enter(R.id.et_identify_code, code.equals("000000") ? "111111" : "000000");
        host.runFor(1000);
        host.click(R.id.btn_next_step);
        // DoPay answers the refusal; the new card screen shows it and asks the cashier to reload
        host.assertOn(NewOptionActivity.class);
        assertTrue(host.texts().toString(), host.shows("银行卡快捷支付：验证码错误"));
        // The refused code leaves the order unpaid on the server.
        assertEquals("WAIT_PAY", host.order("HO202403010003").get("status").getAsString());
    }

    /** The bank rows of the supported banks tab at position. */
    private List<String> banks(int position) {
        Fragment tab = ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(position);
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.ptr_list)).getRefreshableView();
        List<String> banks = new ArrayList<>();
        // Adapter positions include the list's headers and footers, so only those between them are
        // read: with one header, three banks and one footer, getCount is 5 and i runs from 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Asking the adapter for each row with no view to reuse reads the rows whether or not
            // the list has laid them out.
            View row = list.getAdapter().getView(i, null, list);
            banks.add(((TextView) row.findViewById(R.id.tv_bank_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_desc)).getText());
        }
        return banks;
    }

    @Test
    public void theSupportedBanksScreenListsDebitAndCreditCardBanksInItsTabs() throws Exception {
        host.cashier("10008", ORDER);
        host.choose(0);
        // The supported banks button on the new card screen opens SupportedBanksActivity, whose
        // first tab lists debit card banks with per-payment and per-day limits.
        host.click(R.id.btn_supported_banks);
        host.assertOn(SupportedBanksActivity.class);

        assertEquals(List.of("中国工商银行 单笔限额50000元，单日限额50000元", "中国农业银行 单笔限额20000元，单日限额50000元",
                "招商银行 单笔限额50000元，单日限额100000元"), banks(0));
        // The indicator's second child is the credit card tab; clicking it and letting the looper
        // settle fills the second fragment, which banks(1) then reads.
        ViewGroup tabs = (ViewGroup) host.top().findViewById(R.id.indicator_view);
        assertEquals("信用卡", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        host.settle();
        assertEquals(List.of("中国工商银行 单笔限额20000元，单日限额20000元", "招商银行 单笔限额10000元，单日限额20000元"), banks(1));
    }
}
