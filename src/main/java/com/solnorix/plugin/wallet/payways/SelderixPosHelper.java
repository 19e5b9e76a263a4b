/*
 * Detects whether this device can take payments through the Selderix POS app, and launches that
 * flow. A device qualifies only when Build.MODEL is one of three known models and the POS package
 * is installed with a positive version code. startSelderixPay just forwards the order number and
 * request code to SelderixPosPayActivity.start.
 */
package com.solnorix.plugin.wallet.payways;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.solnorix.plugin.wallet.activity.payment.payways.SelderixPosPayActivity;

/**
 * SELDERIX POS CheckOut 相关工具类
 */

public class SelderixPosHelper
{
	private static final String URPOSAPP_PACKAGE_NAME = "com.selderix.dahuapos";

	private static final String URPOSAPP_DEVICE_SQ27_PRO = "SQ27T";
	private static final String URPOSAPP_DEVICE_SQ27 = "SQ27";
	private static final String URPOSAPP_DEVICE_i9000s = "i9000S";

	/**
	 * 判断该设备是否支持urovo pos接口
	 *
	 * @return 是否支持urovo pos接口
	 */
	public static boolean isSelderixDevice()
	{
		String model = Build.MODEL;
		// The comparison ignores case, so "sq27" matches, and a null model matches none of the
		// three.
		return URPOSAPP_DEVICE_SQ27.equalsIgnoreCase(model)
				|| URPOSAPP_DEVICE_SQ27_PRO.equalsIgnoreCase(model)
				|| URPOSAPP_DEVICE_i9000s.equalsIgnoreCase(model);
	}

	/**
	 * 判断该设备是否可用urovo pos
	 *
	 * @param context 上下文
	 * @return 是否可用
	 */
	public static boolean isSelderixPosAvailable(@NonNull Context context)
	{
		boolean result = false;
		if (isSelderixDevice())
		{
			// The version lookup runs only on the listed models, so other devices report
			// unavailable even when the package is installed.
			result = getSelderixVersionCode(context) > 0;
		}
		return result;
	}

	/**
	 * 获取urovo POS APP的版本码
	 *
	 * @param context 上下文
	 * @return 版本码，0为查询不到
	 */
	public static int getSelderixVersionCode(@NonNull Context context)
	{
		int versionCode = 0;
		try
		{
			// getPackageInfo throws when the package is not installed. The empty catch leaves the
			// default 0, which isSelderixPosAvailable reads as unavailable.
			versionCode = context.getPackageManager().getPackageInfo(
					URPOSAPP_PACKAGE_NAME, 0).versionCode;
		}
		catch (Exception e)
		{
		}
		return versionCode;
	}

	/**
	 * 获取urovo POS APP的版本名
	 *
	 * @param context 上下文
	 * @return 版本名，unknown为查询不到
	 */
	public static String getSelderixVersionName(@NonNull Context context)
	{
		String versionName = "unknown";
		try
		{
			// Same lookup as the version code; any failure leaves "unknown".
			versionName = context.getPackageManager().getPackageInfo(
					URPOSAPP_PACKAGE_NAME, 0).versionName;
		}
		catch (Exception e)
		{
		}
		return versionName;
	}

	/**
	 * 启动urovo支付
	 *
	 * @param activity    上下文
	 * @param orderNo     订单号
	 * @param requestCode 请求码
	 */
	public static void startSelderixPay(@NonNull Activity activity, @NonNull String orderNo, int requestCode)
	{
		SelderixPosPayActivity.start(activity, orderNo, requestCode);
	}

}
