/*
 * Shows the user's coin balance and handles buying coins through the payment SDK. onResume asks
 * AppConnect for the point total when the network is up; getUpdatePoints writes it to the counter
 * view, and getUpdatePointsFailed retries up to a limit. The purchase path runs from
 * showPurchaseDialog to purchase, then PayConnect.pay, then onPayFinish. On a success code,
 * onPayFinish closes the pay view, awards buyPoint points and confirms the order. The feedback
 * button opens the SDK's feedback screen.
 */
package com.torvinex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.torvinex.custom.Utility;
import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;

public class CoinActivity extends Activity implements View.OnClickListener,
		PayResultListener, UpdatePointsNotifier {

	String orderId = "";
	String userId = "";
	String goodsName = "测试商品";
	float price = 0;
	String time = "";
	String goodsDesc = "";
	String notifyUrl = "";
	/**
	 * Number of points awarded after a successful payment. It is also put into the goods name sent
	 * to the payment call, for example "50金币" when it is 50.
	 */
	int buyPoint = 0;
	int points;
	SharedPreferences prefs;
	/**
	 * Counts consecutive failed point fetches. It is reset on every successful fetch so that the
	 * retry limit applies per streak of failures.
	 */
	int failTimes;

	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();

		setContentView(R.layout.activity_coin);
		prefs = getSharedPreferences(getResources().getString(R.string.prefs_name),
				MODE_PRIVATE);

	}

	protected void onResume() {

		// Without a network the counter shows a prompt to reconnect and re-enter this screen, and
		// no fetch is attempted.
		if (Utility.isNetworkConnected(this)) {

			AppConnect.getInstance(this).getPoints(this);
		} else {
			((TextView) findViewById(R.id.tv_cointrace)).setText("网络未连接，连接后请重新进入该界面");
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback:
			AppConnect.getInstance(this).showFeedback(this);
			break;

		}

	}

	private void showPurchaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.alert_msg_purchase));
		builder.setTitle("注意!");
		builder.setPositiveButton("下次买", null);
		builder.setNegativeButton("购买", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				purchase();

			}
		});
		builder.create().show();
	}

	private void purchase() {
		try {
			Log.v("tmlog", "buypoint:" + buyPoint + "price:" + price);
			// The order id is the current time in milliseconds, so two orders started in the same
			// millisecond would share an id.
			orderId = String.valueOf(System.currentTimeMillis());
			userId = PayConnect.getInstance(this).getDeviceId(this);
			notifyUrl = null;
			String goodsName = buyPoint + "金币";
			String goodsDesc = goodsName;
			PayConnect.getInstance(this).pay(this, orderId, userId, price, goodsName,
					goodsDesc, notifyUrl, this);

		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onPayFinish(Context payViewContext, String orderId, int resultCode,
			String resultString, int payType, float amount, String goodsName) {
		// A result code of 0 is the only case that awards points. Any other code just shows the
		// SDK's result text.
		if (resultCode == 0) {

			Toast.makeText(this, resultString + "：" + amount + "元", Toast.LENGTH_LONG)
					.show();
			// 关闭浮动窗口
			PayConnect.getInstance(this).closePayView(payViewContext);
			// 赠送购买商品的点数
			AppConnect.getInstance(this).awardPoints(buyPoint, this);
			// 确认交易完成
			PayConnect.getInstance(this).confirm(orderId, payType);
		} else {
			Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void getUpdatePoints(String currencyName, final int pointTotal) {
		// A success ends the failure streak, so a later failure gets the full set of retries
		// again.
		failTimes = 0;
		points = pointTotal;
		// runOnUiThread runs the update directly when already on the UI thread and posts it
		// otherwise, so the TextView is only touched from the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String cointrace = getResources().getString(R.string.cointrace);
				// The cointrace resource is used as a format string with the point total as its
				// single argument.
				cointrace = String.format(cointrace, points);
				((TextView) findViewById(R.id.tv_cointrace)).setText(cointrace);
			}
		});
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		failTimes++;
		// Retries while fewer than 5 failures have been counted. Example: the first failure (count
		// 1) retries, and the fifth (count 5) shows the failure text instead, so five failed
		// fetches in a row end the retries.
		if (failTimes < 5)
			AppConnect.getInstance(this).getPoints(this);
		else
			((TextView) findViewById(R.id.tv_cointrace)).setText("获取金币信息失败");

	}

}
