/*
 * Maps an AuthInfo's company, legal-person, validity, scope, address and bank fields onto the
 * enterprise certification parameters, joins four photo URLs into one value and submits them; the
 * result is Void.
 */
package com.solnorix.plugin.wallet.task;

import android.content.Context;

import com.zalvonix.wallet.http.callback.HttpCallback;
import com.solnorix.plugin.wallet.entity.AuthInfo;
import com.solnorix.plugin.wallet.http.request.ApiRequest;

import java.lang.reflect.Type;

public class EnterpriseCertifyTask extends ApiRequest<Void> {

    public EnterpriseCertifyTask(Context context, AuthInfo authInfo, HttpCallback<Void> httpCallback) {
        super(context, "/security/enterprise/docertification.htm", null, httpCallback);

        // Parameter names differ from the AuthInfo field names, e.g. businessLicense goes as
        // licenseNo and legalPersonIdNo as certification, so renaming either side needs care.
        putParam("licenseNo", authInfo.businessLicense);
        putParam("legalPerson", authInfo.legalPersonName);
        putParam("address", authInfo.address);
        putParam("mobile", authInfo.bindPhone);
        putParam("certification", authInfo.legalPersonIdNo);
        putParam("companyName", authInfo.enterpriseName);

        putParam("typeExplicense", authInfo.businessLicenseValidityType);
        putParam("licenseExpireDate", authInfo.businessLicenseValidity);
        putParam("typeExpidCard", authInfo.idValidityType);
        putParam("expIdCardEnd", authInfo.idValidity);

        putParam("businessScope", authInfo.businessScope);
        putParam("addrArea", authInfo.addressAreaCode);

        putParam("bankAccountName", authInfo.bankAccountName);
        putParam("bankBranch", authInfo.bankBranch);
        putParam("branchCode", authInfo.branchCode);
        // bankAccountNo is the only field here passed through decrypt; every other value is sent
        // as stored.
        putParam("bankAccountNo", decrypt(authInfo.bankAccountNo));
        putParam("bankName", authInfo.bankName);
        putParam("bankId", authInfo.bankId);
        putParam("areaCode", authInfo.areaCode);

        // Photos are joined with commas in a fixed order: licence, account opening, id front, id
        // back; for example a, b, c, d becomes a,b,c,d, and a null photo appears as the text null.
        StringBuilder downloadUrls = new StringBuilder();
        downloadUrls.append(authInfo.businessLicensePhoto).append(",")
                .append(authInfo.accountOpeningPhoto).append(",")
                .append(authInfo.idPositivePhoto).append(",")
                .append(authInfo.idNegativePhoto);
        putParam("downloadUrls", downloadUrls.toString());
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }
}
