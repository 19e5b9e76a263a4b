/*
 * Runs WeChat Pay through the Tencent SDK and receives the outcome as a broadcast. One IWXAPI is
 * created lazily and shared statically, using the app id mapped to the current package name. pay
 * parses the order JSON into a PayReq, registers this receiver for the result action and sends the
 * request. onReceive then maps the broadcast's code to PayWayListener callbacks. unregister
 * detaches the receiver and clears the shared api, so the next getApi builds a new one.
 */
package com.solnorix.plugin.wallet.payways;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solnorix.plugin.wallet.R;
import com.solnorix.plugin.wallet.listener.PayWayListener;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.type.PayWayType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 微信支付
 */

public class WeiXin extends BroadcastReceiver
{
	private Context context;
	private PayWayListener callback;

	/**
	 * Maps package name to WeChat app id. A package with no entry gets a null app id, and
	 * isWxPaySupported returns false for it.
	 */
	private static final HashMap<String, String> appIdByPackage = new HashMap<>();

	private static IWXAPI api;

	public static IWXAPI getApi(Context context)
	{
		// The first context and app id are used until unregister clears api.
		if (api == null)
		{
			String appId = getAppId(context);
			api = WXAPIFactory.createWXAPI(context, appId, false);
			api.registerApp(appId);
		}
		return api;
	}

	public static boolean isWxPaySupported(@NonNull Context context)
	{
		boolean supported = false;
		if (appIdByPackage.containsKey(context.getPackageName()))
		{
			IWXAPI wxapi = getApi(context);
			// Both conditions are required: the WeChat app must be installed and its reported API
			// level must be at or above this threshold.
			if (wxapi.isWXAppInstalled() && wxapi.getWXAppSupportAPI() >= 570425345)
			{
				supported = true;
			}
		}
		return supported;
	}

	public static String getAppId(@NonNull Context context)
	{
		return appIdByPackage.get(context.getPackageName());
	}

	/**
	 * 微信客户端信息，随微信支付方式提交：应用的 appId 与包名
	 */
	public static String getClientInfo(@NonNull Context context)
	{
		JSONObject json = new JSONObject();
		try
		{
			// When no app id is found, putting null removes the key, so the JSON then holds only
			// packageName.
			json.put("appId", getAppId(context));
			json.put("packageName", context.getPackageName());
		}
		catch (Exception e)
		{
			// 不会发生
		}
		return json.toString();
	}

	public static WeiXin create(@NonNull Context context, @NonNull PayWayListener callback)
	{
		return new WeiXin(context, callback);
	}

	private WeiXin(@NonNull Context context, @NonNull PayWayListener callback)
	{
		this.callback = callback;
		this.context = context;
	}

	/**
	 * 微信支付
	 */
	public void pay(String data)
	{
		IWXAPI wxapi = getApi(context);
		try
		{
			JSONObject json = new JSONObject(data);

			PayReq payReq = new PayReq();
			// The fields are read under the lowercase keys of the order JSON. A missing one throws
			// and is reported as a parameter error, and the receiver is not registered.
			payReq.appId = json.getString("appid");
			payReq.partnerId = json.getString("partnerid");
			payReq.prepayId = json.getString("prepayid");
			payReq.nonceStr = json.getString("noncestr");
			payReq.timeStamp = json.getString("timestamp");
			payReq.packageValue = json.getString("package");
			payReq.sign = json.getString("sign");

			IntentFilter filter = new IntentFilter();
			filter.addAction("hcb.wallet.wxpay.result");
			// The receiver is registered before sendReq so the result broadcast cannot arrive
			// while nothing is listening.
			context.registerReceiver(this, filter);
			wxapi.sendReq(payReq);
		}
		catch (Exception e)
		{
			notifyError(context.getString(R.string.pay_param_error));
		}
	}

	public void unregister()
	{
		try
		{
			// Unregistering twice, or after a pay call that never registered, throws
			// IllegalArgumentException, which is swallowed here.
			context.unregisterReceiver(this);
		}
		catch (Exception e)
		{
			// 防止异常导致崩溃
		}
		api = null;
	}

	private void notifyError(String msg)
	{
		callback.onPayFail(PayWayType.WXPAY, ErrorCode.ERROR.getErrorCode(), msg);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
		{
			callback.onPayFail(PayWayType.WXPAY, ErrorCode.ERROR.getErrorCode(), context
				.getString(R.string.result_parse_fail));
			return;
		}

		String code = intent.getStringExtra("code");
		// "0" means success and "-2" means cancel. Any other code, including a missing extra, is
		// reported as a failure with the broadcast's msg.
		if (TextUtils.equals(code, String.valueOf(0)))
		{
			callback.onPaySuccess(PayWayType.WXPAY);
		}
		else if (TextUtils.equals(code, String.valueOf(-2)))
		{
			callback.onPayCancel(PayWayType.WXPAY);
		}
		else
		{
			String msg = intent.getStringExtra("msg");
			callback.onPayFail(PayWayType.WXPAY, code, msg);
		}
	}
}
