package com.obvanex.guardian.service;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.obvanex.guardian.Main;
import com.obvanex.guardian.sms.SmsChangeData;
import com.obvanex.guardian.sms.SmsManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 监听系统短信库, 把增加、删除、已读变化交给SmsManager的数据库监听器 */
public class ObserverThread extends HandlerThread {
	private static final String TAG = "ObserverThread";
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private Map<Long, SmsChangeData> smsMap;

	public ObserverThread(String name) {
		super(name);
	}

	@Override
	protected void onLooperPrepared() {
		smsMap = toMap(SmsManager.getInstance().querySmsChange());
		Main.getContext().getContentResolver().registerContentObserver(SMS_URI, true,
				new ContentObserver(new Handler(getLooper())) {
					@Override
					public void onChange(boolean selfChange) {
						checkSmsChange();
					}
				});
		Log.v(TAG, "observer start sms count = " + smsMap.size());
	}

	private void checkSmsChange() {
		SmsManager smsManager = SmsManager.getInstance();
		Map<Long, SmsChangeData> newMap = toMap(smsManager.querySmsChange());
		for (SmsChangeData data : newMap.values()) {
			SmsChangeData oldData = smsMap.get(data.id);
			if (oldData == null) {
				if (smsManager.getAddSmsForMap(data.id) == null) {
					Log.v(TAG, "add sms id = " + data.id);
					smsManager.fireDBAddSms(data.id, data.threadId);
				}
			} else if (oldData.read != data.read) {
				smsManager.fireDBUpdateSms(data.id, data.threadId);
			}
		}
		for (SmsChangeData oldData : smsMap.values()) {
			if (!newMap.containsKey(oldData.id) && smsManager.getDeleteSmsForMap(oldData.id) == null) {
				Log.v(TAG, "delete sms id = " + oldData.id);
				smsManager.fireDBDeleteSms(oldData.id, oldData.threadId);
			}
		}
		smsMap = newMap;
	}

	private static Map<Long, SmsChangeData> toMap(List<SmsChangeData> list) {
		Map<Long, SmsChangeData> map = new LinkedHashMap<Long, SmsChangeData>();
		for (SmsChangeData data : list) {
			map.put(data.id, data);
		}
		return map;
	}
}
