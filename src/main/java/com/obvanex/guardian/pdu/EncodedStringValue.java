package com.obvanex.guardian.pdu;

import java.io.UnsupportedEncodingException;

/** 带字符集的字符串 (Encoded-string-value) */
public class EncodedStringValue {
	/** 字符集的 MIBenum 值 */
	static final int CHARSET_ANY = 0;
	static final int CHARSET_UTF_8 = 106;

	private final int mCharacterSet;
	private final byte[] mData;

	public EncodedStringValue(int charset, byte[] data) {
		mCharacterSet = charset;
		mData = data;
	}

	public EncodedStringValue(byte[] data) {
		this(CHARSET_UTF_8, data);
	}

	public String getString() {
		try {
			return new String(mData, charsetName(mCharacterSet));
		} catch (UnsupportedEncodingException e) {
			return new String(mData);
		}
	}

	private static String charsetName(int mibEnum) {
		switch (mibEnum) {
		case 3:
			return "US-ASCII";
		case 4:
			return "ISO-8859-1";
		case 113:
			return "GBK";
		case 1000:
			return "UTF-16BE";
		case 1015:
			return "UTF-16";
		case 2025:
			return "GB2312";
		case 2026:
			return "Big5";
		default:
			return "UTF-8";
		}
	}
}
