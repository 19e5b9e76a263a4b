/*
 * Collects the enterprise and legal-person details of the certification form, checks them field by
 * field, and writes each accepted value into the AuthInfo from getAuthInfo() before moving on to
 * binding the public account. Validity-type choices made in single-choice dialogs decide whether
 * the matching date row is shown, and that visibility later decides whether a date is required.
 * The date pickers and the region dialog only fill in text views, and validateAndSubmit reads
 * those views back, so what is on screen at submit time is what gets validated.
 */
package com.solnorix.plugin.wallet.activity.auth;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.wallet.http.util.StringUtils;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.listener.OnSafeClickListener;
import com.solnorix.plugin.wallet.dialog.RegionDialog;
import com.solnorix.plugin.wallet.dialog.SingleChoiceDialog;
import com.solnorix.plugin.wallet.entity.Area;
import com.solnorix.plugin.wallet.view.NumberEditText;

/**
 * 提交信息
 */
public class SubmitInfoFragment extends BaseAuthFragment {

    // 选中此类型时显示有效期选择
    private static final int NOT_LONG_TERM = 0;

    private EditText enterpriseNameEdit; //企业名称
    private EditText businessLicenseEdit; //营业执照号
    private LinearLayout businessLicenseValidityTypeLayout; //营业执照有效期类型布局
    private TextView businessLicenseValidityTypeText; //营业执照有效期类型
    private LinearLayout businessLicenseValidityLayout; //营业执照有效期布局
    private TextView businessLicenseValidityText; //营业执照有效期

    private EditText legalPersonNameEdit; //法定代表人姓名
    private NumberEditText legalPersonIdNoEdit; //法定代表人身份证号
    private LinearLayout idValidityTypeLayout; //身份证有效期类型布局
    private TextView idValidityTypeText; //身份证有效期类型
    private LinearLayout idValidityLayout; //身份证有效期布局
    private TextView idValidityText; //身份证有效期
    private NumberEditText contactNumberEdit; //联系手机号
    private LinearLayout regionLayout; //地区选择布局
    private TextView regionText; //地区文字
    private EditText addressEdit; //地址
    private EditText businessScopeEdit; //经营范围
    private Button nextStepButton; //下一步

    /**
     * Position last chosen in the licence validity-type dialog, copied into AuthInfo on submit; it
     * stays 0, equal to NOT_LONG_TERM, until the user picks another item.
     */
    private int businessLicenseValidityType = 0;
    /**
     * Same rule as the licence type, but for the legal person's ID card validity.
     */
    private int idValidityType = 0;

    /**
     * Built on the first region tap and reused on later taps rather than rebuilt.
     */
    private RegionDialog regionDialog;

    public static Fragment newInstance() {
        return new SubmitInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_submit_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        enterpriseNameEdit = (EditText) findViewOf(R.id.et_enterprise_name);
        businessLicenseEdit = (EditText) findViewOf(R.id.et_business_license);
        businessLicenseValidityTypeLayout = (LinearLayout) findViewOf(R.id.ll_business_license_validity_type);
        businessLicenseValidityTypeText = (TextView) findViewOf(R.id.tv_business_license_validity_type);
        businessLicenseValidityLayout = (LinearLayout) findViewOf(R.id.ll_business_license_validity);
        businessLicenseValidityText = (TextView) findViewOf(R.id.tv_business_license_validity);

        legalPersonNameEdit = (EditText) findViewOf(R.id.et_legal_person_name);
        legalPersonIdNoEdit = (NumberEditText) findViewOf(R.id.et_legal_person_id_no);
        idValidityTypeLayout = (LinearLayout) findViewOf(R.id.ll_id_validity_type);
        idValidityTypeText = (TextView) findViewOf(R.id.tv_id_validity_type);
        idValidityLayout = (LinearLayout) findViewOf(R.id.ll_id_validity);
        idValidityText = (TextView) findViewOf(R.id.tv_id_validity);
        contactNumberEdit = (NumberEditText) findViewOf(R.id.et_contact_number);
        regionLayout = (LinearLayout) findViewOf(R.id.ll_region);
        regionText = (TextView) findViewOf(R.id.tv_region);
        addressEdit = (EditText) findViewOf(R.id.et_address);
        businessScopeEdit = (EditText) findViewOf(R.id.et_business_scope);
        nextStepButton = (Button) findViewOf(R.id.btn_next_step);

        businessLicenseValidityTypeLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The chosen position indexes the validity_date_type array; only the NOT_LONG_TERM
                // position shows the date row, and any other choice hides it, which also makes
                // validateAndSubmit clear the stored date.
                SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity(), new SingleChoiceDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        businessLicenseValidityType = position;
                        businessLicenseValidityLayout.setVisibility(businessLicenseValidityType == NOT_LONG_TERM ? View.VISIBLE : View.GONE);
                        businessLicenseValidityTypeText.setText(item);
                    }
                });
                dialog.setItemsRes(R.array.validity_date_type);
                dialog.show();
            }
        });

        businessLicenseValidityLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                DatePickerDialog picker = new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1; for month index 2 and
                        // day 5 the text ends in -03-05, and the date is kept only in the view
                        // until submit.
                        businessLicenseValidityText.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, 2020, 0, 1);
                picker.show();
            }
        });

        idValidityTypeLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Mirrors the licence handler for the ID card: same array and NOT_LONG_TERM rule,
                // but it updates idValidityType and the ID rows.
                SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity(), new SingleChoiceDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        idValidityType = position;
                        idValidityLayout.setVisibility(idValidityType == NOT_LONG_TERM ? View.VISIBLE : View.GONE);
                        idValidityTypeText.setText(item);
                    }
                });
                dialog.setItemsRes(R.array.validity_date_type);
                dialog.show();
            }
        });

        idValidityLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                DatePickerDialog picker = new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Same zero-based month handling as the licence date picker.
                        idValidityText.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, 2020, 0, 1);
                picker.show();
            }
        });

        regionLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showRegionDialog();
            }
        });

        nextStepButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                validateAndSubmit();
            }
        });
    }

    /**
     * Checks fields top to bottom and stops at the first failure with a toast, opening the
     * keyboard on text fields; values that passed earlier are already written into AuthInfo, so a
     * failed attempt can leave it partly updated. Only when every check passes does it call
     * toBindPublicAccount().
     */
    private void validateAndSubmit() {
        String enterpriseName = enterpriseNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(enterpriseName)) {
            showToastRes(R.string.text_input_enterprise_name);
            showKeyboard(enterpriseNameEdit);
            return;
        } else {
            getAuthInfo().enterpriseName = enterpriseName;
        }

        String businessLicense = businessLicenseEdit.getText().toString().trim();
        // The only length rule on this form: a trimmed licence number of 7 characters is rejected
        // and one of 8 passes; its characters are not checked.
        if (businessLicense.length() < 8) {
            showToastRes(R.string.text_input_business_license);
            showKeyboard(businessLicenseEdit);
            return;
        } else {
            getAuthInfo().businessLicense = businessLicense;
        }

        // The type is stored before the date check, so it is saved even if the date turns out to
        // be missing.
        getAuthInfo().businessLicenseValidityType = businessLicenseValidityType;
        // Visibility of the date row, not the stored type, decides whether a date is required;
        // when the row is hidden the date is set to null so a long-term choice does not keep an
        // earlier date.
        if (businessLicenseValidityLayout.getVisibility() == View.VISIBLE) {
            String businessLicenseValidity = businessLicenseValidityText.getText().toString();
            if (StringUtils.isEmpty(businessLicenseValidity)) {
                showToastRes(R.string.text_select_business_license_validity_date);
                return;
            } else {
                getAuthInfo().businessLicenseValidity = businessLicenseValidity;
            }
        } else {
            getAuthInfo().businessLicenseValidity = null;
        }

        String legalPersonName = legalPersonNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(legalPersonName)) {
            showToastRes(R.string.text_input_legal_person_name);
            showKeyboard(legalPersonNameEdit);
            return;
        } else {
            getAuthInfo().legalPersonName = legalPersonName;
        }

        // Read through NumberEditText.getInputText rather than getText(); only emptiness is
        // checked here and for the contact number below.
        String legalPersonId = legalPersonIdNoEdit.getInputText();
        if (StringUtils.isEmpty(legalPersonId)) {
            showToastRes(R.string.text_input_legal_person_id_no);
            showKeyboard(legalPersonIdNoEdit);
            return;
        } else {
            getAuthInfo().legalPersonIdNo = legalPersonId;
        }

        getAuthInfo().idValidityType = idValidityType;
        // Same visibility-driven rule as the licence date: required when shown, cleared to null
        // when hidden.
        if (idValidityLayout.getVisibility() == View.VISIBLE) {
            String idValidity = idValidityText.getText().toString();
            if (StringUtils.isEmpty(idValidity)) {
                showToastRes(R.string.text_select_id_validity_date);
                return;
            } else {
                getAuthInfo().idValidity = idValidity;
            }
        } else {
            getAuthInfo().idValidity = null;
        }

        String contactNumber = contactNumberEdit.getInputText();
        if (StringUtils.isEmpty(contactNumber)) {
            showToastRes(R.string.text_input_wallet_bind_phone_number);
            showKeyboard(contactNumberEdit);
            return;
        } else {
            // The contact number is stored as bindPhone.
            getAuthInfo().bindPhone = contactNumber;
        }

        // Only checked for being non-empty; nothing is written here because the region dialog
        // callback already stored the area code.
        String region = regionText.getText().toString();
        if (StringUtils.isEmpty(region)) {
            showToastRes(R.string.text_select_region);
            return;
        }

        String address = addressEdit.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            showToastRes(R.string.text_input_detail_address);
            showKeyboard(addressEdit);
            return;
        } else {
            getAuthInfo().address = address;
        }
        String businessScope = businessScopeEdit.getText().toString().trim();
        if (StringUtils.isEmpty(businessScope)) {
            showToastRes(R.string.text_input_business_scope);
            showKeyboard(businessScopeEdit);
            return;
        } else {
            getAuthInfo().businessScope = businessScope;
        }

        toBindPublicAccount();
    }

    private void showRegionDialog() {
        // Created once and reused; the callback joins province, city and region names with no
        // separator for display, so names A, B and C show as ABC, and stores only the region's
        // code as addressAreaCode.
        if (regionDialog == null) {
            regionDialog = new RegionDialog(getActivity(), new RegionDialog.RegionSelectListener() {
                @Override
                public void onRegionSelected(Area province, Area city, Area region) {
                    regionText.setText(province.getName() + city.getName() + region.getName());
                    getAuthInfo().addressAreaCode = region.getCode();
                }
            });
        }
        regionDialog.show();
    }
}
