package com.obvanex.guardian.pdu;

/** 彩信消息体的一部分: 类型和数据 */
public class PduPart {
	byte[] mContentType;
	byte[] mData;

	/** 如 "image/jpeg" */
	public byte[] getContentType() {
		return mContentType;
	}

	public byte[] getData() {
		return mData;
	}
}
