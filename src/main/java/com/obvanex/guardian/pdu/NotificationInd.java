package com.obvanex.guardian.pdu;

/** 彩信通知 m-notification-ind */
public class NotificationInd extends GenericPdu {

	NotificationInd(PduHeaders headers) {
		super(headers);
	}

	public byte[] getContentLocation() {
		return (byte[]) mPduHeaders.getValue(PduHeaders.CONTENT_LOCATION);
	}

	/** 过期时间(秒), 绝对或相对, 与发来的一致 */
	public long getExpiry() {
		return mPduHeaders.getLongValue(PduHeaders.EXPIRY);
	}

	public long getMessageSize() {
		return mPduHeaders.getLongValue(PduHeaders.MESSAGE_SIZE);
	}
}
