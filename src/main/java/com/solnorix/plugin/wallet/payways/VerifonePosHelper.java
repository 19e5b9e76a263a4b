/*
 * Recognises Verifone terminals by model name and opens VerifonePosPayActivity for an order. The
 * outcome comes back through the caller's onActivityResult under the given request code.
 */
package com.solnorix.plugin.wallet.payways;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.solnorix.plugin.wallet.activity.payment.payways.VerifonePosPayActivity;

/**
 * Verifone POS 相关工具类
 */

public class VerifonePosHelper
{
	/**
	 * 判断该设备是否为verifone设备
	 *
	 * @return 是否为verifone设备
	 */
	public static boolean isVerifoneDevice()
	{
		// This is an exact, case-sensitive match on the model string, unlike the Selderix check.
		return "X990".equals(Build.MODEL);
	}

	/**
	 * 启动verifone支付
	 *
	 * @param activity    上下文
	 * @param orderNo     订单号
	 * @param title       订单标题
	 * @param rechargeType 充值类型
	 */
	public static void startVerifonePay(@NonNull Activity activity, @NonNull String orderNo, @NonNull String title, int rechargeType, int reqCode)
	{
		Intent intent = new Intent(activity, VerifonePosPayActivity.class);
		// The order number, title and recharge type travel as the extras "id", "title" and "type".
		intent.putExtra("id", orderNo);
		intent.putExtra("title", title);
		intent.putExtra("type", rechargeType);
		activity.startActivityForResult(intent, reqCode);
	}

}
