/*
 * Runs an Alipay SDK payment off the calling thread and turns its result map into PayWayListener
 * callbacks. pay starts a worker thread that blocks in PayTask.payV2, then posts the map to this
 * Handler. handleMessage therefore runs on the thread whose Looper the handler was built on.
 */
package com.solnorix.plugin.wallet.payways;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.log.LogUtil;
import com.solnorix.plugin.wallet.listener.PayWayListener;
import com.solnorix.plugin.wallet.http.ErrorCode;
import com.solnorix.plugin.wallet.type.PayWayType;

import java.util.Map;

public class AlipaySdkPay extends Handler
{
	private Activity activity;
	private PayWayListener payCallback;

	public AlipaySdkPay(@NonNull Activity activity, @NonNull PayWayListener listener)
	{
		this.activity = activity;
		this.payCallback = listener;
	}

	/**
	 * payV2 blocks until the user finishes, so every call starts its own thread instead of running
	 * on the handler's thread.
	 */
	public void pay(final String payInfo)
	{
		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				PayTask alipay = new PayTask(activity);
				Map<String, String> result = alipay.payV2(payInfo, true);

				Message msg = new Message();
				// The 100 tag lets handleMessage reject any other message sent to this handler.
				msg.what = 100;
				msg.obj = result;
				sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg == null || msg.what != 100)
		{
			notifyResult(ErrorCode.ERROR.name(), "parse result error");
			return;
		}

		try
		{
			@SuppressWarnings("unchecked")
			Map<String, String> result = (Map<String, String>) msg.obj;
			String resultStatus = result.get("resultStatus");
			String resultInfo = result.get("memo");

			// "9000" maps to success and "6001" to cancel. Every other status, including null when
			// the key is absent, goes to onPayFail with the memo text.
			if (TextUtils.equals(resultStatus, "9000"))
			{
				payCallback.onPaySuccess(PayWayType.ALIPAY);
			}
			else
			{
				if (TextUtils.equals(resultStatus, "6001"))
				{
					payCallback.onPayCancel(PayWayType.ALIPAY);
				}
				else
				{
					notifyResult(resultStatus, resultInfo);
				}
			}
			// The result is logged only after a callback has run; a cast or lookup failure skips
			// the log and goes to the catch.
			LogUtil.log("alipay", JsonUtils.toJson(result));
		}
		catch (Exception e)
		{
			notifyResult(ErrorCode.ERROR.name(), "parse result error");
		}
	}

	private void notifyResult(String status, String resultInfo)
	{
		payCallback.onPayFail(PayWayType.ALIPAY, status, resultInfo);
	}
}
