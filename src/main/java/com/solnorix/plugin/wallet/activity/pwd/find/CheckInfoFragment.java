/*
 * First step of recovering the payment password: collects the business license, real name, legal
 * person ID number and phone number, checks each one locally, then sends them to the server.
 * Fields are checked in screen order, and the first bad field stops the submission, shows its hint
 * as a toast and opens the keyboard on it. On success, the server's response string and the
 * entered phone number are passed to the host activity as the ticket and phone for the SMS step.
 */
package com.solnorix.plugin.wallet.activity.pwd.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.task.CheckEnterpriseTask;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.NumberEditText;

/**
 * 检查个人信息页面
 */
public class CheckInfoFragment extends BaseFragment {

    private EditText businessLicenseEdit;
    private EditText realNameEdit;
    private NumberEditText legalPersonIdEdit;
    private NumberEditText phoneEdit;
    private Button nextButton;

    public static Fragment newInstance() {
        return new CheckInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_pwd_check_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        businessLicenseEdit = (EditText) findViewOf(R.id.et_business_license);
        realNameEdit = (EditText) findViewOf(R.id.et_real_name);
        legalPersonIdEdit = (NumberEditText) findViewOf(R.id.et_legal_person_id_no);
        phoneEdit = (NumberEditText) findViewOf(R.id.et_phone_number);
        nextButton = (Button) findViewOf(R.id.btn_next_step);

        nextButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submit();
            }
        });

        // The hint shows the tail of the stored legal person mobile number: substring(7, 11) takes
        // indexes 7 to 10, which are the last four digits of an 11-digit number. It is added only
        // when isValidMobile accepts the number.
        String mobile = UserSession.getInstance(getActivity()).getLegalPersonMobile();
        if (WalletUtils.isValidMobile(mobile)) {
            phoneEdit.setHint(getString(R.string.f_please_input_phone_number_with_tail, mobile.substring(7, 11)));
        }
    }

    private void submit() {
        // Plain EditText values are trimmed here; the two NumberEditText fields are read through
        // getInputText instead.
        String businessLicense = businessLicenseEdit.getText().toString().trim();
        if (StringUtils.isEmpty(businessLicense)) {
            showInputError(businessLicenseEdit);
            return;
        }

        String realName = realNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(realName)) {
            showInputError(realNameEdit);
            return;
        }

        String idNo = legalPersonIdEdit.getInputText();
        if (!WalletUtils.isValidIdCard(idNo)) {
            showInputError(legalPersonIdEdit);
            return;
        }

        String phone = phoneEdit.getInputText();
        if (!WalletUtils.isValidMobile(phone)) {
            showInputError(phoneEdit);
            return;
        }

        // Reached only after all four fields have passed their checks.
        requestCheck(businessLicense, realName, idNo, phone);
    }

    /**
     * Each field's hint doubles as its error message, so hints must read as prompts.
     */
    private void showInputError(EditText editText) {
        showToast(editText.getHint().toString());
        showKeyboard(editText);
    }

    private void requestCheck(final String businessLicense, final String realName, String idNo, final String phone) {
        showDefaultLoading();

        // The task's argument order (realName, businessLicense, phone, idNo) differs from the
        // order in which submit reads the fields, so keep this order when editing.
        new CheckEnterpriseTask(getActivity(), realName, businessLicense, phone, idNo, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                // The response string becomes the ticket that the SMS step uses for sending and
                // checking codes.
                getStepListener().goToCheckPhoneNumber(response, phone);
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }

            // A failed request only closes the dialog and shows no message.
            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
            }
        }).execute();
    }

    /**
     * The cast throws if the host activity does not implement FindPasswordStepListener.
     */
    private FindPasswordStepListener getStepListener() {
        return (FindPasswordStepListener) getActivity();
    }

}
