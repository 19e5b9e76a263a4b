package com.solnorix.plugin.wallet.server;

import static com.solnorix.plugin.wallet.server.WalletState.str;
import static com.solnorix.plugin.wallet.server.WalletState.bool;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Paying with a new bank card, the bank agreement and the quick-pay code, from
 * the "newCard" section: "banks" (bankCode, instName, bankLogoUrl, supportDc/supportCc, the
 * limits, needAuth for a bank whose quick pay needs a signed agreement), "bins" (card number
 * prefix, bankCode, cardType DC/CC) and "holders" (what the banks know of a card: cardNo, name,
 * idNo, reserved mobile). The codes it issues (to the log) and the agreements it opens are kept in
 * the "newCardCodes" and "newCardAgreements" sections. payV2 (PaymentHandlers) asks {@link #newCardError},
 * {@link #quickPayCodeError} and {@link #needsAgreement} before it takes a card payment.
 */
final class NewCardHandlers {

    static final String CARD_NOT_SUPPORTED = "1101";
    static final String CARD_INFO_MISMATCH = "1120";
    /** The name and ID match the card, the reserved mobile does not (ErrorCode.PASS_THREE_ELEMENTS). */
    static final String RESERVED_PHONE_MISMATCH = "1121";
    static final String WRONG_CODE = "1130";

    private NewCardHandlers() {
    }

    static void register(WalletServer server) {
        server.handle(WalletServer.WALLET + "/my/checkBankcardNo.htm", NewCardHandlers::checkCardNo);
        server.handle(WalletServer.WALLET + "/my/getSupportedBankList.htm", NewCardHandlers::supportedBanks);
        server.handle(WalletServer.WALLET + "/my/checkBankcardInfoMatched.htm", NewCardHandlers::checkHolder);
        server.handle(WalletServer.WALLET + "/my/sendSmsCode4ValidateBankCard.htm", NewCardHandlers::sendCardCode);
        server.handle(WalletServer.WALLET + "/my/applyAuth.htm", NewCardHandlers::applyAgreement);
        server.handle(WalletServer.WALLET + "/my/reSendAuthMsg.htm", NewCardHandlers::resendAgreementCode);
        server.handle(WalletServer.WALLET + "/my/submitAuth.htm", NewCardHandlers::signAgreement);
        server.handle(WalletServer.WALLET + "/authCode/apply.htm", NewCardHandlers::sendQuickPayCode);
    }

    /**
     * The bank and card type of a card number, by its longest known prefix.
     */
    static String checkCardNo(WalletRequest request) {
        String cardNo = request.secret("cardNo");
        JsonObject bin = bin(request, cardNo);
        JsonObject bank = bin == null ? null : bank(request, str(bin, "bankCode"));
        if (bank == null || !supports(bank, str(bin, "cardType"))) {
            return request.error(CARD_NOT_SUPPORTED, "暂不支持该银行卡，请核对卡号或更换其他银行卡");
        }
        JsonObject info = new JsonObject();
        info.addProperty("bankCode", str(bank, "bankCode"));
        info.addProperty("bankName", str(bank, "instName"));
        info.addProperty("bankIcon", str(bank, "bankLogoUrl"));
        info.addProperty("cardType", str(bin, "cardType"));
        JsonObject data = new JsonObject();
        data.add("bankCardInfo", info);
        return request.ok(data);
    }

    static String supportedBanks(WalletRequest request) {
        JsonObject data = new JsonObject();
        data.add("bankList", section(request).getAsJsonArray("banks"));
        return request.ok(data);
    }

    /**
     * The holder's name, ID and reserved mobile against the bank's record of the card; needAuth
     * tells whether the bank wants its agreement signed first.
     */
    static String checkHolder(WalletRequest request) {
        String error = holderError(request, request.secret("cardNo"), request.secret("cardName"),
                request.secret("cardIdNo"), request.secret("cardMobile"));
        if (error != null) {
            return error;
        }
        JsonObject bank = bank(request, str(bin(request, request.secret("cardNo")), "bankCode"));
        JsonObject data = new JsonObject();
        data.addProperty("needAuth", bank.has("needAuth") && bank.get("needAuth").getAsBoolean());
        return request.ok(data);
    }

    static String sendCardCode(WalletRequest request) {
        String mobile = request.secret("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return request.error("100010", "手机号格式不正确");
        }
        codes(request).addProperty("card:" + mobile, request.server().issueCode("bankcard " + mobile));
        return request.ok(null);
    }

    /**
     * Opens an agreement: for a new card from its details (checked as by checkHolder), or for a
     * saved card by bankCardId (a card of the member in "bankCards"). The code goes to the reserved
     * mobile; the answer carries the authOrderNo and that mobile.
     */
    static String applyAgreement(WalletRequest request) {
        String bankCardId = request.param("bankCardId");
        String cardNo;
        if (bankCardId != null) {
            JsonObject card = WithdrawHandlers.card(request, bankCardId);
            cardNo = card == null ? null : str(card, "cardNo");
            if (cardNo == null) {
                return request.error(CARD_INFO_MISMATCH, "银行卡不存在");
            }
        } else {
            cardNo = request.secret("cardNo");
            String error = holderError(request, cardNo, request.secret("realName"),
                    request.secret("cardIdNo"), request.secret("cardMobile"));
            if (error != null) {
                return error;
            }
        }
        JsonObject holder = holder(request, cardNo);
        if (holder == null) {
            return request.error(CARD_INFO_MISMATCH, "银行卡信息校验失败，请核对后重试");
        }
        String authOrderNo = "AUTH" + System.nanoTime();
        JsonObject agreement = new JsonObject();
        agreement.addProperty("cardNo", cardNo);
        agreement.addProperty("bankCardId", bankCardId);
        agreement.addProperty("mobile", str(holder, "mobile"));
        agreement.addProperty("code", request.server().issueCode("agreement " + authOrderNo));
        agreement.addProperty("signed", false);
        agreements(request).add(authOrderNo, agreement);

        JsonObject data = new JsonObject();
        data.addProperty("authOrderNo", authOrderNo);
        data.addProperty("phone", str(holder, "mobile"));
        return request.ok(data);
    }

    static String resendAgreementCode(WalletRequest request) {
        String authOrderNo = request.param("authOrderNo");
        JsonObject agreement = authOrderNo == null ? null : agreements(request).getAsJsonObject(authOrderNo);
        if (agreement == null) {
            return request.error("1131", "签约申请不存在，请重新获取验证码");
        }
        agreement.addProperty("code", request.server().issueCode("agreement " + authOrderNo));
        return request.ok(null);
    }

    static String signAgreement(WalletRequest request) {
        String authOrderNo = request.param("authOrderNo");
        JsonObject agreement = authOrderNo == null ? null : agreements(request).getAsJsonObject(authOrderNo);
        if (agreement == null) {
            return request.error("1131", "签约申请不存在，请重新获取验证码");
        }
        if (!str(agreement, "code").equals(request.secret("authCode"))) {
            return request.error(WRONG_CODE, "验证码错误");
        }
        agreement.addProperty("signed", true);
        return request.ok(null);
    }

    /**
     * The quick-pay code of a saved card: bizType is the pay way id, receiveMobile the card's
     * mobile; payV2 reads it back with {@link #quickPayCodeError}.
     */
    static String sendQuickPayCode(WalletRequest request) {
        String bizType = request.param("bizType");
        String mobile = request.param("receiveMobile");
        if (bizType == null || mobile == null) {
            return request.error("100010", "请求参数错误");
        }
        codes(request).addProperty("qpay:" + bizType + ":" + mobile, request.server().issueCode("quickpay " + mobile));
        return request.ok(null);
    }

    /**
     * For payV2, a new card's properties (cardNo, realName, cardIdNo, cardMobile, identifyCode,
     * authId, withoutIdentifyCode): null when it may pay, else the error answer. A card paid
     * without a code (a credit card, or the holder went on after a reserved-phone mismatch) is
     * left to the Payeco plug-in, which checks the card itself ({@link #newCardAction}).
     */
    static String newCardError(WalletRequest request, JsonObject property) {
        String cardNo = str(property, "cardNo");
        if (bool(property, "withoutIdentifyCode")) {
            JsonObject bin = bin(request, cardNo);
            return bin == null || bank(request, str(bin, "bankCode")) == null
                    ? request.error(CARD_NOT_SUPPORTED, "暂不支持该银行卡，请核对卡号或更换其他银行卡") : null;
        }
        String error = holderError(request, cardNo, str(property, "realName"), str(property, "cardIdNo"),
                str(property, "cardMobile"));
        if (error != null) {
            return error;
        }
        String authId = str(property, "authId");
        if (authId != null) {
            JsonObject agreement = agreements(request).getAsJsonObject(authId);
            return agreement != null && bool(agreement, "signed") && cardNo.equals(str(agreement, "cardNo"))
                    ? null : request.error("1132", "银行签约未完成，请重新签约");
        }
        return codeError(request, "card:" + str(property, "cardMobile"), str(property, "identifyCode"));
    }

    /**
     * What the plug-in runs for a new card that newCardError let through.
     */
    static String newCardAction(JsonObject property) {
        return bool(property, "withoutIdentifyCode") ? "PAYECO_SDK" : "SUCCESS";
    }

    /**
     * For payV2, a saved quick-pay card of a way that needs a code: null when the code sent to the
     * card's phone (property "phone") for this pay way matches identifyCode.
     */
    static String quickPayCodeError(WalletRequest request, String payWayId, JsonObject property) {
        return codeError(request, "qpay:" + payWayId + ":" + str(property, "phone"), str(property, "identifyCode"));
    }

    /**
     * For payV2, a saved card whose property names signInfo (its bankCardId) and whose agreement
     * is not signed yet: the plug-in is sent to sign it (action AUTH).
     */
    static boolean needsAgreement(WalletRequest request, JsonObject property) {
        String bankCardId = str(property, "signInfo");
        if (bankCardId == null) {
            return false;
        }
        for (String authOrderNo : agreements(request).keySet()) {
            JsonObject agreement = agreements(request).getAsJsonObject(authOrderNo);
            if (bankCardId.equals(str(agreement, "bankCardId")) && bool(agreement, "signed")) {
                return false;
            }
        }
        return true;
    }

    /**
     * An issued code is used once.
     */
    private static String codeError(WalletRequest request, String key, String code) {
        JsonObject codes = codes(request);
        if (code == null || code.isEmpty() || !codes.has(key) || !codes.get(key).getAsString().equals(code)) {
            return request.error(WRONG_CODE, "验证码错误");
        }
        codes.remove(key);
        return null;
    }

    private static String holderError(WalletRequest request, String cardNo, String name, String idNo, String mobile) {
        JsonObject bin = bin(request, cardNo);
        if (bin == null || bank(request, str(bin, "bankCode")) == null) {
            return request.error(CARD_NOT_SUPPORTED, "暂不支持该银行卡，请核对卡号或更换其他银行卡");
        }
        JsonObject holder = holder(request, cardNo);
        if (holder == null || !str(holder, "name").equals(name) || !str(holder, "idNo").equalsIgnoreCase(String.valueOf(idNo))) {
            return request.error(CARD_INFO_MISMATCH, "持卡人姓名或身份证号与银行卡信息不符");
        }
        if (!str(holder, "mobile").equals(mobile)) {
            return request.error(RESERVED_PHONE_MISMATCH, "银行预留手机号不一致");
        }
        return null;
    }

    private static JsonObject bin(WalletRequest request, String cardNo) {
        JsonObject found = null;
        if (cardNo != null && cardNo.matches("\\d{12,19}")) {
            for (JsonElement element : section(request).getAsJsonArray("bins")) {
                JsonObject bin = element.getAsJsonObject();
                if (cardNo.startsWith(str(bin, "bin"))
                        && (found == null || str(bin, "bin").length() > str(found, "bin").length())) {
                    found = bin;
                }
            }
        }
        return found;
    }

    private static JsonObject bank(WalletRequest request, String bankCode) {
        for (JsonElement element : section(request).getAsJsonArray("banks")) {
            if (element.getAsJsonObject().get("bankCode").getAsString().equals(bankCode)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean supports(JsonObject bank, String cardType) {
        return "CC".equals(cardType) ? bool(bank, "supportCc") : bool(bank, "supportDc");
    }

    private static JsonObject holder(WalletRequest request, String cardNo) {
        for (JsonElement element : section(request).getAsJsonArray("holders")) {
            if (element.getAsJsonObject().get("cardNo").getAsString().equals(cardNo)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject section(WalletRequest request) {
        return request.state().section("newCard");
    }

    private static JsonObject codes(WalletRequest request) {
        return request.state().section("newCardCodes");
    }

    private static JsonObject agreements(WalletRequest request) {
        return request.state().section("newCardAgreements");
    }
}
