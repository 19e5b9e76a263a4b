/*
 * Models the account-opening states of an IOU feature. getStatus turns a numeric status code into
 * a constant, and getDesc turns a constant into display text from the wallet plugin's string
 * resources, using the given Context. The two methods are independent, and callers can chain them,
 * for example getStatus(6).getDesc(context).
 */
package com.solnorix.plugin.iou.type;

import android.content.Context;

import com.solnorix.plugin.wallet.R;

/**
 * 欠条状态.
 */
public enum IouStatus {

    /**
     * 未知状态.
     */
    UNKNOWN,

    /**
     * 已开通.
     */
    OPENED,

    /**
     * 未开通.
     */
    NOT_OPEND,

    /**
     * 已开户未签约.
     */
    NOT_SIGNED,

    /**
     * 账户冻结.
     */
    ACCOUNT_FREEZE,

    /**
     * 开通失败.
     */
    OPEN_FAIL,

    /**
     * HCB审批中.
     */
    UNDER_HCB_REVIEW,

    /**
     * BANK审批中.
     */
    UNDER_BANK_REVIEW,

    /**
     * 完善材料.
     */
    COMPLETE_MATERIAL,

    /**
     * HCB审批失败.
     */
    HCB_REVIEW_FAIL,

    /**
     * BANK审批失败.
     */
    BANK_REVIEW_FAIL,

    /**
     * 请补录ID.
     */
    UPLOAD_ID,

    /**
     * 黑名单用户.
     */
    BLACK_USER;

    /**
     * 获取状态描述
     * @return 状态描述
     */
    public String getDesc(Context context) {
        // Every branch calls context.getString, so context must not be null. Some constants share
        // a text: both review-in-progress states give iou_status_under_review, and both review
        // failures give iou_status_review_fail. UNKNOWN has no case of its own and reaches
        // default.
        String desc;
        switch (this) {
            case OPENED:
                desc = context.getString(R.string.iou_status_opened);
                break;
            case NOT_OPEND:
                desc = context.getString(R.string.iou_status_not_opened);
                break;
            case NOT_SIGNED:
                desc = context.getString(R.string.iou_status_not_signed);
                break;
            case ACCOUNT_FREEZE:
                desc = context.getString(R.string.iou_status_account_freeze);
                break;
            case OPEN_FAIL:
                desc = context.getString(R.string.iou_status_open_fail);
                break;
            case UNDER_HCB_REVIEW:
            case UNDER_BANK_REVIEW:
                desc = context.getString(R.string.iou_status_under_review);
                break;
            case COMPLETE_MATERIAL:
                desc = context.getString(R.string.iou_status_complete_material);
                break;
            case HCB_REVIEW_FAIL:
            case BANK_REVIEW_FAIL:
                desc = context.getString(R.string.iou_status_review_fail);
                break;
            case UPLOAD_ID:
                desc = context.getString(R.string.iou_status_upload_id);
                break;
            case BLACK_USER:
                desc = context.getString(R.string.iou_status_black_user);
                break;
            default:
                desc = context.getString(R.string.iou_status_unknown);
        }
        return desc;
    }

    /**
     * 开户状态码对应的枚举.
     */
    public static IouStatus getStatus(int code) {
        IouStatus iouStatus;
        // Codes 5 and 51 both give COMPLETE_MATERIAL, and 7 and 52 both give UPLOAD_ID. Any other
        // value, such as 11 or a negative number, gives UNKNOWN instead of throwing.
        switch (code) {
            // Trace: getStatus(8) returns UNDER_BANK_REVIEW, whose getDesc yields the same
            // under-review text as code 6.
            case 0:
                iouStatus = NOT_OPEND; // 未开通
                break;
            case 1:
                iouStatus = NOT_SIGNED; // 开户成功未签约
                break;
            case 2:
                iouStatus = OPENED; // 开通
                break;
            case 3:
                iouStatus = ACCOUNT_FREEZE; // 账户冻结
                break;
            case 4:
                iouStatus = OPEN_FAIL; // 开户失败
                break;
            case 5:
            case 51:
                iouStatus = COMPLETE_MATERIAL; // 完善材料
                break;
            case 6:
                iouStatus = UNDER_HCB_REVIEW; // HCB审批中
                break;
            case 7:
            case 52:
                iouStatus = UPLOAD_ID; // 请补录ID
                break;
            case 8:
                iouStatus = UNDER_BANK_REVIEW; // BANK审批中
                break;
            case 9:
                iouStatus = HCB_REVIEW_FAIL; // HCB审批失败
                break;
            case 10:
                iouStatus = BANK_REVIEW_FAIL; // BANK审批失败
                break;
            default:
                iouStatus = UNKNOWN;
        }
        return iouStatus;
    }
}
