/*
 * Runs the withdraw screen. onCreate first checks the session for a set password, a passed
 * authentication and a nonzero balance, and on the first failed check shows a warning whose
 * confirm button closes the screen. Only when all three pass are the views bound, the listeners
 * wired and the withdrawable card list queried, and a non-empty list reveals the form with its
 * first card chosen. Withdrawing runs checkAmount, then a password dialog, then a WithdrawRequest
 * carrying the amount, the chosen card id and the password. The status field, set by failed
 * requests, decides whether a 9527 result reloads the cards.
 */
package com.solnorix.plugin.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.base.BaseActivity;
import com.solnorix.plugin.wallet.dialog.BankCardSelectDialog;
import com.solnorix.plugin.wallet.dialog.PasswordDialog;
import com.solnorix.plugin.wallet.dialog.TipsDialog;
import com.solnorix.plugin.wallet.entity.BankCard;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.business.WithdrawRequest;
import com.solnorix.plugin.wallet.data.UserSession;
import com.solnorix.plugin.wallet.task.QueryBankCardListTask;
import com.solnorix.plugin.wallet.type.BankCardType;
import com.solnorix.plugin.wallet.util.BankCardUtils;
import com.solnorix.plugin.wallet.util.ImageLoaderHelper;
import com.solnorix.plugin.wallet.view.AmountEditText;

import java.util.List;

public class WithdrawActivity extends BaseActivity {

    private LinearLayout withdrawLayout;

    private LinearLayout selectCardLayout;
    private ImageView bankIcon;
    private TextView bankNameText;
    private TextView bankCardDescText;

    private AmountEditText amountEdit;
    private ImageButton clearButton;

    private TextView balanceText;
    private Button withdrawAllButton;
    private Button withdrawButton;

    /**
     * Built anew on each non-empty card-list load and null until then, which selectCard takes as a
     * cue to query the list again instead of showing a dialog.
     */
    private BankCardSelectDialog cardSelectDialog;
    /**
     * Card a withdrawal goes to, set by showSelectedCard both for the default first card and for
     * picks in the selector; while it is null, withdraw sends an empty card id.
     */
    private BankCard selectedCard;
    /**
     * Set to 0 by a card-list onFailure and to 1 by a withdraw onFailure; onActivityResult reloads
     * the cards on a 9527 result only while it is 0, so after a failed withdrawal request it does
     * not.
     */
    private int status = 0;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        UserSession session = UserSession.getInstance(this);
        double balance = session.getBalance();

        // The checks run in this order and stop at the first failure, so a user lacking both a
        // password and authentication sees only the password warning; balance is compared exactly
        // with 0, so any nonzero value passes.
        if (!session.isHadPassword()) {
            showWarning(R.string.text_need_password);
        } else if (!session.isAuthPassed()) {
            showWarning(R.string.text_need_auth);
        } else if (balance == 0) {
            showWarning(R.string.text_no_balance_to_withdraw);
        } else {
            // Views are looked up only on this branch, and loadBankCards and the methods it
            // reaches use them, so they depend on onCreate having reached this point.
            withdrawLayout = (LinearLayout) findViewById(R.id.ll_withdraw);
            selectCardLayout = (LinearLayout) findViewById(R.id.btn_select_card);
            bankIcon = (ImageView) findViewById(R.id.iv_bank_icon);
            bankNameText = (TextView) findViewById(R.id.tv_bank_name);
            bankCardDescText = (TextView) findViewById(R.id.tv_bank_card_desc);
            amountEdit = (AmountEditText) findViewById(R.id.et_amount);
            clearButton = (ImageButton) findViewById(R.id.btn_clear);
            balanceText = (TextView) findViewById(R.id.tv_balance);
            withdrawAllButton = (Button) findViewById(R.id.btn_withdraw_all);
            withdrawButton = (Button) findViewById(R.id.btn_withdraw);

            amountEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The clear button is visible only while the field holds at least one
                    // character.
                    if (editable.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amountEdit.setText("");
                }
            });

            selectCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectCard();
                }
            });

            withdrawAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the session balance at click time rather than the value captured in
                    // onCreate; clearing and then appending replaces the typed text, and
                    // String.valueOf writes 100.0 as "100.0" and 12.5 as "12.5".
                    double balance = UserSession.getInstance(getHostActivity()).getBalance();
                    amountEdit.setText("");
                    amountEdit.append(String.valueOf(balance));
                }
            });

            withdrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAmount();
                }
            });

            // The balance shown is the one read at creation; no code here updates it afterwards.
            balanceText.setText(getString(R.string.f_available_balance, balance));

            loadBankCards();
        }
    }

    /**
     * Shows the loading view until one of the three callbacks hides it. On success, the first card
     * becomes the default and the form is made visible; an empty list shows a warning that closes
     * the screen; an error message goes to showToastAndDismiss.
     */
    private void loadBankCards() {
        showLoading();
        // 获取已绑定的银行卡列表(用于提现)
        new QueryBankCardListTask(this, QueryBankCardListTask.ListType.WITHDRAW,
                new HttpCallback<List<BankCard>>() {
                    @Override
                    public void onSuccess(List<BankCard> cardList) {
                        hideLoading();
                        if (cardList.isEmpty()) {
                            showWarning(R.string.text_no_card_to_withdraw);
                        } else {
                            // The first card in the returned order is preselected, so a card is
                            // set before the form appears.
                            BankCard bankCard = cardList.get(0);
                            showSelectedCard(bankCard);
                            withdrawLayout.setVisibility(View.VISIBLE);
                            showCardSelector(cardList, bankCard);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        hideLoading();
                        showToastAndDismiss(errorMsg);
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                        // Leaves status at 0, which lets a later 9527 result retry this load.
                        status = 0;
                    }
                }).execute();
    }

    /**
     * Each warning shown through here ends the screen once its only button is confirmed.
     */
    private void showWarning(@StringRes int msg) {
        TipsDialog dialog = new TipsDialog(this);
        dialog.setIconRes(R.drawable.img_warning);
        dialog.setMessageRes(msg);
        dialog.setConfirmButton(R.string.confirm, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    private void showCardSelector(List<BankCard> cardList, BankCard defaultCard) {
        cardSelectDialog = new BankCardSelectDialog(this, cardList, defaultCard, new BankCardSelectDialog.BankCardSelectListener() {
            @Override
            public void onCardSelected(BankCard bankCard) {
                showSelectedCard(bankCard);
            }
        });
    }

    /**
     * Both branches pass an empty string as the first format argument and the value takeLastFour
     * returns for the card number as the second; only the format resource differs, chosen by
     * whether the card type matches BankCardType.DC.
     */
    private void showSelectedCard(BankCard bankCard) {
        selectedCard = bankCard;
        if (BankCardType.DC.is(bankCard.getCardType())) {
            bankCardDescText.setText(getString(R.string.f_dc_detail_info, "", BankCardUtils.takeLastFour(bankCard.getCardNo())));
        } else {
            bankCardDescText.setText(getString(R.string.f_cc_detail_info, "", BankCardUtils.takeLastFour(bankCard.getCardNo())));
        }
        bankNameText.setText(bankCard.getBankName());
        ImageLoaderHelper.display(BankCardUtils.getBankLogoUrl(bankCard.getBankCode()), bankIcon, R.drawable.def_ic_bank);
    }

    private void selectCard() {
        if (cardSelectDialog == null) {
            loadBankCards();
        } else {
            cardSelectDialog.show();
        }
    }

    /**
     * Compares against the session balance read now. The amount must be above 0 and no more than
     * the balance, so with a balance of 50 an amount of 50 reaches the password dialog, while 0 or
     * 50.01 shows a tip and hands the field to bindInput.
     */
    private void checkAmount() {
        double balance = UserSession.getInstance(this).getBalance();
        double amount = amountEdit.getAmount();
        if (amount <= 0) {
            showTipRes(R.string.text_input_withdraw_amount);
            bindInput(amountEdit);
        } else if (amount > balance) {
            showTipRes(R.string.text_no_balance_to_withdraw);
            bindInput(amountEdit);
        } else {
            showPasswordDialog();
        }
    }

    /**
     * Only onPasswordEntered continues, passing the password to withdraw; cancelling leaves the
     * form as it was.
     */
    private void showPasswordDialog() {
        PasswordDialog dialog = new PasswordDialog(this, new PasswordDialog.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                withdraw(password);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    private void withdraw(String password) {
        showLoading();
        // The amount is read from the field again here, after the password dialog, rather than
        // being passed on from checkAmount.
        new WithdrawRequest(this,
                amountEdit.getAmount(),
                selectedCard == null ? "" : selectedCard.getCardId(),
                password,
                new HttpCallback<Void>() {
                    @Override
                    public void onSuccess(Void useless) {
                        hideLoading();
                        // Tells the caller a withdrawal succeeded.
                        setResult(RESULT_OK);
                        showSuccess();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        hideLoading();
                        showTip(errorMsg);
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                        // Setting status to 1 stops a later 9527 result from reloading the card
                        // list.
                        status = 1;
                    }
                }).execute();
    }

    private void showSuccess() {
        TipsDialog dialog = new TipsDialog(this);
        dialog.setIconRes(R.drawable.img_success);
        // The success text is run through Html.fromHtml, so markup in the string resource is
        // rendered; confirming finishes the activity with the RESULT_OK already set.
        dialog.setMessage(Html.fromHtml(getString(R.string.text_withdraw_success)));
        dialog.setConfirmButton(R.string.confirm, new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9527 && status == 0) {
            loadBankCards();//重新拉取银行卡信息
        }
    }
}
