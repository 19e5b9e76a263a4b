/*
 * Collects the cardholder's name, ID number and reserved phone for a card picked on the previous
 * page, then asks the server whether these match the card and sends the flow on. The NewOption
 * from the newInstance arguments is read in initData, filled in by verifyInput and passed to
 * verifyCardInfo. Its callback hands the option to the host activity through OptionNavigator, to
 * the signing page, to the identify-code page, or straight to payment via goToPay. The host
 * activity must implement OptionNavigator, because getNavigator casts to it.
 */
package com.solnorix.plugin.wallet.activity.payment.newoption;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.agreement.AgreementUrls;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.data.PaymentSession;
import com.solnorix.plugin.wallet.dialog.MessageDialog;
import com.solnorix.plugin.wallet.navigation.AgreementNavigator;
import com.solnorix.plugin.wallet.entity.NewOption;
import com.solnorix.plugin.wallet.entity.SubmitProperty;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.task.CheckBankcardMatchedTask;
import com.solnorix.plugin.wallet.type.BankCardType;
import com.solnorix.plugin.wallet.util.ImageLoaderHelper;
import com.solnorix.plugin.wallet.util.BankCardUtils;
import com.solnorix.plugin.wallet.util.WalletUtils;
import com.solnorix.plugin.wallet.view.TitleEditTextView;

/**
 * 输入卡信息
 */
public class InputCardInfoFragment extends BaseFragment {

    /**
     * Card being added. It is set only from the fragment arguments and filled in place by
     * verifyInput, so the same object reaches the next page or the payment submit.
     */
    private NewOption cardOption;

    private ImageView bankIcon;

    private TextView bankCardDesc;

    private TitleEditTextView realNameInput;

    private TitleEditTextView idNoInput;

    private TitleEditTextView reservedPhoneInput;

    private CheckBox agreeCheckBox;

    private TextView agreementText;

    private Button nextStepButton;

    /**
     * The option is stored under the "entity" key, which initData reads back, so NewOption has to
     * be Serializable.
     */
    public static Fragment newInstance(NewOption cardOption) {
        Bundle args = new Bundle();
        args.putSerializable("entity", cardOption);

        Fragment fragment = new InputCardInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_option_input_card_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        bankIcon = findViewOf(R.id.iv_bank_icon);
        bankCardDesc = findViewOf(R.id.tv_bank_card_desc);
        realNameInput = findViewOf(R.id.et_real_name);
        idNoInput = findViewOf(R.id.et_id_no);
        reservedPhoneInput = findViewOf(R.id.et_reserved_phone_number);
        agreeCheckBox = findViewOf(R.id.cb_agree);
        agreementText = findViewOf(R.id.tv_agreement);
        nextStepButton = findViewOf(R.id.btn_next_step);

        // Any failure reading the argument, such as absent arguments or a wrong type, leaves
        // cardOption null, which the check below handles.
        try {
            cardOption = (NewOption) getArguments().getSerializable("entity");
        } catch (Exception ignored) {

        }
        // With no option only a toast is shown and setup stops, so the agreement text and next
        // button get no listeners and the bank header is left unset.
        if (cardOption == null) {
            showToastRes(R.string.page_param_error);
            return;
        }

        // The agreement string is parsed as HTML so its markup renders, and a tap anywhere on the
        // text opens the user agreement.
        agreementText.setText(Html.fromHtml(getString(R.string.i_have_read_and_agree_hcb_user_agreement)));
        agreementText.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AgreementNavigator.open(AgreementUrls.getUserAgreementUrl());
            }
        });
        nextStepButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                verifyInput();
            }
        });

        // The header shows the bank icon, falling back to def_ic_bank, and a line built from the
        // bank name, the localized card type name and the last four digits of the card number.
        ImageLoaderHelper.display(cardOption.getBankIcon(), bankIcon, R.drawable.def_ic_bank);
        bankCardDesc.setText(getString(R.string.f_bank_card_info, cardOption.getBankName(),
                BankCardType.getTypeName(getActivity(), cardOption.getCardType()),
                BankCardUtils.takeLastFour(cardOption.getCardNo())));
    }

    /**
     * Fields are checked in a fixed order (name, ID, phone, agreement box), stopping at the first
     * failure, which is marked and given the keyboard. Name and ID are only checked for emptiness,
     * while the phone must pass WalletUtils.isValidMobile. The option is changed only after every
     * check passes.
     */
    private void verifyInput() {
        final String realName = realNameInput.getText().toString();
        if (StringUtils.isEmpty(realName)) {
            showToastRes(R.string.please_input_card_owner_name);
            realNameInput.setError();
            showKeyboard(realNameInput.getEditText());
            return;
        }

        String idNo = idNoInput.getText().toString();
        if (TextUtils.isEmpty(idNo)) {
            showToastRes(R.string.please_input_card_owner_id_no);
            idNoInput.setError();
            showKeyboard(idNoInput.getEditText());
            return;
        }

        String reservedPhone = reservedPhoneInput.getText().toString();
        if (!WalletUtils.isValidMobile(reservedPhone)) {
            showToastRes(R.string.please_input_card_owner_reserved_phone_number);
            reservedPhoneInput.setError();
            showKeyboard(reservedPhoneInput.getEditText());
            return;
        }

        // The checkbox has no text field to focus, so only a toast is shown.
        if (!agreeCheckBox.isChecked()) {
            showToastRes(R.string.please_read_and_agree_hcb_user_agreement_first);
            return;
        }

        cardOption.setCardMobile(reservedPhone);
        cardOption.setRealName(realName);
        cardOption.setCardIdNo(idNo);
        // 验证卡信息是否通过
        verifyCardInfo(cardOption);
    }

    /**
     * Shows loading, then runs CheckBankcardMatchedTask with the option plus the business number
     * and source from the payment session. Every callback closes the loading dialog first. On
     * success, true opens the signing page; false sends credit cards (BankCardType.CC) straight to
     * payment and every other card type to the identify-code page.
     */
    private void verifyCardInfo(NewOption newOption) {
        showDefaultLoading();

        PaymentSession paymentSession = PaymentSession.getInstance(getActivity());
        new CheckBankcardMatchedTask(getActivity(), newOption,
                paymentSession.getBuzNo(), paymentSession.getSource(), new HttpCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean needAuth) {
                dismissLoadingDialog();
                if (needAuth) {
                    // 跳转到签约页面
                    getNavigator().openAbcSign(cardOption);
                } else {
                    // 除贷记卡外，其余卡还需验证验证码
                    if (BankCardType.CC.is(cardOption.getCardType())) {
                        goToPay();
                    } else {
                        getNavigator().openIdentifyCode(cardOption);
                    }
                }
            }

            // Two server codes get special handling: PASS_THREE_ELEMENTS asks the user about the
            // phone number, and DO_PAYECO_PAY goes straight to payment. Any other code shows the
            // server's message.
            @Override
            public void onError(String code, String msg) {
                dismissLoadingDialog();
                if (ErrorCode.PASS_THREE_ELEMENTS.is(code)) {
                    showPhoneErrorDialog();
                } else if (ErrorCode.DO_PAYECO_PAY.is(code)) {
                    goToPay();
                } else {
                    showToast(msg);
                }
            }

            // On a transport failure only the loading dialog is closed and no message is shown
            // here.
            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
            }
        }).execute();
    }

    /**
     * Offers two choices when the server flags the reserved phone: edit the phone, which opens the
     * keyboard on that field, or go on to payment with the data already entered.
     */
    private void showPhoneErrorDialog() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setIconRes(R.drawable.img_warning);
        dialog.setMessageRes(R.string.reserved_phone_error);
        dialog.setLeftButton(R.string.modify_phone_number, new OnSafeClickListener() {
            @Override public void onSafeClick(View v) {
                showKeyboard(reservedPhoneInput.getEditText());
            }
        });
        dialog.setRightButton(R.string.go_on_pay, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                goToPay();
            }
        });
        dialog.show();
    }

    /**
     * Wraps the card option in a SubmitProperty, with true as the flag to applyNewOption, and
     * passes it to the host, which starts the payment screen.
     */
    private void goToPay() {
        SubmitProperty submitProperty = new SubmitProperty();
        submitProperty.applyNewOption(cardOption, true);
        getNavigator().submitPay(submitProperty);
    }

    /**
     * Throws ClassCastException if the host activity does not implement OptionNavigator.
     */
    private OptionNavigator getNavigator() {
        return (OptionNavigator) getActivity();
    }
}
