package com.obvanex.guardian.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.obvanex.guardian.sms.SmsMsg;
import com.obvanex.guardian.utils.SessionUtil;

/** 后台服务: 提供全局上下文, 发出或清除新信息通知 */
public class CoreService extends Service {
	private static final String TAG = "CoreService";
	private static Context mContext = null;

	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		Log.v(TAG, "onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	/**
	 * @param msg 新信息
	 * @param show true 发出通知, false 清除通知
	 */
	public static void showSmsNotifications(SmsMsg msg, boolean show) {
		if (mContext == null) {
			Log.v(TAG, "showSmsNotifications service not started");
			return;
		}
		if (show) {
			SessionUtil.showSmsNotifications(mContext, msg);
		} else {
			((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		}
	}
}
