/*
 * Exercises the enterprise centre's pay-password screens end to end against the served member
 * data, checking both the UI and the stored password afterwards. Each test opens the centre for
 * member M10001, follows the activity it starts, types into its fields and taps its buttons, then
 * waits on a toast, a dialog text or a newly shown view before the next step. The tests rely on
 * the screens reusing one activity for both steps: a field that appears only on the second step,
 * et_check_password, marks that the first step passed. Success is finally read back from the
 * server state, not from the screen.
 */
package com.solnorix.plugin.wallet.activity;

import static com.solnorix.plugin.wallet.HostRun.await;
import static com.solnorix.plugin.wallet.HostRun.dialogTexts;
import static com.solnorix.plugin.wallet.HostRun.enter;
import static com.solnorix.plugin.wallet.HostRun.pastDoubleTap;
import static com.solnorix.plugin.wallet.HostRun.tap;
import static com.solnorix.plugin.wallet.HostRun.toast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnorix.plugin.wallet.HostRun;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.pwd.find.FindPasswordActivity;
import com.solnorix.plugin.wallet.activity.pwd.modify.ModifyPasswordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The enterprise centre of member M10001 (auth PASS, pay password 135790), modifying
 * the pay password, and finding it again through the enterprise data and an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordJobTest {

    @Rule
    public final HostRun host = HostRun.serving();

    /**
     * Opens the wallet home for user 10001 and then the enterprise centre from it, so every test
     * starts from the same logged-in screen.
     */
    private EnterpriseCenterActivity centre() {
        return host.centre(host.home("10001"));
    }

    /**
     * Reads the member's current pay password straight from the server state, which is how the
     * tests prove a change was stored and not just shown.
     */
    private String payPassword() {
        return host.server().state().member("M10001").get("payPassword").getAsString();
    }

    private static void type(Activity screen, int id, String text) {
        enter(screen.findViewById(id), text);
    }

    @Test
    public void modifyPasswordFromTheCentre() throws Exception {
        EnterpriseCenterActivity centre = centre();
        // The centre shows the enterprise name, the PASS badge and the password row only for an
        // authenticated member, so these checks confirm the data loaded before any button is used.
        assertEquals("星河贸易", ((TextView) centre.findViewById(R.id.tv_enterprise_name)).getText().toString());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_auth_pass).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_pwd).getVisibility());

        tap(centre.findViewById(R.id.btn_modify_pwd));
        ModifyPasswordActivity modify = host.next(centre, ModifyPasswordActivity.class);
        type(modify, R.id.et_password, "111111");
        tap(modify.findViewById(R.id.btn_next_step));
        // A wrong current password must be refused with a toast and must leave the screen on the
        // first step, because the retry below reuses the same activity.
        await(() -> "支付密码错误，请重新输入".equals(toast(modify)));

        // Precedes each repeated tap of the same button in these tests, so the retry tap is not
        // taken as part of the earlier one.
        pastDoubleTap();
        type(modify, R.id.et_password, "135790");
        tap(modify.findViewById(R.id.btn_next_step));
        // The confirm field exists only on the second step, so waiting for it is how the test
        // knows the current password was accepted.
        await(() -> modify.findViewById(R.id.et_check_password) != null);
        // The second step reuses et_password for the new password, paired with the confirm field.
        type(modify, R.id.et_password, "246810");
        type(modify, R.id.et_check_password, "246810");
        tap(modify.findViewById(R.id.btn_confirm));
        await(() -> dialogTexts().contains(modify.getString(R.string.modify_pwd_success)));
        // The new password must reach the server state, not just trigger the success dialog.
        assertEquals("246810", payPassword());
    }

    @Test
    public void findAndResetPasswordWithTheEnterpriseDataAndTheLoggedSmsCode() throws Exception {
        EnterpriseCenterActivity centre = centre();
        tap(centre.findViewById(R.id.btn_find_pwd));
        FindPasswordActivity find = host.next(centre, FindPasswordActivity.class);
        type(find, R.id.et_business_license, "91330100MA2B3C4D5E");
        type(find, R.id.et_real_name, "陈星河");
        type(find, R.id.et_legal_person_id_no, "33010619800101123X");
        type(find, R.id.et_phone_number, "13800138000");
        tap(find.findViewById(R.id.btn_next_step));
        // The tip carries the phone number masked to its first three and last four digits, and it
        // only appears after the enterprise data matched.
        await(() -> find.findViewById(R.id.tv_tips) != null
                && ((TextView) find.findViewById(R.id.tv_tips)).getText().toString().equals("验证码已通过短信发送至138****8000"));

        String code = host.code("change-pay-pwd 13800138000");
        // Adds one to the logged code and wraps at a million so the typed code always differs but
        // keeps six digits: 123456 gives 123457, and 999999 gives 1000000 % 1000000 = 0, formatted
        // as 000000.
        type(find, R.id.et_identify_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        tap(find.findViewById(R.id.btn_next_step));
        await(() -> "验证码错误，请重新输入".equals(toast(find)));

        pastDoubleTap();
        // The real code logged for the change-pay-pwd request is then accepted and leads to the
        // new-password step.
        type(find, R.id.et_identify_code, code);
        tap(find.findViewById(R.id.btn_next_step));
        await(() -> find.findViewById(R.id.et_check_password) != null);
        type(find, R.id.et_password, "864200");
        type(find, R.id.et_check_password, "864200");
        tap(find.findViewById(R.id.btn_confirm));
        await(() -> dialogTexts().contains(find.getString(R.string.find_pwd_success)));
        assertEquals("864200", payPassword());
    }

    @Test
    public void checkInfoShowsTheFieldHintThenTheServersAnswer() throws Exception {
        EnterpriseCenterActivity centre = centre();
        tap(centre.findViewById(R.id.btn_find_pwd));
        FindPasswordActivity find = host.next(centre, FindPasswordActivity.class);
        // Before any input, the phone field's hint already shows the last four digits of the legal
        // person's phone, taken from the member data.
        assertEquals("请输入尾号为8000的法人手机号",
                ((EditText) find.findViewById(R.id.et_phone_number)).getHint().toString());
        View next = find.findViewById(R.id.btn_next_step);

        tap(next);
        // With every field empty, the first check fails on the business licence, so the toast is
        // shown at once without a server call and no await is needed.
        assertEquals("请输入营业执照号", toast(find));

        type(find, R.id.et_business_license, "91330100MA2B3C4D5E");
        type(find, R.id.et_real_name, "陈星河");
        type(find, R.id.et_legal_person_id_no, "3301061980");
        type(find, R.id.et_phone_number, "13800138000");
        pastDoubleTap();
        tap(next);
        // A 10-character ID number is refused locally by its format, before the other fields go to
        // the server, which is why this assert needs no wait.
        assertEquals("请输入正确的法人身份证号", toast(find));

        type(find, R.id.et_legal_person_id_no, "330106198001011234");
        pastDoubleTap();
        tap(next);
        // An 18-character ID number passes the local check but does not match the enterprise data,
        // so this refusal comes back from the server and must be awaited.
        await(() -> "企业信息不匹配，请核对后重新输入".equals(toast(find)));
    }
}
