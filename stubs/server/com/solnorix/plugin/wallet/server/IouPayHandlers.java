package com.solnorix.plugin.wallet.server;

import static com.solnorix.plugin.wallet.server.WalletState.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Paying with IOU credit on the APP_LOAN host: the products of the "iouProducts" list
 * (productId, productCode, productName, interestType MONTH or DAY, rate per month or day, term,
 * isSms) offered to a member whose credit in the "iou" section covers the price, and the SMS code
 * a product with isSms asks for (issued to the log, kept in the "iouPayCodes" section). payV2
 * (PaymentHandlers) asks {@link #iouPayError}, which checks the code and takes the amount off the
 * credit.
 */
final class IouPayHandlers {

    static final String NO_CREDIT = "20400001";
    static final String WRONG_CODE = "20400102";

    private IouPayHandlers() {
    }

    static void register(WalletServer server) {
        server.handle("/app/pay/new-query-products", IouPayHandlers::products);
        server.handle("/app/credit/send-sms-captcha", IouPayHandlers::sendCode);
    }

    /**
     * The products for the price, each with its rate as text and the interest of one month or day.
     */
    static String products(WalletRequest request) {
        JsonObject credit = credit(request);
        if (credit == null) {
            return request.error(NO_CREDIT, "未开通白条");
        }
        BigDecimal price = amount(request.param("price"));
        if (price == null || price.signum() <= 0) {
            return request.error("100010", "请求参数错误");
        }
        JsonArray products = new JsonArray();
        if (credit.get("residueCredit").getAsBigDecimal().compareTo(price) >= 0) {
            for (JsonElement element : request.state().list("iouProducts")) {
                JsonObject product = element.getAsJsonObject();
                BigDecimal rate = product.get("rate").getAsBigDecimal();
                JsonObject out = product.deepCopy();
                out.remove("rate");
                out.addProperty("interestRate", rate.movePointRight(2).setScale(2, RoundingMode.HALF_UP) + "%");
                out.addProperty("interest", price.multiply(rate).setScale(2, RoundingMode.HALF_UP));
                products.add(out);
            }
        }
        return request.ok(products);
    }

    /**
     * For a product with isSms a code goes to the member's mobile; the answer says whether one was
     * sent (isSms) and where (phone).
     */
    static String sendCode(WalletRequest request) {
        JsonObject product = product(request, request.param("productCode"));
        if (product == null) {
            return request.error("20400100", "白条产品不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSms", product.get("isSms").getAsInt());
        if (product.get("isSms").getAsInt() == 1) {
            String mobile = str(request.member(), "mobile");
            request.state().section("iouPayCodes").addProperty(key(request, product),
                    request.server().issueCode("iou " + mobile));
            data.addProperty("phone", mobile);
        }
        return request.ok(data);
    }

    /**
     * For payV2, an IOU payment with the properties SubmitProperty.applyIouProduct gives
     * (productCode, and identifyCode when the product asks for SMS): null when it is paid, with
     * the amount taken off the member's credit; else the error answer.
     */
    static String iouPayError(WalletRequest request, JsonObject property, BigDecimal amount) {
        JsonObject product = product(request, str(property, "productCode"));
        if (product == null) {
            return request.error("20400100", "白条产品不存在");
        }
        if (product.get("isSms").getAsInt() == 1) {
            JsonObject codes = request.state().section("iouPayCodes");
            String key = key(request, product);
            String code = str(property, "identifyCode");
            if (code == null || !codes.has(key) || !codes.get(key).getAsString().equals(code)) {
                return request.error(WRONG_CODE, "短信验证码错误");
            }
            codes.remove(key);
        }
        JsonObject credit = credit(request);
        if (credit == null) {
            return request.error(NO_CREDIT, "未开通白条");
        }
        BigDecimal residue = credit.get("residueCredit").getAsBigDecimal();
        if (residue.compareTo(amount) < 0) {
            return request.error("20400101", "白条可用额度不足");
        }
        credit.addProperty("residueCredit", residue.subtract(amount));
        return null;
    }

    private static JsonObject credit(WalletRequest request) {
        return request.state().section("iou").getAsJsonObject(request.memberId());
    }

    private static JsonObject product(WalletRequest request, String productCode) {
        for (JsonElement element : request.state().list("iouProducts")) {
            if (element.getAsJsonObject().get("productCode").getAsString().equals(productCode)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String key(WalletRequest request, JsonObject product) {
        return request.memberId() + ":" + product.get("productCode").getAsString();
    }

    private static BigDecimal amount(String value) {
        try {
            return value == null ? null : new BigDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
