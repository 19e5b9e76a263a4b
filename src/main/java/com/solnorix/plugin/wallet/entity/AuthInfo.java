/*
 * Mutable public fields with no logic, so any screen can write its step straight in. The first
 * group covers the enterprise and its legal person, the second the settlement bank account, and
 * the last the four photos.
 */
package com.solnorix.plugin.wallet.entity;

/**
 * 企业认证信息, filled step by step by the auth screens and sent by EnterpriseCertifyTask. The
 * photo fields hold a local path first and the uploaded URL later.
 */
public class AuthInfo {
    public String enterpriseName;
    public String businessLicense;
    /** 0 = valid until businessLicenseValidity ("yyyy-MM-dd"). */
    public int businessLicenseValidityType;
    public String businessLicenseValidity;
    public String legalPersonName;
    public String legalPersonIdNo;
    public int idValidityType;
    public String idValidity;
    public String bindPhone;
    public String address;
    public String businessScope;
    /**
     * Area code of the business address, kept apart from areaCode, which sits with the bank
     * account fields.
     */
    public int addressAreaCode;

    public String bankAccountName;
    public String bankAccountNo;
    public String bankId;
    public String bankName;
    public String bankBranch;
    public String branchCode;
    public int areaCode;

    public String businessLicensePhoto;
    public String accountOpeningPhoto;
    public String idPositivePhoto;
    public String idNegativePhoto;
}
