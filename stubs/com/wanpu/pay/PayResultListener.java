package com.wanpu.pay;

import android.content.Context;

/**
 * Stand-in for the pay SDK's PayResultListener, which cannot be had here: it receives how a payment
 * ended.
 */
public interface PayResultListener {

	void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString,
			int payType, float amount, String goodsName);
}
