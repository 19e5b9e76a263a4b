package com.solnorix.plugin.wallet.server;

import static com.solnorix.plugin.wallet.server.WalletState.str;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * The external pay channels payV2 hands an order to: the action data each channel's SDK or
 * page takes ({@link #actionData}), and the notify URL of the test bank's form
 * (/mwallet/result/payNotify.htm), to which the form is posted when the bank has taken the money:
 * the order becomes SUCCESS, the payer gets its PAYMENT trade, and the answer is "OK".
 */
final class ChannelHandlers {

    static final String PAY_NOTIFY = WalletServer.WALLET + "/result/payNotify.htm";

    private ChannelHandlers() {
    }

    static void register(WalletServer server) {
        server.handlePublic(PAY_NOTIFY, ChannelHandlers::payNotify);
    }

    /**
     * What the plug-in gets with action for this order: the bank form for FORM, the WeChat pay
     * request for WEIXIN_SDK, the order string for ALIPAY_SDK and PAYECO_SDK, the order number for
     * the POS (UROVOPOS) and anything else.
     */
    static String actionData(WalletRequest request, String action, JsonObject order, BigDecimal amount) {
        String voucherNo = order.get("tradeVoucherNo").getAsString();
        switch (action) {
            case "FORM":
                return "<form id=\"frmBankID\" method=\"post\" action=\"" + request.server().baseUrl() + PAY_NOTIFY + "\">"
                        + "<input type=\"hidden\" name=\"tradeVoucherNo\" value=\"" + voucherNo + "\"/>"
                        + "<input type=\"hidden\" name=\"payer\" value=\"" + request.memberId() + "\"/>"
                        + "<input type=\"hidden\" name=\"amount\" value=\"" + amount.toPlainString() + "\"/>"
                        + "</form>";
            case "WEIXIN_SDK":
                JsonObject wx = new JsonObject();
                // Unlike the request WeChat Pay gives an app, appid and partnerid are fixed,
                // prepayid is not issued by WeChat, and sign is a hash code of voucher number and
                // amount, not a merchant-key signature.
                wx.addProperty("appid", "wx0000000000000000");
                wx.addProperty("partnerid", "1900000109");
                wx.addProperty("prepayid", "wx" + voucherNo);
                wx.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("sign", Integer.toHexString((voucherNo + amount).hashCode()).toUpperCase());
                return wx.toString();
            // Alipay's real order string nests these values in biz_content beside app_id and
            // method and carries an RSA sign, but this one has no signature.
            case "ALIPAY_SDK":
            case "PAYECO_SDK":
                return "out_trade_no=" + voucherNo + "&total_amount=" + amount.toPlainString()
                        + "&subject=" + order.get("description").getAsString();
            default:
                return voucherNo;
        }
    }

    static String payNotify(WalletRequest request) {
        JsonObject order = PaymentHandlers.find(request, "tradeVoucherNo", request.param("tradeVoucherNo"));
        if (order == null || request.param("payer") == null || request.param("amount") == null) {
            return "FAIL";
        }
        if ("WAIT_PAY".equals(str(order, "status"))) {
            order.addProperty("status", "SUCCESS");
            order.addProperty("paidBy", request.param("payer"));
            TradeHandlers.record(request, request.param("payer"), "PAYMENT", new BigDecimal(request.param("amount")),
                    true, "SUCCESS", request.param("tradeVoucherNo"), str(order, "description"));
            request.server().log("order " + str(order, "outOrderNo") + " paid "
                    + request.param("amount") + " by FORM: SUCCESS");
        }
        return "OK";
    }
}
