package com.obvanex.guardian.sms;

/**
 * 
 * @class SmsTypeListener 短信状态监听接口，用于获知短信的发送进度
 * 
 */
public interface SmsTypeListener {
	/**
	 * 短信状态变化时回调
	 * @param id 短信id
	 * @param smsType 短信类型
	 */
	public void processSmsType(long id, int smsType);
}
