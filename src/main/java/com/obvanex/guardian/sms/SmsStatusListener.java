/*
 * Type listener that holds the Main activity and its message list adapter; processSmsType has an
 * empty body, so a registered instance receives type changes without acting on them.
 */
package com.obvanex.guardian.sms;

import com.obvanex.guardian.Main;

/**
 * 
 * @Description: 短信状态监听器，短信状态变化时触发该监听器所实现的方法
 */
public class SmsStatusListener implements SmsTypeListener {
	private static final String TAG = "SmsStatusListener";
	Main.MessageListAdapter adapter;
	Main activity;
	
	public SmsStatusListener(Main.MessageListAdapter adapter, Main activity) {
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void processSmsType(long smsId, int smsType) {
	}

}
