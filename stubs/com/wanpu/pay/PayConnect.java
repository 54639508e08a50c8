package com.wanpu.pay;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the pay SDK's PayConnect, which cannot be had here. No payment is ever made: pay
 * always answers unpaid.
 */
public class PayConnect {

	private static PayConnect instance;

	private String appId;
	private String pid;

	public static PayConnect getInstance(String appId, String pid, Context context) {
		getInstance(context);
		instance.appId = appId;
		instance.pid = pid;
		return instance;
	}

	public static PayConnect getInstance(Context context) {
		if (instance == null)
			instance = new PayConnect();
		return instance;
	}

	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void pay(Context context, String orderId, String userId, float price, String goodsName,
			String goodsDesc, String notifyUrl, PayResultListener listener) {
		listener.onPayFinish(context, orderId, -1, "未支付", 0, price, goodsName);
	}

	public void closePayView(Context context) {
	}

	public void confirm(String orderId, int payType) {
	}

	public void close() {
		instance = null;
	}
}
