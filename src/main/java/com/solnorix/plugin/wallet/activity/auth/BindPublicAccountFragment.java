/*
 * Collects the public account's name, region, bank, branch and card number, and writes them into
 * the shared AuthInfo as they are chosen or submitted. Region, bank and branch each come from a
 * dialog that is built on first use and then reused; bank and branch lists are fetched only while
 * their dialog holds no items. A branch depends on both region and bank, so changing either clears
 * it, and the branch picker opens only once both are set. The next button validates the form and
 * moves the host to the photo step.
 */
package com.solnorix.plugin.wallet.activity.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.dialog.GenericListDialog;
import com.solnorix.plugin.wallet.dialog.RegionDialog;
import com.solnorix.plugin.wallet.entity.AccountBank;
import com.solnorix.plugin.wallet.entity.AccountBranch;
import com.solnorix.plugin.wallet.entity.Area;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.task.QueryBanksTask;
import com.solnorix.plugin.wallet.task.QueryBranchesTask;
import com.solnorix.plugin.wallet.view.NumberEditText;

import java.util.List;

public class BindPublicAccountFragment extends BaseAuthFragment {

    public static Fragment newInstance() {
        return new BindPublicAccountFragment();
    }

    private EditText accountNameEdit;
    private LinearLayout regionLayout;
    private TextView regionText;
    private LinearLayout bankLayout;
    private TextView bankText;
    private LinearLayout branchLayout;
    private TextView branchText;
    private NumberEditText cardNoEdit;
    private Button nextButton;

    private RegionDialog regionDialog;
    private GenericListDialog<AccountBank> bankDialog;
    private GenericListDialog<AccountBranch> branchDialog;

    /**
     * Kept for the branch query and for detecting a changed region or bank; submitForm checks the
     * displayed text instead.
     */
    private Area selectedArea;
    private AccountBank selectedBank;
    private AccountBranch selectedBranch;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_bind_public_account;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        accountNameEdit = (EditText) findViewOf(R.id.et_account_name);
        regionLayout = (LinearLayout) findViewOf(R.id.ll_region);
        regionText = (TextView) findViewOf(R.id.tv_region);
        bankLayout = (LinearLayout) findViewOf(R.id.ll_bank);
        bankText = (TextView) findViewOf(R.id.tv_bank);
        branchLayout = (LinearLayout) findViewOf(R.id.ll_branch);
        branchText = (TextView) findViewOf(R.id.tv_branch);
        cardNoEdit = (NumberEditText) findViewOf(R.id.et_bank_card_no);
        nextButton = (Button) findViewOf(R.id.btn_next_step);

        regionLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showRegionDialog();
            }
        });

        bankLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showBankDialog();
            }
        });

        branchLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Guards showBranchDialog, which reads selectedArea's code and selectedBank's id
                // for its query.
                if (selectedArea == null) {
                    showToastRes(R.string.text_select_public_account_region);
                } else if (selectedBank == null) {
                    showToastRes(R.string.text_select_bank);
                } else {
                    showBranchDialog();
                }
            }
        });

        nextButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * Checks fields from top to bottom and stops at the first gap. The trimmed account name is
     * written to AuthInfo before the other checks, so it is kept even when a later check fails;
     * the card number is written only when everything passes, just before moving to the photo
     * step.
     */
    private void submitForm() {
        String accountName = accountNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(accountName)) {
            showToastRes(R.string.text_input_account_name);
            showKeyboard(accountNameEdit);
        } else {
            getAuthInfo().bankAccountName = accountName;

            // Region, bank and branch are checked through their displayed text, so a branch
            // blanked by clearBranch fails here.
            if (StringUtils.isEmpty(regionText.getText().toString())) {
                showToastRes(R.string.text_select_public_account_region);
            } else if (StringUtils.isEmpty(bankText.getText().toString())) {
                showToastRes(R.string.text_select_bank);
            } else if (StringUtils.isEmpty(branchText.getText().toString())) {
                showToastRes(R.string.text_select_branch);
            } else {
                String cardNo = cardNoEdit.getInputText();
                if (StringUtils.isEmpty(cardNo)) {
                    showToastRes(R.string.please_input_bank_card_no);
                    showKeyboard(cardNoEdit);
                } else {
                    getAuthInfo().bankAccountNo = cardNo;
                    toUploadPhoto();
                }
            }
        }
    }

    private void showRegionDialog() {
        if (regionDialog == null) {
            regionDialog = new RegionDialog(getActivity(), new RegionDialog.RegionSelectListener() {
                @Override
                public void onRegionSelected(Area province, Area city, Area region) {
                    // The first region choice never clears the branch; a later one clears it only
                    // when the new region's code differs from the old.
                    if (selectedArea != null
                            && selectedArea.getCode() != region.getCode()) {
                        clearBranch();
                    }
                    selectedArea = region;
                    // Names are joined with no separator, so province A, city B and region C
                    // display as ABC.
                    regionText.setText(province.getName() + city.getName() + region.getName());
                    getAuthInfo().areaCode = region.getCode();
                }
            });
        }
        regionDialog.show();
    }

    private void showBankDialog() {
        if (bankDialog == null) {
            bankDialog = new GenericListDialog<AccountBank>(getActivity(), new GenericListDialog.OnItemSelectListener<AccountBank>() {
                @Override
                public void onItemSelected(int position, AccountBank select) {
                    // Same rule as for regions: only a switch to a different bank id clears the
                    // branch.
                    if (selectedBank != null && !StringUtils.isEqual(selectedBank.getId(), select.getId())) {
                        clearBranch();
                    }
                    selectedBank = select;

                    bankText.setText(selectedBank.getName());

                    getAuthInfo().bankId = select.getId();
                    getAuthInfo().bankName = select.getName();
                }
            }) {
                @Override
                public String getLabel(AccountBank accountBank) {
                    return accountBank.getName();
                }
            };
            bankDialog.setHighlight(true);
        }

        // The bank list is fetched while the dialog has no items and kept in it afterwards; an
        // error or failure sets no items, so the next tap queries again.
        if (bankDialog.isEmpty()) {
            showDefaultLoading();
            new QueryBanksTask(getActivity(), new HttpCallback<List<AccountBank>>() {
                @Override
                public void onSuccess(List<AccountBank> accountBanks) {
                    dismissLoadingDialog();
                    bankDialog.setItems(accountBanks);
                    bankDialog.show();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dismissLoadingDialog();
                    showToast(errorMsg);
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                }
            }).execute();
        } else {
            bankDialog.show();
        }
    }

    /**
     * Blanks the branch text and selection and passes null to the branch dialog's items, so the
     * next showBranchDialog can find it empty and query branches for the current region and bank.
     */
    private void clearBranch() {
        branchText.setText("");
        selectedBranch = null;
        if (branchDialog != null) {
            branchDialog.setItems(null);
        }
    }

    private void showBranchDialog() {
        if (branchDialog == null) {
            branchDialog = new GenericListDialog<AccountBranch>(getActivity(), new GenericListDialog.OnItemSelectListener<AccountBranch>() {
                @Override
                public void onItemSelected(int position, AccountBranch select) {
                    selectedBranch = select;
                    branchText.setText(selectedBranch.getBranchName());

                    getAuthInfo().bankBranch = select.getBankBranch();
                    getAuthInfo().branchCode = select.getBranchCode();
                }
            }) {
                @Override
                public String getLabel(AccountBranch accountBranch) {
                    return accountBranch.getBranchName();
                }
            };
            branchDialog.setHighlight(true);
        }

        if (branchDialog.isEmpty()) {
            showDefaultLoading();
            // Queries branches for the selected region code and bank id; an empty result shows a
            // toast and sets no items, so the next tap queries again.
            new QueryBranchesTask(getActivity(), selectedArea.getCode(), selectedBank.getId(), new HttpCallback<List<AccountBranch>>() {
                @Override
                public void onSuccess(List<AccountBranch> accountBranches) {
                    dismissLoadingDialog();
                    if (accountBranches.isEmpty()) {
                        showToastRes(R.string.no_account_branch);
                    } else {
                        branchDialog.setItems(accountBranches);
                        branchDialog.show();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dismissLoadingDialog();
                    showToast(errorMsg);
                }

                @Override
                public void onFailure(String msg) {
                    dismissLoadingDialog();
                }
            }).execute();
        } else {
            branchDialog.show();
        }
    }
}
