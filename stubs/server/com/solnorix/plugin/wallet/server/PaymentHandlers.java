package com.solnorix.plugin.wallet.server;

import static com.solnorix.plugin.wallet.server.WalletState.str;
import static com.solnorix.plugin.wallet.server.WalletState.bool;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

/**
 * The cashier: the orders a host may pay, from the "payOrders" list (outOrderNo,
 * description, businessType, amount, couponUsable, and the pay ways the order offers), their
 * payment and their status. /my/applyPayV2.htm gives the order a trade voucher (kept on the order
 * with its "status") and fills in each way: BALANCE and BAITIAO their available amount, a way with
 * sub options the member's saved cards ("bankCards"), COUPON only when the host sent a usable coupon
 * of the member ("coupons", status 1). /my/payV2.htm takes the selected coupon off the price, checks
 * the pay password of a way that needs one, and then: the balance pays at once (balance moved, a
 * PAYMENT trade added), IOU credit through {@link IouPayHandlers#iouPayError}, a new card through
 * {@link NewCardHandlers#newCardError}, a saved card is sent to the bank and stays pending
 * (action PROCESS, trade SUBMITTED) until its status is queried; other ways are handed to their
 * channel. /my/tradeQueryV2.htm answers the order's status.
 */
final class PaymentHandlers {

    static final String NO_ORDER = "300201";
    static final String ORDER_PAID = "300202";

    private PaymentHandlers() {
    }

    static void register(WalletServer server) {
        server.handle(WalletServer.WALLET + "/my/applyPayV2.htm", PaymentHandlers::applyPay);
        server.handle(WalletServer.WALLET + "/my/payV2.htm", PaymentHandlers::pay);
        server.handle(WalletServer.WALLET + "/my/tradeQueryV2.htm", PaymentHandlers::query);
    }

    static String applyPay(WalletRequest request) {
        JsonObject order = find(request, "outOrderNo", request.param("outerTradeNo"));
        if (order == null) {
            return request.error(NO_ORDER, "订单不存在");
        }
        if ("SUCCESS".equals(str(order, "status"))) {
            return request.error(ORDER_PAID, "订单已支付，请勿重复支付");
        }
        if (!order.has("tradeVoucherNo")) {
            order.addProperty("tradeVoucherNo", "PV" + System.currentTimeMillis() + (int) (Math.random() * 1000));
            order.addProperty("status", "WAIT_PAY");
        }
        JsonObject member = request.member();

        JsonArray ways = new JsonArray();
        for (JsonElement element : order.getAsJsonArray("payWays")) {
            JsonObject way = element.getAsJsonObject().deepCopy();
            switch (str(way, "type")) {
                case "BALANCE":
                    BigDecimal balance = member.get("balance").getAsBigDecimal();
                    way.add("account", available(balance));
                    way.addProperty("desc", String.format("可用余额%.2f元", balance));
                    break;
                case "BAITIAO":
                    JsonObject credit = request.state().section("iou").getAsJsonObject(request.memberId());
                    if (credit == null) {
                        continue;
                    }
                    way.add("account", available(credit.get("residueCredit").getAsBigDecimal()));
                    way.addProperty("desc", String.format("可用额度%.2f元", credit.get("residueCredit").getAsBigDecimal()));
                    break;
                case "COUPON":
                    if (!sentUsableCoupon(request, order)) {
                        continue;
                    }
                    break;
                default:
                    break;
            }
            if (bool(way, "subOptions")) {
                way.add("options", savedCards(request));
            }
            ways.add(way);
        }

        JsonObject price = new JsonObject();
        price.add("amount", order.get("amount"));
        JsonObject tradeInfo = new JsonObject();
        tradeInfo.addProperty("tradeVoucherNo", str(order, "tradeVoucherNo"));
        tradeInfo.add("price", price);
        tradeInfo.addProperty("description", str(order, "description"));
        tradeInfo.addProperty("businessType", str(order, "businessType"));
        JsonObject submitInfo = new JsonObject();
        submitInfo.addProperty("tradeVoucherNo", str(order, "tradeVoucherNo"));
        submitInfo.addProperty("outerTradeNo", str(order, "outOrderNo"));
        JsonObject payWayList = new JsonObject();
        payWayList.add("items", ways);

        JsonObject data = new JsonObject();
        data.add("tradeInfo", tradeInfo);
        data.add("submitInfo", submitInfo);
        data.add("payWayList", payWayList);
        return request.ok(data);
    }

    static String pay(WalletRequest request) {
        JsonObject submitInfo = json(request.param("submitComponents")).getAsJsonObject("submitInfo");
        JsonObject payWay = json(request.param("payWay"));
        JsonObject order = submitInfo == null ? null : find(request, "tradeVoucherNo", str(submitInfo, "tradeVoucherNo"));
        if (order == null) {
            return request.error(NO_ORDER, "订单不存在");
        }
        if (!"WAIT_PAY".equals(str(order, "status"))) {
            return request.error(ORDER_PAID, "SUCCESS".equals(str(order, "status"))
                    ? "订单已支付，请勿重复支付" : "订单支付处理中，请稍后查询");
        }
        JsonObject way = null;
        for (JsonElement element : order.getAsJsonArray("payWays")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(str(payWay, "id"))) {
                way = element.getAsJsonObject();
            }
        }
        if (way == null) {
            return request.error("300203", "该订单不支持此支付方式");
        }

        BigDecimal amount = order.get("amount").getAsBigDecimal();
        JsonObject coupon = null;
        JsonObject selected = submitInfo.getAsJsonObject("selectedCoupon");
        if (selected != null && str(selected, "couponId") != null) {
            coupon = usableCoupon(request, str(selected, "couponId"));
            if (coupon == null || !bool(order, "couponUsable")) {
                return request.error("300204", "优惠券不可用");
            }
            amount = amount.subtract(coupon.get("faceValue").getAsBigDecimal()).max(BigDecimal.ZERO);
        }

        JsonObject property = payWay.has("properties") && payWay.get("properties").isJsonObject()
                ? payWay.getAsJsonObject("properties") : new JsonObject();
        boolean newCard = str(property, "cardNo") != null;
        if (bool(way, "needPassword") && !newCard) {
            String password = str(request.member(), "payPassword");
            if (password == null) {
                return request.error(PasswordHandlers.NO_PAY_PASSWORD, "尚未设置支付密码");
            }
            if (!password.equals(ServerCrypto.decrypt(str(payWay, "password")))) {
                return request.error(WithdrawHandlers.WRONG_PAY_PASSWORD, "支付密码错误，请重新输入");
            }
        }

        String type = str(way, "type");
        String error;
        String action;
        switch (type) {
            case "COUPON":
                if (coupon == null || amount.signum() > 0) {
                    return request.error("300205", "优惠券金额不足以支付该订单");
                }
                action = "SUCCESS";
                break;
            case "BALANCE":
                JsonObject member = request.member();
                BigDecimal balance = member.get("balance").getAsBigDecimal();
                if (balance.compareTo(amount) < 0) {
                    return request.error("300206", "余额不足");
                }
                member.add("balance", new JsonPrimitive(balance.subtract(amount)));
                action = "SUCCESS";
                break;
            case "BAITIAO":
                error = IouPayHandlers.iouPayError(request, property, amount);
                if (error != null) {
                    return error;
                }
                action = "SUCCESS";
                break;
            default:
                if (newCard) {
                    error = NewCardHandlers.newCardError(request, property);
                    if (error != null) {
                        return error;
                    }
                    action = NewCardHandlers.newCardAction(property);
                } else if (bool(way, "subOptions")) {
                    if (WithdrawHandlers.card(request, str(property, "id")) == null) {
                        return request.error("300207", "银行卡不存在");
                    }
                    if (NewCardHandlers.needsAgreement(request, property)) {
                        return result(request, "AUTH", null, null);
                    }
                    if (bool(way, "needIdentifyCode")) {
                        error = NewCardHandlers.quickPayCodeError(request, str(way, "id"), property);
                        if (error != null) {
                            return error;
                        }
                    }
                    action = "PROCESS";
                } else {
                    // Paid in the channel's app or SDK; nothing here confirms it. A way may name
                    // its channel's action in the data.
                    action = way.has("action") ? str(way, "action") : channelAction(type);
                    return result(request, action, ChannelHandlers.actionData(request, action, order, amount), null);
                }
                break;
        }
        if (!"SUCCESS".equals(action) && !"PROCESS".equals(action)) {
            return result(request, action, ChannelHandlers.actionData(request, action, order, amount), null);
        }

        if (coupon != null) {
            coupon.addProperty("status", 2);
        }
        order.addProperty("status", "SUCCESS".equals(action) ? "SUCCESS" : "SUBMITTED");
        order.addProperty("paidBy", request.memberId());
        TradeHandlers.record(request, request.memberId(), "PAYMENT", amount, true, order.get("status").getAsString(),
                str(order, "tradeVoucherNo"), str(order, "description"));
        request.server().log("order " + str(order, "outOrderNo") + " paid " + amount + " by " + type + ": " + action);
        return result(request, action, null, null);
    }

    /**
     * A bank payment stays SUBMITTED until its status is queried: the bank has answered by then,
     * and the order and its trade become SUCCESS.
     */
    static String query(WalletRequest request) {
        JsonObject order = find(request, "tradeVoucherNo", request.param("tradeVoucherNo"));
        if (order == null) {
            return request.error(NO_ORDER, "订单不存在");
        }
        String status = str(order, "status");
        if ("SUBMITTED".equals(status)) {
            status = "SUCCESS";
            order.addProperty("status", status);
            for (JsonElement element : request.state().list("trades")) {
                JsonObject trade = element.getAsJsonObject();
                if (str(order, "tradeVoucherNo").equals(str(trade, "tradeVoucherNo"))) {
                    trade.addProperty("status", status);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        return request.ok(data);
    }

    private static String result(WalletRequest request, String actionType, String actionData, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("actionType", actionType);
        data.addProperty("actionData", actionData);
        data.addProperty("resultMessage", message);
        return request.ok(data);
    }

    private static String channelAction(String type) {
        switch (type) {
            case "ALIPAY":
                return "ALIPAY_SDK";
            case "WXPAY":
                return "WEIXIN_SDK";
            case "PAYECO":
                return "PAYECO_SDK";
            case "TESTBANK":
                return "FORM";
            default:
                return type;
        }
    }

    private static boolean sentUsableCoupon(WalletRequest request, JsonObject order) {
        if (!bool(order, "couponUsable") || request.param("coupons") == null) {
            return false;
        }
        for (JsonElement element : JsonParser.parseString(request.param("coupons")).getAsJsonArray()) {
            if (usableCoupon(request, str(element.getAsJsonObject(), "couponId")) != null) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject usableCoupon(WalletRequest request, String couponId) {
        for (JsonObject coupon : request.own("coupons")) {
            if (coupon.get("id").getAsString().equals(couponId) && coupon.get("status").getAsInt() == 1) {
                return coupon;
            }
        }
        return null;
    }

    /**
     * The member's cards as the options of a way: description, and the property the plug-in sends
     * back (id, phone for its codes, signInfo when its bank needs a signed agreement).
     */
    private static JsonArray savedCards(WalletRequest request) {
        JsonArray options = new JsonArray();
        for (JsonObject card : request.own("bankCards")) {
            String cardNo = str(card, "cardNo");
            JsonObject property = new JsonObject();
            property.addProperty("id", str(card, "cardId"));
            property.addProperty("phone", holderMobile(request, cardNo));
            JsonObject newCard = request.state().section("newCard");
            if (newCard.has("banks")) {
                for (JsonElement bank : newCard.getAsJsonArray("banks")) {
                    if (str(card, "bankCode").equals(str(bank.getAsJsonObject(), "bankCode"))
                            && bool(bank.getAsJsonObject(), "needAuth")) {
                        property.addProperty("signInfo", str(card, "cardId"));
                    }
                }
            }
            JsonObject option = new JsonObject();
            option.addProperty("description", String.format("%s %s(%s)", str(card, "bankName"),
                    "CC".equals(str(card, "cardType")) ? "信用卡" : "储蓄卡", cardNo.substring(cardNo.length() - 4)));
            option.add("property", property);
            options.add(option);
        }
        return options;
    }

    /**
     * The mobile the bank holds for the card, else the member's.
     */
    private static String holderMobile(WalletRequest request, String cardNo) {
        JsonObject newCard = request.state().section("newCard");
        if (newCard.has("holders")) {
            for (JsonElement element : newCard.getAsJsonArray("holders")) {
                if (cardNo.equals(str(element.getAsJsonObject(), "cardNo"))) {
                    return str(element.getAsJsonObject(), "mobile");
                }
            }
        }
        return str(request.member(), "mobile");
    }

    /**
     * The order whose key has this value, or null.
     */
    static JsonObject find(WalletRequest request, String key, String value) {
        for (JsonElement element : request.state().list("payOrders")) {
            JsonObject order = element.getAsJsonObject();
            if (value != null && value.equals(str(order, key))) {
                return order;
            }
        }
        return null;
    }

    private static JsonObject available(BigDecimal amount) {
        JsonObject account = new JsonObject();
        account.add("available", new JsonPrimitive(amount));
        return account;
    }

    private static JsonObject json(String text) {
        try {
            return text == null ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }
}
