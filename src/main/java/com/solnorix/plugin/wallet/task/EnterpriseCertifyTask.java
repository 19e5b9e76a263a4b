package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.entity.AuthInfo;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

/**
 * Submits enterprise certification built from an AuthInfo. Only the bank account number is passed
 * through decrypt.
 */
public class EnterpriseCertifyTask extends ApiRequest<Void> {

    public EnterpriseCertifyTask(Context context, AuthInfo bankCardInfo, HttpCallback<Void> httpCallback) {
        super(context, "/security/enterprise/docertification.htm", null, httpCallback);

        putParam("licenseNo", (Object) bankCardInfo.businessLicense);
        putParam("legalPerson", (Object) bankCardInfo.legalPersonName);
        putParam("address", (Object) bankCardInfo.address);
        putParam("mobile", (Object) bankCardInfo.bindPhone);
        putParam("certification", (Object) bankCardInfo.legalPersonIdNo);
        putParam("companyName", (Object) bankCardInfo.enterpriseName);

        putParam("typeExplicense", bankCardInfo.businessLicenseValidityType);
        putParam("licenseExpireDate", (Object) bankCardInfo.businessLicenseValidity);
        putParam("typeExpidCard", bankCardInfo.idValidityType);
        putParam("expIdCardEnd", (Object) bankCardInfo.idValidity);

        putParam("businessScope", (Object) bankCardInfo.businessScope);
        putParam("addrArea", bankCardInfo.addressAreaCode);

        putParam("bankAccountName", (Object) bankCardInfo.bankAccountName);
        putParam("bankBranch", (Object) bankCardInfo.bankBranch);
        putParam("branchCode", (Object) bankCardInfo.branchCode);
        putParam("bankAccountNo", (Object) decrypt(bankCardInfo.bankAccountNo));
        putParam("bankName", (Object) bankCardInfo.bankName);
        putParam("bankId", (Object) bankCardInfo.bankId);
        putParam("areaCode", bankCardInfo.areaCode);

        StringBuilder downloadUrls = new StringBuilder();
        // Joins the four photo URLs with commas in a fixed order: license, account opening, ID
        // front, ID back, e.g. "a,b,c,d". A null photo is appended as the text "null".
        downloadUrls.append(bankCardInfo.businessLicensePhoto).append(",")
                .append(bankCardInfo.accountOpeningPhoto).append(",")
                .append(bankCardInfo.idPositivePhoto).append(",")
                .append(bankCardInfo.idNegativePhoto);
        putParam("downloadUrls", (Object) downloadUrls.toString());
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
