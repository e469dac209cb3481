package com.obvanex.guardian.pdu;

/** 带消息体的彩信, 如 m-retrieve-conf */
public class MultimediaMessagePdu extends GenericPdu {
	private final PduBody mBody;

	MultimediaMessagePdu(PduHeaders headers, PduBody body) {
		super(headers);
		mBody = body;
	}

	public PduBody getBody() {
		return mBody;
	}
}
