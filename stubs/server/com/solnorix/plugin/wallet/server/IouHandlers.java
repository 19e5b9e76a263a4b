package com.solnorix.plugin.wallet.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * IOU (credit) on the APP_LOAN host, by member id: the credit from the "iou" section; the
 * bills from "iouBills" (billNo, month "yyyy-MM", status as a RepayStatus name, serviceCharge,
 * penalty, optional interest); the consumption from "iouConsumes" (the keys IouBillsDetailItem
 * reads, dates as "yyyy-MM-dd HH:mm"). A consumption belongs to the bill of its month; one in a
 * month without a bill is not yet billed. A bill's principal is the sum of its consumption, its
 * total adds interest, service charge and penalty. Bills still to repay (WAIT) are UNREPAY,
 * OVERDUE and BAD; PAID (repaid, with the bank) and LOAN_PAID are FINISH.
 */
final class IouHandlers {

    private static final String[] WAIT = {"UNREPAY", "OVERDUE", "BAD"};
    private static final String[] FINISH = {"PAID", "LOAN_PAID"};

    private IouHandlers() {
    }

    static void register(WalletServer server) {
        server.handle("/app/loaner/query-white-detail", IouHandlers::credit);
        server.handle("/app/repay/query-should-repayment-total", IouHandlers::shouldRepay);
        server.handle("/app/repay/query-charge-loan-bill", IouHandlers::bills);
        server.handle("/app/repay/query-charge-loan-bill-detail", IouHandlers::billDetail);
        server.handle("/app/repay/query-no-produce-bill", IouHandlers::noProduceBill);
    }

    static String credit(WalletRequest request) {
        String memberId = request.memberId();
        JsonObject credit = request.state().section("iou").getAsJsonObject(memberId);
        if (credit == null) {
            return request.error(IouPayHandlers.NO_CREDIT, "未开通白条");
        }
        JsonObject data = new JsonObject();
        data.add("totalCredit", credit.get("totalCredit"));
        data.add("residueCredit", credit.get("residueCredit"));
        return request.ok(data);
    }

    /**
     * All to repay (issued bills still to repay and consumption not yet billed), those two apart,
     * what was repaid and is still with the bank (PAID bills), and the issued bills due within 7
     * days (overdue ones included).
     */
    static String shouldRepay(WalletRequest request) throws ParseException {
        BigDecimal issued = BigDecimal.ZERO;
        BigDecimal repaying = BigDecimal.ZERO;
        BigDecimal inWeek = BigDecimal.ZERO;
        int waiting = 0;
        boolean overdue = false;
        long week = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        for (JsonObject bill : memberBills(request)) {
            String status = bill.get("status").getAsString();
            BigDecimal total = detail(request, bill).get("billTotalAmount").getAsBigDecimal();
            if (is(status, WAIT)) {
                issued = issued.add(total);
                waiting++;
                overdue |= !"UNREPAY".equals(status);
                if (repayDate(bill) <= week) {
                    inWeek = inWeek.add(total);
                }
            } else if ("PAID".equals(status)) {
                repaying = repaying.add(total);
            }
        }
        List<JsonObject> unbilled = unbilled(request);
        BigDecimal notIssued = sum(unbilled);

        JsonObject data = new JsonObject();
        data.add("allShouldRepayment", brief(issued.add(notIssued), overdue ? "含逾期账单，请尽快还款" : "请按时还款"));
        data.add("userRepaidAndBankRepaying", brief(repaying, "银行处理中"));
        data.add("produceBillTotalVO", brief(issued, waiting + "笔待还"));
        data.add("noProduceBillTotalVO", brief(notIssued, unbilled.size() + "笔消费"));
        data.add("nearlySevenDaysShouldRepayment", brief(inWeek, "7日内待还"));
        return request.ok(data);
    }

    /**
     * A page (pageNum from 1, pageSize) of the bills of billType ALL, WAIT or FINISH, newest first.
     */
    static String bills(WalletRequest request) throws ParseException {
        int pageSize = request.number("pageSize", 20);
        int pageNum = request.number("pageNum", 1);
        String type = request.param("billType");
        if (pageSize < 1 || pageNum < 1 || !is(type, new String[]{"ALL", "WAIT", "FINISH"})) {
            return request.error("100010", "请求参数错误");
        }
        List<JsonObject> bills = new ArrayList<>();
        for (JsonObject bill : memberBills(request)) {
            String status = bill.get("status").getAsString();
            if ("ALL".equals(type) || is(status, "WAIT".equals(type) ? WAIT : FINISH)) {
                bills.add(bill);
            }
        }
        bills.sort((a, b) -> b.get("month").getAsString().compareTo(a.get("month").getAsString()));

        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(bills.size(), pageNum * pageSize); i++) {
            JsonObject bill = bills.get(i);
            JsonObject detail = detail(request, bill);
            JsonObject out = new JsonObject();
            out.add("billNo", bill.get("billNo"));
            out.addProperty("billName", name(bill));
            out.add("billDate", detail.get("billDate"));
            out.add("billTotalAmount", detail.get("billTotalAmount"));
            out.add("billStatus", bill.get("status"));
            out.addProperty("billStatusName", statusName(bill.get("status").getAsString()));
            page.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("list", page);
        data.addProperty("pageNum", pageNum);
        data.addProperty("total", bills.size());
        return request.ok(data);
    }

    /**
     * The bill named by loanProjectNo (its billNo) with its breakdown and consumption.
     */
    static String billDetail(WalletRequest request) throws ParseException {
        String billNo = request.param("loanProjectNo");
        for (JsonObject bill : memberBills(request)) {
            if (bill.get("billNo").getAsString().equals(billNo)) {
                return request.ok(detail(request, bill));
            }
        }
        return request.error("20400201", "账单不存在");
    }

    /**
     * The consumption not yet billed, as one bill to come: the period of its months, billed on the
     * 1st and due on the 10th of the month after; no service charge yet.
     */
    static String noProduceBill(WalletRequest request) throws ParseException {
        List<JsonObject> unbilled = unbilled(request);
        String first = null;
        String last = null;
        for (JsonObject consume : unbilled) {
            String month = month(consume);
            first = first == null || month.compareTo(first) < 0 ? month : first;
            last = last == null || month.compareTo(last) > 0 ? month : last;
        }
        JsonObject data = new JsonObject();
        if (first != null) {
            period(data, first, last);
        }
        BigDecimal total = sum(unbilled);
        data.addProperty("principal", total);
        data.addProperty("billTotalAmount", total);
        data.add("consumeRecordList", records(unbilled));
        return request.ok(data);
    }

    /**
     * A bill as IouBillsDetail: period, dates, principal from its month's consumption, charges,
     * total and the consumption.
     */
    private static JsonObject detail(WalletRequest request, JsonObject bill) throws ParseException {
        String month = bill.get("month").getAsString();
        List<JsonObject> consumes = new ArrayList<>();
        for (JsonObject consume : consumes(request)) {
            if (month(consume).equals(month)) {
                consumes.add(consume);
            }
        }
        BigDecimal principal = sum(consumes);
        BigDecimal interest = amount(bill, "interest");
        BigDecimal serviceCharge = amount(bill, "serviceCharge");
        BigDecimal penalty = amount(bill, "penalty");
        JsonObject detail = new JsonObject();
        period(detail, month, month);
        detail.addProperty("principal", principal);
        detail.addProperty("interest", interest);
        detail.addProperty("serviceCharge", serviceCharge);
        detail.addProperty("penalty", penalty);
        detail.addProperty("billTotalAmount", principal.add(interest).add(serviceCharge).add(penalty));
        detail.add("consumeRecordList", records(consumes));
        return detail;
    }

    /**
     * Accounting period from the first day of first to the last moment of last; billed on the 1st
     * and due on the 10th of the month after last.
     */
    private static void period(JsonObject detail, String first, String last) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM").parse(first));
        detail.addProperty("accountingStartTime", calendar.getTimeInMillis());
        calendar.setTime(new SimpleDateFormat("yyyy-MM").parse(last));
        calendar.add(Calendar.MONTH, 1);
        detail.addProperty("accountingEndTime", calendar.getTimeInMillis() - 1000);
        detail.addProperty("billDate", calendar.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, 9);
        detail.addProperty("planRepayDate", calendar.getTimeInMillis());
    }

    private static long repayDate(JsonObject bill) throws ParseException {
        JsonObject dates = new JsonObject();
        String month = bill.get("month").getAsString();
        period(dates, month, month);
        return dates.get("planRepayDate").getAsLong();
    }

    private static JsonArray records(List<JsonObject> consumes) throws ParseException {
        JsonArray records = new JsonArray();
        for (JsonObject consume : consumes) {
            JsonObject record = consume.deepCopy();
            long consumeDate = time(consume.get("consumeDate").getAsString());
            record.addProperty("consumeDate", consumeDate);
            record.addProperty("appearDate", consumeDate);
            record.addProperty("inBoundDate", consume.has("inBoundDate") ? time(consume.get("inBoundDate").getAsString()) : 0);
            records.add(record);
        }
        return records;
    }

    private static List<JsonObject> unbilled(WalletRequest request) {
        List<String> months = new ArrayList<>();
        for (JsonObject bill : memberBills(request)) {
            months.add(bill.get("month").getAsString());
        }
        List<JsonObject> unbilled = new ArrayList<>();
        for (JsonObject consume : consumes(request)) {
            if (!months.contains(month(consume))) {
                unbilled.add(consume);
            }
        }
        return unbilled;
    }

    private static List<JsonObject> memberBills(WalletRequest request) {
        return memberList(request, "iouBills");
    }

    private static List<JsonObject> consumes(WalletRequest request) {
        return memberList(request, "iouConsumes");
    }

    private static List<JsonObject> memberList(WalletRequest request, String section) {
        List<JsonObject> items = new ArrayList<>();
        synchronized (request.state()) {
            JsonArray array = request.state().section(section)
                    .getAsJsonArray(request.memberId());
            if (array != null) {
                for (JsonElement element : array) {
                    items.add(element.getAsJsonObject());
                }
            }
        }
        return items;
    }

    private static JsonObject brief(BigDecimal amount, String statusDesc) {
        JsonObject brief = new JsonObject();
        brief.addProperty("amount", amount);
        brief.addProperty("statusDesc", statusDesc);
        return brief;
    }

    private static String name(JsonObject bill) {
        String[] month = bill.get("month").getAsString().split("-");
        return month[0] + "年" + month[1] + "月账单";
    }

    private static String statusName(String status) {
        switch (status) {
            case "UNREPAY":
                return "待还款";
            case "OVERDUE":
                return "已逾期";
            case "BAD":
                return "坏账";
            case "PAID":
                return "已还款";
            case "LOAN_PAID":
                return "已结清";
            default:
                return status;
        }
    }

    private static BigDecimal sum(List<JsonObject> consumes) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject consume : consumes) {
            sum = sum.add(consume.get("consumeAmount").getAsBigDecimal());
        }
        return sum;
    }

    private static BigDecimal amount(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsBigDecimal() : BigDecimal.ZERO;
    }

    private static String month(JsonObject consume) {
        return consume.get("consumeDate").getAsString().substring(0, 7);
    }

    private static long time(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
    }

    private static boolean is(String value, String[] values) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
