/*
 * Gates and launches bank-card payment: the check always reports false, and the launcher passes
 * the bill URL and request code to TestBankPayActivity.start.
 */
package com.solnorix.plugin.wallet.payways;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solnorix.plugin.wallet.activity.payment.payways.TestBankPayActivity;

public class BankPayHelper
{
	public static boolean isBankPayEnabled()
	{
		return false;
	}

	public static void startBankPay(@NonNull Activity activity, @NonNull String billUrl, int requestCode)
	{
		TestBankPayActivity.start(activity, billUrl, requestCode);
	}
}
