package com.obvanex.guardian.pdu;

/** 彩信PDU */
public class GenericPdu {
	protected final PduHeaders mPduHeaders;

	GenericPdu(PduHeaders headers) {
		mPduHeaders = headers;
	}

	public PduHeaders getPduHeaders() {
		return mPduHeaders;
	}

	public int getMessageType() {
		return mPduHeaders.getMessageType();
	}

	/** 发送方地址, 不含 "/TYPE=PLMN" 之类的后缀 */
	public EncodedStringValue getFrom() {
		return (EncodedStringValue) mPduHeaders.getValue(PduHeaders.FROM);
	}
}
