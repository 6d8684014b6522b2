/*
 * Starts a server-side payment through AliTvSdk and turns each outcome reported to the listener
 * into a Handler message. The caller supplies the Handler and the what code at construction. Every
 * callback posts a Message with that what code and a Bundle whose "response" key is "success",
 * "cancel" or "error", so the receiver tells outcomes apart only by that string. One listener is
 * created per instance and reused for every pay call.
 */
package com.cynovia.aliyunpay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.de.aligame.api.AliTvSdk;
import com.de.aligame.core.api.Listeners;
import com.selrito.androidtv.util.HttpURL;

public class AliYunUtility {
	private String TAG = "AliYunUtility";
	private BestinPayListener mPayListener = new BestinPayListener();
	private Handler handler;
	private int what;
	/**
	 * Server endpoint passed to the SDK as the notify address. It is built once, from
	 * HttpURL.SERVER_URL, when the instance is created.
	 */
	private String notifyUrl = HttpURL.SERVER_URL + "orderServlet?method=notify_ali_new";

	public AliYunUtility(Context context,int what,Handler handler) {
		this.what = what;
		this.handler = handler;
	}

	/**
	 * Returns at once: the result arrives later through mPayListener, not as a return value.
	 * Title, amount and order id go to the SDK unchanged.
	 */
	public void doAliyunSinglePay(String title, String amount, String orderId) {
		AliTvSdk.payFromServer(title, amount, orderId,
				notifyUrl, mPayListener);

	}

	private class BestinPayListener implements Listeners.IPayListener {
		@Override
		public void onSuccess(String title, int price) {
			Log.d(TAG, "success     " + title);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("response", "success");
			msg.setData(bundle);
			msg.what = what;
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel(String title, int price) {
			Log.d(TAG, "cancel     " + title);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("response", "cancel");
			msg.setData(bundle);
			msg.what = what;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(String title, int price, String errMsg) {
			Log.d(TAG, "error     " + title + "    " + errMsg);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("response", "error");
			msg.setData(bundle);
			msg.what = what;
			handler.sendMessage(msg);
		}

		/**
		 * Both onError overloads post the same "error" response. The code, message and title only
		 * reach the log, never the Handler.
		 */
		@Override
		public void onError(String code, String msg) {
			Log.d(TAG, "error     " + code + "    " + msg);
			Message msgs = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("response", "error");
			msgs.setData(bundle);
			msgs.what = what;
			handler.sendMessage(msgs);
		}
	}
}
