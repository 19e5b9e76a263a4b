/*
 * Starts a Payeco plugin payment and maps its JSON reply onto PayWayListener callbacks. pay builds
 * a string map holding the environment flag, the caller's request and the host package name, logs
 * it, and hands it with a callback to a_2.a.
 */
package com.solnorix.plugin.wallet.payways;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.zalvonix.wallet.http.util.JsonUtils;
import com.payeco.android.plugin.PayecoPluginPayCallBack;
import com.payeco.android.plugin.a_2;
import com.solnorix.plugin.wallet.listener.PayWayListener;
import com.solnorix.plugin.wallet.environment.EnvironmentUtils;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.type.PayWayType;
import com.solnorix.plugin.wallet.util.WalletLog;

import org.json.JSONObject;

public class PayecoHelper
{
	public static void pay(@NonNull Activity activity, @NonNull String upPayReq, final PayWayListener listener)
	{
		ArrayMap<String, String> params = new ArrayMap<>();

		// EnvironmentUtils decides only which environment code is sent; the rest of the request is
		// the same in both cases.
		if (EnvironmentUtils.isTestEnvironment())
		{
			params.put("Environment", "00"); //00,测试；01，生产
		}
		else
		{
			params.put("Environment", "01"); //00,测试；01，生产
		}
		params.put("upPay.Req", upPayReq);
		params.put("thePackageName", activity.getPackageName());

		WalletLog.logInfo("Payeco:" + '\n' + JsonUtils.toJson(params));

		a_2.a(activity, params, new PayecoPluginPayCallBack()
		{
			@Override
			public void callBack(String result, String errCode, String errMsg)
			{
				// With a null listener the plugin's result is dropped.
				if (listener != null)
				{
					try
					{
						JSONObject response = new JSONObject(result);
						String respCode = response.getString("respCode");
						String respDesc = response.getString("respDesc");
						// "0000" means success and "W101" cancel, and any other code is reported
						// with the reply's respDesc. A missing key or a non-JSON result throws and
						// becomes RESPONSE_ERROR. The errCode and errMsg arguments are not read.
						if ("0000".equals(respCode))
						{
							listener.onPaySuccess(PayWayType.PAYECO);
						}
						else if ("W101".equals(respCode))
						{
							listener.onPayCancel(PayWayType.PAYECO);
						}
						else
						{
							listener.onPayFail(PayWayType.PAYECO, respCode, respDesc);
						}
					}
					catch (Exception e)
					{
						listener.onPayFail(PayWayType.PAYECO, ErrorCode.RESPONSE_ERROR.name(),
								"parse response fail");
					}
				}
			}
		});
	}
}
