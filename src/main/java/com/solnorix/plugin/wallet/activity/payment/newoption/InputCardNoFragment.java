/*
 * First page of adding a card: reads a card number, asks the server through CheckBankcardNoTask
 * for that card's details, and on success passes the returned NewOption to the host's
 * openCardInfo, which shows InputCardInfoFragment. A link opens SupportedBanksActivity. The host
 * activity must implement OptionNavigator, because getNavigator casts to it.
 */
package com.solnorix.plugin.wallet.activity.payment.newoption;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.activity.payment.supportedbanks.SupportedBanksActivity;
import com.solnorix.plugin.wallet.base.BaseFragment;
import com.solnorix.plugin.wallet.entity.NewOption;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.task.CheckBankcardNoTask;
import com.solnorix.plugin.wallet.view.TitleEditTextView;

/**
 * 输入卡号
 */
public class InputCardNoFragment extends BaseFragment {

    private TitleEditTextView cardNoInput;

    private TextView supportedBanksLink;

    private Button nextStepButton;

    public static Fragment newInstance() {
        return new InputCardNoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_option_input_card_no;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        cardNoInput = findViewOf(R.id.et_bank_card_no);
        supportedBanksLink = findViewOf(R.id.btn_supported_banks);
        nextStepButton = findViewOf(R.id.btn_next_step);

        supportedBanksLink.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(getActivity(), SupportedBanksActivity.class);
                startActivity(intent);
            }
        });
        nextStepButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitCardNo();
            }
        });
    }

    /**
     * Only emptiness is checked locally; any further check of the number is left to the server
     * query.
     */
    private void submitCardNo() {
        String cardNo = cardNoInput.getText().toString();
        if (StringUtils.isEmpty(cardNo)) {
            showToastRes(R.string.please_input_bank_card_no);
            cardNoInput.setError();
            showKeyboard(cardNoInput.getEditText());
        } else {
            queryCardInfo(cardNo);
        }
    }

    /**
     * cardNo is final so the callback can write it into the returned option. Later pages show its
     * last four digits and submit it with the payment.
     */
    private void queryCardInfo(final String cardNo) {
        showDefaultLoading();

        new CheckBankcardNoTask(getActivity(), cardNo, new HttpCallback<NewOption>() {
            @Override
            public void onSuccess(NewOption newOption) {
                newOption.setCardNo(cardNo);
                dismissLoadingDialog();
                getNavigator().openCardInfo(newOption);
            }

            // Server rejections show the server's message, while transport failures in onFailure
            // only close the loading dialog.
            @Override
            public void onError(String code, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
            }
        }).execute();
    }

    /**
     * Throws ClassCastException if the host activity does not implement OptionNavigator.
     */
    private OptionNavigator getNavigator() {
        return (OptionNavigator) getActivity();
    }
}
