package com.obvanex.guardian.pdu;

import java.util.HashMap;
import java.util.Map;

/** 彩信头 (OMA MMS Encapsulation 的头字段编码) */
public class PduHeaders {
	public static final int CONTENT_LOCATION = 0x83;
	public static final int CONTENT_TYPE = 0x84;
	public static final int EXPIRY = 0x88;
	public static final int FROM = 0x89;
	public static final int MESSAGE_TYPE = 0x8C;
	public static final int MESSAGE_SIZE = 0x8E;

	public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;
	public static final int MESSAGE_TYPE_RETRIEVE_CONF = 0x84;

	private final Map<Integer, Object> mHeaderMap = new HashMap<Integer, Object>();

	void setValue(int field, Object value) {
		mHeaderMap.put(field, value);
	}

	Object getValue(int field) {
		return mHeaderMap.get(field);
	}

	long getLongValue(int field) {
		Long value = (Long) mHeaderMap.get(field);
		return value == null ? 0 : value.longValue();
	}

	public int getMessageType() {
		Integer value = (Integer) mHeaderMap.get(MESSAGE_TYPE);
		return value == null ? 0 : value.intValue();
	}

	public String getContentLocation() {
		byte[] value = (byte[]) mHeaderMap.get(CONTENT_LOCATION);
		return value == null ? null : new String(value);
	}
}
