package com.solnorix.plugin.wallet.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.pwd.find.FindPasswordActivity;
import com.solnorix.plugin.wallet.activity.pwd.modify.ModifyPasswordActivity;
import com.solnorix.plugin.wallet.task.CheckPwdTask;
import com.solnorix.plugin.wallet.view.IdentifyCodeEditView;
import com.solnorix.plugin.wallet.view.TitleEditTextView;
import com.solnorix.plugin.wallet.http.request.secure.CurrentPasswordRequest;
import com.zalvonix.wallet.http.callback.HttpCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J3, J12, J13: the enterprise centre of member M10001 (auth PASS, pay password 135790), modifying
 * the pay password, and finding it again through the enterprise data and an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordJobTest {

    private CentreScreens screens;

    @Before
    public void start() throws Exception {
        screens = new CentreScreens();
    }

    @After
    public void close() {
        screens.close();
    }

    private EnterpriseCenterActivity centre() {
        return screens.centre(screens.home("10001"));
    }

    private String payPassword() {
        return screens.server.state().member("M10001").get("payPassword").getAsString();
    }

    private static void type(Activity screen, int id, String text) {
        View view = screen.findViewById(id);
        EditText edit = view instanceof TitleEditTextView ? ((TitleEditTextView) view).getEditText()
                : view instanceof IdentifyCodeEditView ? ((IdentifyCodeEditView) view).getEditText() : (EditText) view;
        edit.setText(text);
    }

    @Test
    public void modifyPasswordFromTheCentre() throws Exception {
        EnterpriseCenterActivity centre = centre();
        assertEquals("星河贸易", ((TextView) centre.findViewById(R.id.tv_enterprise_name)).getText().toString());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_auth_pass).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_pwd).getVisibility());

        CentreScreens.click(centre.findViewById(R.id.btn_modify_pwd));
        ModifyPasswordActivity modify = screens.next(centre, ModifyPasswordActivity.class);
        type(modify, R.id.et_password, "111111");
        CentreScreens.click(modify.findViewById(R.id.btn_next_step));
        Screens.await(() -> "支付密码错误，请重新输入".equals(CentreScreens.toast(modify)));

        CentreScreens.pastDoubleTap();
        type(modify, R.id.et_password, "135790");
        CentreScreens.click(modify.findViewById(R.id.btn_next_step));
        Screens.await(() -> modify.findViewById(R.id.et_check_password) != null);
        type(modify, R.id.et_password, "246810");
        type(modify, R.id.et_check_password, "246810");
        CentreScreens.click(modify.findViewById(R.id.btn_confirm));
        Screens.await(() -> Screens.dialogTexts().contains(modify.getString(R.string.modify_pwd_success)));
        assertEquals("246810", payPassword());

        assertEquals("200101", check(modify, "135790"));
        assertEquals("ok", check(modify, "246810"));
    }

    @Test
    public void findAndResetPasswordWithTheEnterpriseDataAndTheLoggedSmsCode() throws Exception {
        EnterpriseCenterActivity centre = centre();
        CentreScreens.click(centre.findViewById(R.id.btn_find_pwd));
        FindPasswordActivity find = screens.next(centre, FindPasswordActivity.class);
        type(find, R.id.et_business_license, "91330100MA2B3C4D5E");
        type(find, R.id.et_real_name, "陈星河");
        type(find, R.id.et_legal_person_id_no, "33010619800101123X");
        type(find, R.id.et_phone_number, "13800138000");
        CentreScreens.click(find.findViewById(R.id.btn_next_step));
        Screens.await(() -> find.findViewById(R.id.tv_tips) != null
                && ((TextView) find.findViewById(R.id.tv_tips)).getText().toString().equals("验证码已通过短信发送至138****8000"));

        String code = loggedCode();
        type(find, R.id.et_identify_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        CentreScreens.click(find.findViewById(R.id.btn_next_step));
        Screens.await(() -> "验证码错误，请重新输入".equals(CentreScreens.toast(find)));

        CentreScreens.pastDoubleTap();
        type(find, R.id.et_identify_code, code);
        CentreScreens.click(find.findViewById(R.id.btn_next_step));
        Screens.await(() -> find.findViewById(R.id.et_check_password) != null);
        type(find, R.id.et_password, "864200");
        type(find, R.id.et_check_password, "864200");
        CentreScreens.click(find.findViewById(R.id.btn_confirm));
        Screens.await(() -> Screens.dialogTexts().contains(find.getString(R.string.find_pwd_success)));
        assertEquals("864200", payPassword());
    }

    @Test
    public void checkInfoShowsTheFieldHintThenTheServersAnswer() throws Exception {
        EnterpriseCenterActivity centre = centre();
        CentreScreens.click(centre.findViewById(R.id.btn_find_pwd));
        FindPasswordActivity find = screens.next(centre, FindPasswordActivity.class);
        assertEquals("请输入尾号为8000的法人手机号",
                ((EditText) find.findViewById(R.id.et_phone_number)).getHint().toString());
        View next = find.findViewById(R.id.btn_next_step);

        CentreScreens.click(next);
        assertEquals("请输入营业执照号", CentreScreens.toast(find));

        type(find, R.id.et_business_license, "91330100MA2B3C4D5E");
        type(find, R.id.et_real_name, "陈星河");
        type(find, R.id.et_legal_person_id_no, "3301061980");
        type(find, R.id.et_phone_number, "13800138000");
        CentreScreens.pastDoubleTap();
        CentreScreens.click(next);
        assertEquals("请输入正确的法人身份证号", CentreScreens.toast(find));

        type(find, R.id.et_legal_person_id_no, "330106198001011234");
        CentreScreens.pastDoubleTap();
        CentreScreens.click(next);
        Screens.await(() -> "企业信息不匹配，请核对后重新输入".equals(CentreScreens.toast(find)));
    }

    /** The last SMS code the server wrote to its log. */
    private String loggedCode() {
        List<String> lines = screens.server.logLines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("code change-pay-pwd 13800138000: ")) {
                return lines.get(i).substring(lines.get(i).length() - 6);
            }
        }
        throw new AssertionError("no code in the log");
    }

    /** What the server answers a later check of password: "ok" or the error code. */
    private String check(Activity screen, String password) throws Exception {
        final String[] answer = {null};
        new CheckPwdTask(screen, CurrentPasswordRequest.buildCheckPasswordParams(password),
                new HttpCallback<Void>() {
                    public void onSuccess(Void data) {
                        answer[0] = "ok";
                    }

                    public void onError(String errorCode, String errorMsg) {
                        answer[0] = errorCode;
                    }

                    public void onFailure(String errorMsg) {
                        answer[0] = "failure " + errorMsg;
                    }
                }).execute();
        Screens.await(() -> answer[0] != null);
        return answer[0];
    }
}
