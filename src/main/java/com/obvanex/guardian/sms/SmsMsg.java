package com.obvanex.guardian.sms;

import com.obvanex.guardian.data.MsgData;

/**
 * 短信信息类
 * 
 */
public abstract class SmsMsg extends MsgData {

	/**
	 * Creates a blank message with type 0, sessionId 0 and no account, body or date. Only
	 * extensionType is set.
	 */
	public SmsMsg(int extensionType) {
		this(0, 0, null, extensionType, null, 0);
	}
	
	/**
	 * @param type
	 *            短信类型
	 * @param sessionId
	 *            所在会话
	 * @param account
	 *            对方账号
	 * @param extensionType
	 *            扩展类型
	 * @param body
	 *            短信体
	 * @param date
	 *            短信时间
	 */
	public SmsMsg(int type, long sessionId, String account, int extensionType,
			String body, long date) {
		super(type, sessionId, account, extensionType, body, date);
	}
}
